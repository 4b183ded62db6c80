/*
 * Starts MainActivity under Robolectric with native graphics, draws its whole window into a bitmap
 * and saves it as a PNG, then tears the activity down, so the screen can be looked at without a
 * device.
 */
package org.lorrarix.world;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host here. This takes MainActivity through its lifecycle and
 * writes a picture of its window to target/main-window.png. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume and makes the window visible, so the decor view is
		// laid out before its width and height size the bitmap.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View window = controller.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, so a target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/main-window.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
	}
}
