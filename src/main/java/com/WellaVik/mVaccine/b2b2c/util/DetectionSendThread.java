package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import java.util.ArrayList;

// Sends the detections of a finished scan to the server at baseUrl.
public class DetectionSendThread extends Thread {

    private final Context context;
    private final String baseUrl;
    private final ArrayList detections;

    public DetectionSendThread(Context context, String baseUrl, ArrayList detections) {
        this.context = context;
        this.baseUrl = baseUrl;
        // Keeps the list itself, not a copy, so changes made after start() are seen by the send.
        this.detections = detections;
    }

    @Override
    public void run() {
        CommonUtil.sendDetectedMalware(context, baseUrl, detections);
    }
}
