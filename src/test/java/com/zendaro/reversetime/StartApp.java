package com.zendaro.reversetime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric, its host here, with the server replacement up: launches MainActivity, and on a
 * first run the keypad it opens, and saves their screens as target/screen-main.png and target/screen-keypad.png.
 * Not part of `mvn test`; the README gives its command.
 */
public class StartApp extends PhoneTest {

	@Test
	public void launch() throws IOException {
		start();
		save(main, "screen-main.png");
		if (shadowOf(main).peekNextStartedActivityForResult() != null) {
			Activity keypad = Robolectric.buildActivity(Acquire.class,
					shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
			idle();
			save(keypad, "screen-keypad.png");
		}
	}

	static void save(Activity activity, String name) throws IOException {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name);
	}
}
