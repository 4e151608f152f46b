package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bitdefender.antimalware.BDAVSDK;
import com.solrelia.smartmedic.OnScanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The dual scan: the native engine's callbacks (played by the test) and the antivirus engine's second opinion. */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {

	static final String TEST_SIGNATURE = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	final List<String> events = new ArrayList<>();
	Context context;
	SmartMedicScannerImpl scanner;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		scanner = new SmartMedicScannerImpl(context);
		scanner.packageSourceDirs.put("com.bad", apk("bad.apk", "lib/x.so", "head " + TEST_SIGNATURE + " tail"));
		scanner.packageSourceDirs.put("com.good", apk("good.apk", "classes.dex", "nothing to see"));
		scanner.setListener(new OnScanListener() {
			public void onProgress(String label, int count) { events.add("progress " + count); }
			public void onResult(String pkg, String detection) { events.add(pkg + "=" + detection); }
			public void onRisk(String pkg, float score) { events.add(pkg + " risk " + score); }
			public void onStateChanged(boolean state) { events.add("state " + state); }
			public void onFinished(String date) { events.add("finished"); }
		});
	}

	String apk(String name, String entry, String content) throws IOException {
		File file = new File(context.getCacheDir(), name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content.getBytes("US-ASCII"));
		}
		return file.getAbsolutePath();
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
	public void cleanPackagesGetTheAntivirusEnginesSecondOpinion() {
		scanner.antivirusSdk = new BDAVSDK(); // as if its licence had been accepted
		scanner.pauseScan(); // starts the dual scan; without the native library the engine's own scan returns at once

		nativeScan("com.bad", "", "com.good", "", "com.native", "Native.Threat");

		assertEquals(List.of("progress 3", "com.bad=EICAR-Test-File", "com.good=", "com.native=Native.Threat", "finished"),
				events);
		assertFalse(scanner.hasFlash());
	}

	@Test
	public void withoutALicenceTheAntivirusEngineStaysOff() {
		scanner.pauseScan();

		nativeScan("com.bad", "");

		assertNull(scanner.antivirusSdk);
		assertEquals(List.of("progress 1", "com.bad=", "finished"), events);
	}

	@Test
	public void nativeOnlyScanSkipsTheAntivirusEngine() {
		scanner.antivirusSdk = new BDAVSDK();
		scanner.startScanWithoutEngine();

		nativeScan("com.bad", "");

		assertEquals(List.of("progress 1", "com.bad=", "finished"), events);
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
