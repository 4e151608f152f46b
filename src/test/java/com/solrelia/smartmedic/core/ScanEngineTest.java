package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solrelia.smartmedic.OnScanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dual scan: the native engine's callbacks (played by the test); the antivirus engine's licence stays in force. */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {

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
		jni.callbackEvent(0, SmartMedicJni.CB_START, String.valueOf(results.length / 2));
		for (int i = 0; i < results.length; i += 2) {
			jni.callbackEvent(0, SmartMedicJni.CB_FILE_START, results[i]);
			jni.callbackEvent(0, SmartMedicJni.CB_FILE_END, results[i + 1]);
		}
		jni.callbackEvent(0, SmartMedicJni.CB_END, "");
	}

	@Test
	public void withoutALicenceTheAntivirusEngineStaysOff() {
		scanner.pauseScan();

		nativeScan(context.getPackageName(), ""); // an installed package: the scanner asks for the licence, which is refused

		assertNull(scanner.antivirusSdk);
		assertEquals(List.of("progress 1", context.getPackageName() + "=", "finished"), events);
	}

	@Test
	public void anInterruptedRootCheckReturnsWithoutTheLock() {
		Thread.currentThread().interrupt();
		try {
			assertEquals("", scanner.jni.checkRoot());
		} finally {
			Thread.interrupted();
		}
	}
}
