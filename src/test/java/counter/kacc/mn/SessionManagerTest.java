/*
 * Checks that SessionManager keeps the session flag, finish date and code through a second init
 * with the same application, and that clearSession resets them to false and empty text.
 */
package counter.kacc.mn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	@Test
	public void sessionIsKeptAcrossRestartsUntilCleared() {
		// LocalVariables, the application, has run SessionManager.init.
		SessionManager.setSession(true);
		SessionManager.setFinishDate("2027-01-31");
		SessionManager.setCode("CODE1");

		// A second init, as at an app restart, must not lose the values just set.
		SessionManager.init(RuntimeEnvironment.getApplication());
		assertTrue(SessionManager.getSession());
		assertEquals("2027-01-31", SessionManager.getFinishDate());
		assertEquals("CODE1", SessionManager.getCode());

		SessionManager.clearSession();
		assertFalse(SessionManager.getSession());
		assertEquals("", SessionManager.getFinishDate());
		assertEquals("", SessionManager.getCode());
	}
}
