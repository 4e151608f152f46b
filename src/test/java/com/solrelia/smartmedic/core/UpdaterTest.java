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

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShareProperty.instance = null;
	}

	@Test
	public void theVersionTheScreensSaveIsTheEngineVersionAfterARestart() {
		SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
		assertNull(updater.getLocalVersion());
		updater.saveVersion("12");

		ShareProperty.instance = null; // the next start reads the property file again
		SmartMedicUpdater next = SmartMedic.createUpdater(context);
		assertEquals("12", next.getLocalVersion());
		assertNull(next.getBundledVersion());
	}

	@Test
	public void anUpdateCheckNeedsTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
		try {
			updater.needsUpdate();
			fail();
		} catch (NetworkNotAvailableException expected) {
		}
	}
}
