/*
 * Runs a worker thread that scans queued files one at a time with a BDAVScanner and reports each
 * result. Callers queue jobs through an enqueue overload; about every 100 ms the run loop calls
 * scanNext when jobs are pending. scanNext scans the head job, builds a detection text, passes it
 * to the listener and/or handler, and then removes the job with dequeue.
 */
package com.solrelia.smartmedic.core;

import android.os.Handler;
import android.util.Log;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVScanner;
import com.dalleria.mvaccine.crypto.BigNumber;
import com.solrelia.smartmedic.OnScanListener;

import java.util.ArrayList;

public final class BDScanThread extends Thread {
  ArrayList labels;
  OnScanListener listener;
  Handler handler;
  boolean running;
  /**
   * Incremented before each scanFile call, so a scan that throws still counts.
   */
  int scanCount;
  
  /**
   * Parallel queues: entry i of filePaths, scanners, labels and indexes form one job. enqueue
   * appends to all four and dequeue removes index 0 from all four, which keeps them aligned.
   */
  ArrayList filePaths = new ArrayList();
  
  ArrayList scanners = null;
  ArrayList indexes = null;
  
  BDScanThread() {
    this.filePaths = new ArrayList();
    this.scanners = new ArrayList();
    this.labels = new ArrayList();
    this.indexes = new ArrayList();
    this.running = true;
    this.scanCount = 0;
  }
  
  /**
   * Each call replaces the handler, so all later results go to the handler from the last call; the
   * listener overload below works the same way.
   */
  synchronized void enqueue(String filePath, BDAVScanner scanner, String label, int index, Handler handler) {
    this.filePaths.add(filePath);
    this.scanners.add(scanner);
    this.labels.add(label);
    this.indexes.add(Integer.valueOf(index));
    this.handler = handler;
  }
  
  synchronized void enqueue(String filePath, BDAVScanner scanner, String label, int index, OnScanListener listener) {
    this.filePaths.add(filePath);
    this.scanners.add(scanner);
    this.labels.add(label);
    this.indexes.add(Integer.valueOf(index));
    this.listener = listener;
  }
  
  // Polls the queue and scans one pending file per pass.
  @Override
  public void run() {
    while (this.running) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      } 
      
      if (pendingCount() > 0) {
        scanNext();
      }
    } 
  }
  
  boolean scanNext() {
    String filePath = null, detectionName = null;
    BDAVScanner scanner = null;
    int nativeReturn = 0, threatType = 0;
    String label = null;
    Integer index = null;
    
    // An empty queue returns false and the run loop simply polls again.
    if (this.filePaths.isEmpty() || this.scanners.isEmpty()) {
      return false;
    }
    
    filePath = (String)this.filePaths.get(0);
    scanner = (BDAVScanner)this.scanners.get(0);
    label = (String)this.labels.get(0);
    index = (Integer)this.indexes.get(0);
    
    this.scanCount++;
    
    // If scanFile throws, nativeReturn stays 0 and the job takes the final else branch.
    try {
      nativeReturn = scanner.scanFile(filePath, 0);
    } catch (BDAVException e1) {
      e1.printStackTrace();
    } 
    
    // Codes 2 and 3 are detections. The text is a prefix chosen by the code, then a suffix chosen
    // by getThreatType, then getThreatName.
    if (nativeReturn == 2 || nativeReturn == 3) {
      
      detectionName = (nativeReturn == 2) ? BigNumber.decode("") : BigNumber.decode("");
      threatType = scanner.getThreatType();
      
      if (threatType == 2) {
        detectionName = detectionName + BigNumber.decode("");
      } else if (threatType == 5) {
        detectionName = detectionName + BigNumber.decode("");
      } else if (threatType == 3) {
        detectionName = detectionName + BigNumber.decode("");
      } else if (threatType == 4) {
        detectionName = detectionName + BigNumber.decode("");
      } else {
        detectionName = detectionName + BigNumber.decode("");
      } 
      detectionName = detectionName + scanner.getThreatName();
    } else if (nativeReturn == 1) {
      detectionName = BigNumber.decode("");
    } else {
      detectionName = BigNumber.decode("");
    } 

    String msg = label + BigNumber.decode("") + detectionName;
    
    // If detectionName matches one decoded marker, the listener gets an empty string; otherwise it
    // gets a prefixed name.
    if (this.listener != null) {
      if (!detectionName.equalsIgnoreCase(BigNumber.decode(""))) {
        this.listener.onResult(filePath, BigNumber.decode("")
            + detectionName);
      } else {
        this.listener.onResult(filePath, "");
      } 
    }
    
    if (this.handler != null) {
      // The job's index becomes the Message what field and msg its obj.
      this.handler.sendMessage(this.handler.obtainMessage(index.intValue(), msg));
    }
    
    // The head is removed only after reporting, so a job stays queued until its result is sent.
    dequeue();

    Log.d(BigNumber.decode(""), BigNumber
          .decode("") + msg);
    return true;
  }
  
  synchronized int pendingCount() {
    return this.filePaths.size();
  }
  
  synchronized void dequeue() {
    this.filePaths.remove(0);
    this.scanners.remove(0);
    this.labels.remove(0);
    this.indexes.remove(0);
  }
}
