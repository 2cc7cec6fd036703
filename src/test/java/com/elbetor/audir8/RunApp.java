package com.elbetor.audir8;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app against a running server: mvn -q test -Dtest=RunApp -Dwall.url=http://127.0.0.1:PORT/
 * Prints the list's wall IDs and the pane's, and draws the screen to target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		WallApp.MAIN_URL = System.getProperty("wall.url");
		WallpapersActivity activity = ServerTestBase.launch();
		WallFragment pane = ServerTestBase.pane(activity);
		ListView list = ServerTestBase.list(activity);
		// Lets the fades run out, then drops them as a drawn frame would: a manual draw here
		// would otherwise use the time before they started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pane.img.clearAnimation();
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).clearAnimation();
		}
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("row " + (i + 1) + ": wall " + list.getItemIdAtPosition(i));
		}
		System.out.println("pane: wall " + pane.wallid);
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/app.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
