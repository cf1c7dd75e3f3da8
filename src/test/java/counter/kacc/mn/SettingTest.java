/*
 * Checks SettingActivity: a reachable server is saved and returned to LoginActivity, blank fields
 * or an unknown database are refused without saving, and the network scan supplies an address.
 * fill types the three fields and returns the screen, so a click can be chained.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends StandInTest {

	private static SettingActivity fill(SettingActivity setting, String address, String database, String code) {
		((EditText) setting.findViewById(R.id.ipAddress)).setText(address);
		((EditText) setting.findViewById(R.id.databaseName)).setText(database);
		((EditText) setting.findViewById(R.id.code)).setText(code);
		return setting;
	}

	@Test
	public void savedServerIsTestedSavedAndTheLoginReconnects() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.settings).performClick();
		// Started for a result from the login's settings button, so the result can be handed back
		// to the same login.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();

		fill(setting, address, "KACC", "CODE1").findViewById(R.id.add).performClick();
		// The connection test runs off the main thread, so the test polls until the screen
		// finishes.
		waitFor(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

		// On RESULT_OK the login reconnects with the saved config and copies the address and code
		// into LocalVariables.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("Холболт амжилттай бүртгэгдлээ", latestAlert());
		assertTrue(LocalVariables.connection.isSuccess);
		assertEquals(address, LocalVariables.ipAddress);
		assertEquals("CODE1", LocalVariables.token);
		// The next visit to the settings shows what was saved.
		SettingActivity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(address, ((EditText) next.findViewById(R.id.ipAddress)).getText().toString());
		assertEquals("CODE1", ((EditText) next.findViewById(R.id.code)).getText().toString());
	}

	@Test
	public void emptyFieldOrWrongDatabaseIsNotSaved() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A code of a single space counts as empty and is refused with a toast.
		fill(setting, address, "KACC", " ").findViewById(R.id.add).performClick();
		assertEquals("ipAddress эсвэл databaseName талбар эсвэл Зөвшөөрлийн код хоосон байна.", ShadowToast.getTextOfLatestToast());

		fill(setting, address, "NOPE", "CODE1").findViewById(R.id.add).performClick();
		waitFor(() -> latestAlert().startsWith("Алдаа"));
		assertTrue(latestAlert(), latestAlert().startsWith("Алдаа: SQLException:Cannot open database \"NOPE\""));
		assertFalse(setting.isFinishing());
		// Nothing was saved, so the stored config reads back as null.
		assertEquals(null, new UtilMain(setting).getConnectionConfig());
	}

	@Test
	public void networkScanListsTheHostsThatAnswerAndSavesTheChosenOne() throws Exception {
		// A server on the Wi-Fi subnet 127.0.0.x at SQL Server's own port, which a bare host name means.
		SqlServerStandIn onSubnet = new SqlServerStandIn("stubs/shop-data.txt");
		onSubnet.start("127.0.0.77", 1433);
		try {
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.ipAddress = 0x0A00007F; // 127.0.0.10, stored little-endian as Android does
			WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			shadowOf(wifi).setDhcpInfo(dhcp);

			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			// Starts the scan, which fills the spinner later; the save just after it is refused
			// because no address has been chosen yet.
			setting.findViewById(R.id.sync).performClick();
			// Saving before the scan has listed a host asks for the address.
			fill(setting, "", "KACC", "CODE1").findViewById(R.id.add).performClick();
			assertEquals("ipAddress эсвэл databaseName==null эсвэл Зөвшөөрлийн код=null байна.", ShadowToast.getTextOfLatestToast());
			Spinner hosts = setting.findViewById(R.id.ipDevices);
			// The 254 entries are the host numbers 1 to 254 of the /24 subnet around 127.0.0.10.
			waitFor(() -> hosts.getAdapter() != null && hosts.getAdapter().getCount() == 254);
			int chosen = -1;
			for (int i = 0; i < hosts.getAdapter().getCount(); i++)
				if (hosts.getAdapter().getItem(i).equals("127.0.0.77")) chosen = i;
			hosts.setSelection(chosen);

			// With the address field empty, the saved address comes from the spinner's selection.
			fill(setting, "", "KACC", "CODE1").findViewById(R.id.add).performClick();
			waitFor(setting::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
			assertEquals("127.0.0.77", new UtilMain(setting).getConnectionConfig().getIpAddress());
		} finally {
			// Stopped even when an assertion fails, because the server holds the fixed port 1433.
			onSubnet.stop();
		}
	}
}
