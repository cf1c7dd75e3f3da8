/*
 * Checks LoginActivity against the server at StandInTest's address. startWithSavedServer saves a
 * ConnectionConfig through UtilMain before setup, so onCreate finds it and connects. The licence
 * test points the JVM-wide HTTP proxy properties at LicenceServerStandIn. The @After method clears
 * them and stops it, so later tests do not send HTTP to a stopped proxy.
 */
package counter.kacc.mn;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.LicenceServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {
	private LicenceServerStandIn licenceServer;

	@After
	public void stopLicenceServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (licenceServer != null) licenceServer.stop();
	}

	/** LoginActivity with the server settings saved as SettingActivity saves them. */
	private LoginActivity startWithSavedServer() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
		// controller.get() makes the activity without running its lifecycle, which gives UtilMain
		// a context to save into before onCreate reads the config.
		new UtilMain(controller.get()).SaveConnectionConfig(new ConnectionConfig(address, "KACC", "CODE1"));
		return controller.setup().get();
	}

	private static void logInAs(LoginActivity login, String userId, String password) {
		((EditText) login.findViewById(R.id.userId)).setText(userId);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.enter).performClick();
	}

	@Test
	public void goodLoginIsRememberedAndRegistersTheDeviceWhichTheLicenceServerRefuses() throws Exception {
		licenceServer = new LicenceServerStandIn();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 lets the system pick a free port; start returns the port it bound, which becomes
		// the proxy port.
		System.setProperty("http.proxyPort", String.valueOf(licenceServer.start(0)));
		Application app = RuntimeEnvironment.getApplication();
		// The permission and IMEI let the registration read the device identity that the alert is
		// checked for below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");

		LoginActivity login = startWithSavedServer();
		assertTrue(LocalVariables.connection.isSuccess);
		((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
		logInAs(login, "bold", "1234");

		// The alert comes only after the background registration answers, so the test polls until
		// it appears.
		waitFor(() -> latestAlert() != null && latestAlert().startsWith("Гадаад серверээс"));
		// Brand and model have their spaces removed and are joined by a hyphen, the form in which
		// the alert names the device.
		String device = Build.BRAND.replace(" ", "") + "-" + Build.MODEL.replace(" ", "");
		assertTrue(latestAlert(), latestAlert().contains("Device : " + Build.MODEL.replace(" ", "")));
		assertTrue(latestAlert(), latestAlert().contains("Imei : 356938035643809"));
		assertTrue(latestAlert(), latestAlert().contains("код CODE1 бүхий " + device + " (IMEI 356938035643809)"));
		// A refused licence keeps the user on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		// A new LoginActivity, with nothing saved by the test, shows the credentials and the
		// ticked box because remember was checked.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("bold", ((EditText) again.findViewById(R.id.userId)).getText().toString());
		assertEquals("1234", ((EditText) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.remember)).isChecked());
	}

	@Test
	public void badLoginsAreRefusedWithTheirMessages() {
		LoginActivity login = startWithSavedServer();
		// The checks run in this order: blank user ID, unknown user, wrong password. Each shows
		// its own alert, and none opens another screen.
		logInAs(login, " ", "");
		assertEquals("Хэрэглэгчийн нэр хоосон байна.", latestAlert());
		logInAs(login, "nobody", "1234");
		assertEquals("Хэрэглэгчийн нэр буруу байна.", latestAlert());
		logInAs(login, "bold", "4321");
		assertEquals("Нууц үг буруу байна.", latestAlert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withoutASavedServerTheStartSaysSoAndLoginIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("Өмнө нь хадгалсан серверийн тохиргоо алга"));
		logInAs(login, "bold", "1234");
		assertEquals("Сервертэй холбогдоогүй байна.", latestAlert());
	}

	@Test
	public void onAWifiOnlyTabletTheStartConnects() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without mobile network info the start still connects, as on a tablet with Wi-Fi only.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		startWithSavedServer();
		assertTrue(LocalVariables.connection.isSuccess);
	}
}
