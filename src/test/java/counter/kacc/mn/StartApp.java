/*
 * Starts the login activity under Robolectric and saves what it shows as a PNG file. Robolectric
 * takes LoginActivity through its start-up lifecycle, and the main looper is drained so that work
 * the activity posted has run. The window's root view is then measured, laid out and drawn into a
 * bitmap the size of the display before being written to disk.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, under Robolectric, and writes the login screen to
 * target/login-screen.png. Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startLoginScreen() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DisplayMetrics display = login.getResources().getDisplayMetrics();
		View screen = login.getWindow().getDecorView();
		// Exact measure specs at the display size make the view tree fill the whole bitmap;
		// without measure and layout, the views would have no size and the drawing would come out
		// blank.
		screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, display.widthPixels, display.heightPixels);
		Bitmap picture = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/login-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
		System.out.println("Login screen written to " + png.getAbsolutePath());
	}
}
