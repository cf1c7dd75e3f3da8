package counter.kacc.mn;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.SqlServerStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh SQL Server stand-in, seeded from stubs/shop-data.txt, on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected SqlServerStandIn sqlServer;
	/** What a user types as the server address in the settings. */
	protected String address;

	@Before
	public void startSqlServer() throws Exception {
		sqlServer = new SqlServerStandIn("stubs/shop-data.txt");
		address = "127.0.0.1:" + sqlServer.start("127.0.0.1", 0);
		// The app keeps these statically; each test starts as a new process would.
		LocalVariables.connection = null;
		LocalVariables.user = null;
		LocalVariables.ipAddress = "";
		LocalVariables.token = "";
		LocalVariables.counterInfos = null;
	}

	@After
	public void stopSqlServer() throws Exception {
		sqlServer.stop();
	}

	/** Connects and takes the user as LoginActivity does on a good login. */
	protected void logIn(String userId) {
		MySQLConnection connection = new MySQLConnection(new ConnectionConfig(address, "KACC", "CODE1"));
		assertTrue(connection.ConnectionResult, connection.activate());
		LocalVariables.connection = connection;
		LocalVariables.user = connection.getUserDataFromServerForFirst(userId);
	}

	/** Adds a count through the app's connection and returns it as the server lists it. */
	protected static CounterInfo addCount(String date, String sectionRecId, String name, String color) {
		assertTrue(LocalVariables.connection.setCounterInfo(new CounterInfo("0", date, sectionRecId, name, color), LocalVariables.user));
		ArrayList<CounterInfo> counts = LocalVariables.connection.getCounterInfos(LocalVariables.user, date);
		return counts.get(counts.size() - 1);
	}

	/** Runs the main looper until the background work the screen started has shown its result. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	protected static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}
}
