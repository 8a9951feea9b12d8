/*
 * Runs the app's first start against a local backend: the splash screen, the guide's pages, then
 * the login screen. It prints the visible texts of each and writes the login screen as a PNG.
 * Robolectric records started Activities without running them, so each next screen is built by
 * hand from the Intent the one before started. NATIVE graphics mode lets the decor view draw real
 * pixels into the bitmap.
 */
package com.pelronex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.backend.PelronexBackend;
import com.pelronex.main.CheckAccountActivity;
import com.pelronex.main.GuideActivity;
import com.pelronex.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test (surefire's includes don't match the name): the app's start, run by {@link RunApp}.
 * Starts the backend replacement, launches CheckAccountActivity against it, goes through the first
 * run's guide to the login screen, prints what each screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLaunch {

	@Test
	public void run() throws Exception {
		PelronexBackend backend = PelronexBackend.start(0);
		// Set before any Activity is built, so the screens find the backend's url when they start.
		System.setProperty("pelronex.server", backend.url());
		Activity splash = Robolectric.buildActivity(CheckAccountActivity.class).setup().get();
		show(splash);
		// Moves the main looper's clock on three seconds, so the splash screen's delayed work runs
		// and starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		show(guide);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the last page, count − 1, where the start button is clicked. idle then lets the
		// pager finish the move before the texts are printed.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		show(guide);
		guide.findViewById(R.id.iv_start_weibo).performClick();
		Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		// A further second lets LoginActivity's delayed work run before its texts and pixels are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(login);

		View decor = login.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows the screen the qualifiers
		// give.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The app.screenshot property can pick another file. mkdirs makes the parent folder if it
		// is missing.
		File out = new File(System.getProperty("app.screenshot", "target/screenshots/login.png"));
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 changes nothing.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("[app] screenshot of the login screen: " + out.getAbsolutePath());
		backend.stop();
	}

	/**
	 * Prints one line per screen: the class name, then each visible text in brackets, in view-tree
	 * order.
	 */
	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("[app] " + screen.getClass().getSimpleName() + " shows:" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// An empty field prints its hint with a trailing … so it reads apart from typed text.
			// A view with neither text nor hint prints nothing.
			if (text.length() > 0) {
				texts.append(" [").append(text).append(']');
			} else if (hint != null) {
				texts.append(" [").append(hint).append("…]");
			}
		} else if (view instanceof ViewGroup) {
			// Depth-first over the children in index order, so texts appear as the layout nests
			// them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
