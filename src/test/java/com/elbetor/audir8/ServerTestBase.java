package com.elbetor.audir8;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wallserver.WallServer;

/** Serves three walls from the stub server (one server for the whole run) and launches the app. */
public abstract class ServerTestBase {
	// File names sorted as text give the positions 12, 40, 5: not the order of the IDs.
	static final int[] IDS = { 5, 12, 40 };
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	static File folder;
	static HttpServer server;
	static ActivityController<WallpapersActivity> controller;

	@Before
	public void serveWalls() throws Exception {
		if (server == null) {
			folder = Files.createTempDirectory("walls").toFile();
			server = WallServer.start(0, folder);
			// WebService reads the address once, when it loads.
			WallApp.MAIN_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		File category = new File(folder, WallApp.CAT_ID);
		category.mkdirs();
		for (int i = 0; i < IDS.length; i++) {
			BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(new java.awt.Color(COLORS[i]));
			graphics.fillRect(0, 0, 300, 400);
			ImageIO.write(image, "png", new File(category, IDS[i] + ".png"));
		}
	}

	/** Launches the app and waits until the first sync has filled the list and the pane. */
	static WallpapersActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(WallpapersActivity.class).setup();
		WallpapersActivity activity = controller.get();
		final ImageView img = pane(activity).img;
		final ListView list = list(activity);
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((ImageView) list.getChildAt(i).findViewById(R.id.imgWall)).getDrawable() == null) {
					return false;
				}
			}
			return list.getChildCount() > 0 && img.getDrawable() != null;
		});
		return activity;
	}

	static WallFragment pane(WallpapersActivity activity) {
		return (WallFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wallFragment);
	}

	static ListView list(WallpapersActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Idles the main looper until done holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The ID of the wall whose colour the view shows: 0 for no bitmap, -1 for another colour. */
	static int shownWall(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		for (int i = 0; i < IDS.length; i++) {
			if (Math.abs(Color.red(pixel) - Color.red(COLORS[i])) < 60
					&& Math.abs(Color.green(pixel) - Color.green(COLORS[i])) < 60
					&& Math.abs(Color.blue(pixel) - Color.blue(COLORS[i])) < 60) {
				return IDS[i];
			}
		}
		return -1;
	}
}
