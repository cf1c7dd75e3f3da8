/*
 * Checks HomeActivity's list of counts and the popups it starts. Each test logs in as "bold" and
 * builds the HomeActivity controller without creating the activity, so counts added with addCount
 * before openHome are on the server when setup runs onCreate and onResume. Popup results are
 * handed back with receiveResult. Pause then resume is what reloads the list, because HomeActivity
 * refreshes in onResume.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The counts of a day on HomeActivity, which the test opens itself behind the licence check.
 */
public class CountsTest extends StandInTest {
	private String today;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private ListView list;

	@Before
	public void logInAndOpenHome() {
		logIn("bold");
		controller = Robolectric.buildActivity(HomeActivity.class);
		// Formatted with the same UtilMain call HomeActivity uses for its date field, so a count
		// added with this date appears in the list shown at start; controller.get() only supplies
		// a context here.
		today = new UtilMain(controller.get()).CalendareToString(java.util.Calendar.getInstance());
	}

	/**
	 * setup runs create, start and resume, so loadCounters has filled the list by the time the
	 * fields are read.
	 */
	private void openHome() {
		home = controller.setup().get();
		list = home.findViewById(R.id.counterList);
	}

	private View row(int position) {
		// A null convertView makes the adapter inflate a new row, so each call runs HomeActivity's
		// getView afresh with texts, colour and listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void countsOfTheDayShowTheirSectionProgressAndColour() {
		CounterInfo counted = addCount(today, "2001", "Өглөө", "Шар");
		LocalVariables.connection.saveProductInfo(counted, "4800000000028", new ProductInfo("", "", "", "", "", "2", "", ""), LocalVariables.user);
		// A count on another date must not appear, so the list starts with only today's count.
		addCount("2026-01-05", "2002", "Өнгөрсөн", "Улаан");
		openHome();

		assertEquals(today, ((EditText) home.findViewById(R.id.date)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		View row = row(0);
		assertEquals("Өглөө", text(row, R.id.description));
		assertEquals("Хүнсний тасаг", text(row, R.id.sectionName));
		assertEquals("Тоолсон: 1/4", text(row, R.id.counting));
		// setBackgroundColor leaves a ColorDrawable; the count's stored name "Шар" maps through
		// the palette to "#FFEB3B".
		assertEquals(Color.parseColor("#FFEB3B"), ((ColorDrawable) row.getBackground()).getColor());

		EditText date = home.findViewById(R.id.date);
		date.setText("2026-01-05");
		// The editor action reloads for the typed date and sets a new adapter, so row(0) now comes
		// from 2026-01-05.
		date.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Өнгөрсөн", text(row(0), R.id.description));
		assertEquals("Ахуйн барааны тасаг", text(row(0), R.id.sectionName));
	}

	@Test
	public void addedCountIsSavedAndListed() {
		openHome();
		home.findViewById(R.id.addCounter).performClick();
		// Holds the intent HomeActivity sent with request code 1; the popup is built from that
		// same intent.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		PopupCounterActivity popup = Robolectric.buildActivity(PopupCounterActivity.class, request.intent).setup().get();
		Spinner sections = popup.findViewById(R.id.sectionNames);
		assertEquals(2, sections.getAdapter().getCount());

		// The empty name is refused before the date is looked at; once a name is given, 17/12/2026
		// fails the date format check.
		popup.findViewById(R.id.add).performClick();
		assertEquals("Тооллогын нэр бичээгүй байна", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.counterName)).setText("Оройн тооллого");
		((EditText) popup.findViewById(R.id.counterDate)).setText("17/12/2026");
		popup.findViewById(R.id.add).performClick();
		assertEquals("жжжж-СС-ӨӨ хэлбэрээр бичнэ үү.", ShadowToast.getTextOfLatestToast());

		((EditText) popup.findViewById(R.id.counterDate)).setText(today);
		// Index 6 of LocalVariables.colors is "Цэнхэр". The count stores that name, the
		// ColorModel's toString, rather than its code, as the last assertion checks.
		sections.setSelection(1);
		((Spinner) popup.findViewById(R.id.color)).setSelection(6);
		popup.findViewById(R.id.add).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());

		// receiveResult alone does not reload; pause then resume runs onResume and so
		// loadCounters.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		View row = row(0);
		assertEquals("Оройн тооллого", text(row, R.id.description));
		assertEquals("Ахуйн барааны тасаг", text(row, R.id.sectionName));
		assertEquals("Цэнхэр", LocalVariables.counterInfos.get(0).getColorID());
	}

	@Test
	public void countThatIsNotSavedIsNotKeptAndTheUserIsTold() throws Exception {
		// Built without HomeActivity, so LocalVariables.counterInfos stays null unless the popup
		// itself adds to it.
		PopupCounterActivity popup = Robolectric.buildActivity(PopupCounterActivity.class).setup().get();
		((EditText) popup.findViewById(R.id.counterName)).setText("Оройн тооллого");
		// First failure: the connection's connect field is closed, and the toast carries no error
		// text.
		LocalVariables.connection.connect.close();
		popup.findViewById(R.id.add).performClick();
		assertEquals("Тооллого нэмэгдсэнгүй", ShadowToast.getTextOfLatestToast());
		assertEquals(null, LocalVariables.counterInfos);

		// Second failure: with no connection at all, the toast appends the error message and the
		// popup stays open.
		LocalVariables.connection = null;
		popup.findViewById(R.id.add).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Тооллого нэмэгдсэнгүй. Алдаа: "));
		assertEquals(null, LocalVariables.counterInfos);
		assertFalse(popup.isFinishing());
	}

	@Test
	public void deletedCountLeavesTheServerAndTheList() {
		addCount(today, "2001", "Устгах тооллого", "Цагаан");
		openHome();
		row(0).findViewById(R.id.delete).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		ChoosePopup popup = Robolectric.buildActivity(ChoosePopup.class, request.intent).setup().get();
		assertEquals("Устгах тооллого тооллогыг та устгах уу?", ((TextView) popup.findViewById(R.id.message)).getText().toString());

		popup.findViewById(R.id.yes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		// Confirming deletes the count on the server before the popup returns RESULT_OK; the home
		// list only empties after resume reloads it.
		assertTrue(LocalVariables.connection.getCounterInfos(LocalVariables.user, today).isEmpty());
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void rowOpensTheCountForCountingAndItsCountedProducts() {
		CounterInfo counter = addCount(today, "2002", "Ахуй", "Ногоон");
		openHome();
		// The click reads LocalVariables.counterInfos by position, so index 0 is the only count of
		// today.
		shadowOf(list).performItemClick(0);
		android.content.Intent counting = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), counting.getComponent().getClassName());
		// Compared by RecID, so the test does not depend on the extra being the same object.
		assertEquals(counter.getRecID(), ((CounterInfo) counting.getSerializableExtra("CounterInfo")).getRecID());
		// Section 2002 is resolved through the sections HomeActivity fetched in onCreate.
		assertEquals("Ахуйн барааны тасаг", counting.getStringExtra("SectionName"));

		row(0).findViewById(R.id.counted).performClick();
		assertEquals(CountedProductActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void colourLegendPaintsEveryColour() {
		ColorPopupActivity legend = Robolectric.buildActivity(ColorPopupActivity.class).setup().get();
		LinearLayout rows = legend.findViewById(R.id.mother);
		// There is one legend row per palette entry, in the palette's order, each named and
		// painted from the same ColorModel.
		assertEquals(LocalVariables.colors.size(), rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			assertEquals(LocalVariables.colors.get(i).getName(), row.getText().toString());
			assertEquals(Color.parseColor(LocalVariables.colors.get(i).getColor()), ((ColorDrawable) row.getBackground()).getColor());
		}
	}
}
