package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// ShareProperty keeps one shared instance; clearing it makes each test read the property
		// file afresh.
		ShareProperty.instance = null;
	}

	@Test
	public void theVersionTheScreensSaveIsTheEngineVersionAfterARestart() {
		SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
		// Nothing saved yet: a fresh app gives null, not an empty string.
		assertNull(updater.getLocalVersion());
		updater.saveVersion("12");

		ShareProperty.instance = null; // the next start reads the property file again
		SmartMedicUpdater next = SmartMedic.createUpdater(context);
		assertEquals("12", next.getLocalVersion());
		// Saving the engine version leaves the pattern version unset.
		assertNull(next.getPatternVersion());
	}

	/** The first save of a properties file makes it; loadProperties reads what was saved. */
	@Test
	public void theFirstSaveOfAPropertiesFileKeepsItsValues() {
		Util.saveProperties(context, "update", Collections.singletonMap("patternVersion", "7"));
		assertEquals("7", Util.loadProperties(context, "update").get("patternVersion"));
	}

	/** A server that sends no date header fails the download: null, not an exception. */
	@Test
	public void aDownloadWithoutTheServerDateReturnsNull() throws Exception {
		// Port 0 takes any free port; backlog 1 on loopback serves just this one local connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
					// Reads the request headers up to the blank line that ends them before
					// answering.
					while (!request.readLine().isEmpty()) {
					}
					// Content-Length 2 matches the "ok" body; no Date header is sent, which is the
					// case under test.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes("US-ASCII"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
			assertNull(Util.downloadFileWithClient(context, url, "pattern", "pattern"));
		}
	}

	@Test
	public void anUpdateCheckNeedsTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so needsUpdate must throw NetworkNotAvailableException.
		shadowOf(cm).setActiveNetworkInfo(null);
		SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
		try {
			updater.needsUpdate();
			fail();
		} catch (NetworkNotAvailableException expected) {
		}
	}
}
