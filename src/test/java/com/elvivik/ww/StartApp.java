package com.elvivik.ww;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test suite): runs the launcher activity the way a user starts
 * the app, with the stand-in of the native library, follows each screen it opens until start-up
 * settles, prints the screen reached and saves a screenshot of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(welcome.class).setup().get();
		// Follows the screens start-up opens, giving each poller 10 s of the app's clock.
		for (int hop = 0; hop < 5; hop++) {
			Intent next = null;
			for (int tick = 0; tick < 100 && next == null; tick++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(current).getNextStartedActivity();
			}
			if (next == null || !current.isFinishing())
				break;
			Class<?> screen = Class.forName(next.getComponent().getClassName());
			current = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		View root = current.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		View title = current.findViewById(R.id.titleName);
		System.out.println("Reached screen: " + current.getClass().getSimpleName()
				+ (title instanceof TextView ? " (" + ((TextView) title).getText() + ")" : ""));
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
