/*
 * Checks counting in ProductActivity, lookups in ProductInfoActivity and the list in
 * CountedProductActivity, after @Before logs in as "bold" and adds a count for section 2001.
 * openCount sends the same two extras that HomeActivity's row click sends. counted() reads saved
 * lines back from the server rather than from any screen, so each assertion on it proves a save.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Counting products, product info and counted products, behind the licence check.
 */
public class ProductTest extends StandInTest {
	private CounterInfo counter;

	@Before
	public void logInWithACount() {
		logIn("bold");
		counter = addCount("2026-12-17", "2001", "Хүнс", "Шар");
	}

	private ProductActivity openCount() {
		Intent intent = new Intent().putExtra("CounterInfo", counter).putExtra("SectionName", "Хүнсний тасаг");
		return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
	}

	/** Clears the barcode field (its first edit after a search clears the result) and searches. */
	private static void search(Activity screen, String barcode) {
		((EditText) screen.findViewById(R.id.barcode)).setText("");
		((EditText) screen.findViewById(R.id.barcode)).setText(barcode);
		screen.findViewById(R.id.search).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private ArrayList<CountedProduct> counted() {
		return LocalVariables.connection.getCountedProductList(counter, LocalVariables.user);
	}

	@Test
	public void foundProductIsCountedSavedAndTheProgressUpdated() {
		ProductActivity screen = openCount();
		assertEquals("Тооллогын гүйцэтгэл : 0%", text(screen, R.id.amount));
		search(screen, "4800000000011");
		assertEquals("Сүү 1л", text(screen, R.id.productName));
		assertEquals("Үнэ: 3,200₮", text(screen, R.id.productPrice));
		assertEquals("Үлдэгдэл : 24.00", text(screen, R.id.remained));
		// The product section is visible once a barcode is found.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mainSection).getVisibility());

		((EditText) screen.findViewById(R.id.newCount)).setText("3");
		screen.findViewById(R.id.save).performClick();
		assertEquals("Амжилттай хадгаллаа", ShadowToast.getTextOfLatestToast());
		assertEquals("3", counted().get(0).getQUANTITY());
		// The progress bar and its text both move from 0 to 25 after this one save.
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.progress)).getProgress());
		assertEquals("Тооллогын гүйцэтгэл : 25%", text(screen, R.id.amount));

		search(screen, "4800000000011");
		// Searching the counted barcode again shows the earlier count, 3.0, and the total.
		assertEquals("Тооллого өмнөх: 3.0 нийт: 3.0", text(screen, R.id.totalCount));
	}

	@Test
	public void unknownBarcodeIsCountedWhenTheUserGoesOn() {
		ProductActivity screen = openCount();
		search(screen, "999");
		// An unknown barcode starts ChoosePopup for a result instead of showing a product.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ChoosePopup popup = Robolectric.buildActivity(ChoosePopup.class, request.intent).setup().get();
		assertTrue(text(popup, R.id.message).startsWith("999 ийм баркодтой бараа алга байна"));
		popup.findViewById(R.id.yes).performClick();
		// The popup's result code is handed back by hand; on yes, the screen goes on with a
		// nameless product.
		shadowOf(screen).receiveResult(request.intent, shadowOf(popup).getResultCode(), null);

		assertEquals("Барааны нэр алга", text(screen, R.id.productName));
		((EditText) screen.findViewById(R.id.newCount)).setText("2");
		screen.findViewById(R.id.save).performClick();
		// The unknown barcode itself is saved as the item ID.
		assertEquals("999", counted().get(0).getITEMID());
		assertEquals("2", counted().get(0).getQUANTITY());
	}

	@Test
	public void saveWithoutAProductOrWithAZeroCountIsRefused() {
		ProductActivity screen = openCount();
		// Save before any search is refused, and after a search a count of 0 is refused too; the
		// server holds no line afterwards.
		screen.findViewById(R.id.save).performClick();
		assertEquals("Бараагаа эхлээд ол", latestAlert());
		search(screen, "4800000000028");
		((EditText) screen.findViewById(R.id.newCount)).setText("0");
		screen.findViewById(R.id.save).performClick();
		assertEquals("Шинэ тооллогын дүн 0 байж болохгүй", latestAlert());
		assertTrue(counted().isEmpty());
	}

	@Test
	public void productInfoShowsStockPerSectionAndTheTotal() {
		ProductInfoActivity screen = Robolectric.buildActivity(ProductInfoActivity.class).setup().get();
		search(screen, "4800000000011");
		assertEquals("Сүү 1л", text(screen, R.id.productName));
		assertEquals("Үнэ: 3,200₮", text(screen, R.id.productPrice));
		LinearLayout sections = screen.findViewById(R.id.categorySection);
		assertEquals(2, sections.getChildCount());
		assertEquals("Хүнсний тасаг", ((TextView) sections.getChildAt(0).findViewById(R.id.sectionName)).getText().toString());
		assertEquals("Үлдэгдэл : 6.00", ((TextView) sections.getChildAt(1).findViewById(R.id.remained)).getText().toString());
		// 30 is the 24.00 this barcode has in the first section, as the counting screen shows,
		// plus the 6.00 of the second section.
		assertEquals("30", text(screen, R.id.totalCount));

		search(screen, "999");
		assertEquals("999 ийм баркодтой бараа алга байна", latestAlert());
	}

	@Test
	@Config(qualifiers = "ru")
	public void priceKeepsItsDecimalPointWhereTheLocaleWritesAComma() {
		ProductInfoActivity screen = Robolectric.buildActivity(ProductInfoActivity.class).setup().get();
		search(screen, "4800000000042");
		assertEquals("Үнэ: 12,500.5₮", text(screen, R.id.productPrice));
	}

	@Test
	public void countedProductsListWhatTheCountHolds() throws Exception {
		ProductActivity counting = openCount();
		// There are three saves, with barcode 4800000000011 used twice, so the list below has two
		// rows, one per product.
		for (String[] entry : new String[][]{{"4800000000011", "2"}, {"4800000000042", "1"}, {"4800000000011", "1.5"}}) {
			search(counting, entry[0]);
			((EditText) counting.findViewById(R.id.newCount)).setText(entry[1]);
			counting.findViewById(R.id.save).performClick();
		}
		CountedProductActivity screen = Robolectric.buildActivity(CountedProductActivity.class,
				new Intent().putExtra("CounterInfo", counter)).setup().get();
		ListView list = screen.findViewById(R.id.mainList);
		// The list's adapter is set after setup returns, so the test polls for it.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Сүү 1л", ((TextView) row.findViewById(R.id.productName)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.productCount)).getText().toString());
		assertEquals("Угаалгын нунтаг", ((CountedProduct) list.getAdapter().getItem(1)).getITEMNAME());
	}
}
