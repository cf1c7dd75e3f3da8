/*
 * Opens each listed screen after logging in as "bold", giving every one the CounterInfo and
 * SectionName extras that the count screens read. It checks that each screen stays open, has one
 * root view and raised no setup error toast.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ScreensTest extends StandInTest {

	@Test
	public void everyScreenOpensWithItsLayout() {
		logIn("bold");
		CounterInfo counter = new CounterInfo("1", "2026-12-17", "2001", "Тест", "Шар", 0, 0);
		Class<?>[] screens = {LoginActivity.class, SettingActivity.class, HomeActivity.class, ProductActivity.class,
				ProductInfoActivity.class, CountedProductActivity.class, PopupCounterActivity.class, ChoosePopup.class,
				ColorPopupActivity.class, ConfirmPopup.class, Trushilt.class};
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) screen;
			Intent intent = new Intent().putExtra("CounterInfo", counter).putExtra("SectionName", "Хүнсний тасаг");
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			assertFalse(screen.getSimpleName(), activity.isFinishing());
			// setContentView puts the inflated layout as the only child of android.R.id.content.
			assertEquals(screen.getSimpleName(), 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
			String toast = ShadowToast.getTextOfLatestToast();
			// The screens catch what goes wrong while they are built and toast it as "onCreate ... Алдаа" or
			// "setValues Алдаа".
			assertFalse(screen.getSimpleName() + ": " + toast, toast != null && toast.matches("(?s)(onCreate|setValues).*"));
		}
	}
}
