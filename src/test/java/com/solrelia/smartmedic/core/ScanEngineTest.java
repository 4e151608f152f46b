package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solrelia.smartmedic.OnScanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/** The dual scan: the native engine's callbacks (played by the test); the antivirus engine's licence stays in force. */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {

	/**
	 * Every listener call lands here in order, so the assertion checks order as well as content.
	 */
	final List<String> events = new ArrayList<>();
	Context context;
	SmartMedicScannerImpl scanner;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		scanner = new SmartMedicScannerImpl(context);
		scanner.setListener(new OnScanListener() {
			public void onProgress(String label, int count) { events.add("progress " + count); }
			public void onResult(String pkg, String detection) { events.add(pkg + "=" + detection); }
			public void onRisk(String pkg, float score) { events.add(pkg + " risk " + score); }
			public void onStateChanged(boolean state) { events.add("state " + state); }
			public void onFinished(String date) { events.add("finished"); }
		});
	}

	/** The native engine reports through SmartMedicJni.callbackEvent while its scan runs. */
	void nativeScan(String... results) {
		SmartMedicJni jni = scanner.jni;
		// CB_START carries the target count as text: two name/result pairs give "2", printed as
		// "progress 2".
		jni.callbackEvent(0, SmartMedicJni.CB_START, String.valueOf(results.length / 2));
		// Arguments alternate package name and detection; an odd count would index past the end at
		// i + 1.
		for (int i = 0; i < results.length; i += 2) {
			jni.callbackEvent(0, SmartMedicJni.CB_FILE_START, results[i]);
			// The CB_FILE_END text reaches onResult as the detection, an empty string included.
			jni.callbackEvent(0, SmartMedicJni.CB_FILE_END, results[i + 1]);
		}
		jni.callbackEvent(0, SmartMedicJni.CB_END, "");
	}

	/** The full-scan screen's order: root pre-check, destroyEngine (when it finishes), startScanWithEngine, native scan. */
	@Test
	public void withoutALicenceTheAntivirusEngineFindsNothing() throws Exception {
		File apk = new File(context.getCacheDir(), "infected.apk"); // holds the antivirus test text, split here
		Files.write(apk.toPath(), ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")
				.getBytes(StandardCharsets.US_ASCII));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.infected";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(info);
		setUp(); // the scanner reads the installed packages when it is made

		scanner.scanOnce(false, new String[2]);
		scanner.destroyEngine();
		scanner.startScanWithEngine(); // the licence is refused
		assertNotNull(scanner.antivirusSdk); // destroyEngine's object, which never passed init
		// Drops the pre-check's events so only the native scan's callbacks are compared.
		events.clear();
		nativeScan("com.example.infected", "", "com.example.flagged", "Trojan.Native");

		// The infected package carries only the native engine's empty result; the unlicensed
		// antivirus engine adds nothing to it.
		assertEquals(List.of("progress 2", "com.example.infected=", "com.example.flagged=Trojan.Native", "finished"),
				events);
	}

	/** The stop button cancels the full scan while the scan still holds the engine's lock. */
	@Test
	public void aStopDoesNotWaitForTheRunningScan() throws Exception {
		Field field = SmartMedicJni.class.getDeclaredField("lock");
		field.setAccessible(true);
		// The lock is private and read by reflection; renaming the field breaks this test.
		ReentrantLock lock = (ReentrantLock) field.get(scanner.jni);
		scanner.setScanning(true);
		scanner.setCurrentTarget("");
		// Any other thread that waits for this lock now blocks; stopScan must return without it.
		lock.lock(); // the native full scan runs on this thread
		try {
			Thread cancel = new Thread(scanner::stopScan); // the stop button's thread
			cancel.start();
			// The bounded join keeps a blocked stopScan from hanging the run; the check after it
			// turns that into a failure.
			cancel.join(5000);
			assertFalse(cancel.isAlive());
		} finally {
			lock.unlock();
		}
	}

	@Test
	public void anInterruptedRootCheckReturnsWithoutTheLock() {
		// With the interrupt flag set, checkRoot must give an empty string instead of waiting for
		// the lock.
		Thread.currentThread().interrupt();
		try {
			assertEquals("", scanner.jni.checkRoot());
		} finally {
			// Clears the flag so it cannot leak into later tests on this thread.
			Thread.interrupted();
		}
	}
}
