package com.elbetor.audir8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetSaveTest extends ServerTestBase {

	static void awaitToast(final String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void saveShownWall(WallpapersActivity activity) {
		pane(activity).img.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void setButtonSetsTheWallpaperAtScreenHeight() throws Exception {
		WallpapersActivity activity = launch();
		pane(activity).setBtn.performClick();
		awaitToast(activity.getString(R.string.done));
		Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(Math.max(activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight()), set.getHeight());
	}

	@Test
	public void savingWritesTheWallToExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpapersActivity activity = launch();
		saveShownWall(activity);
		awaitToast(activity.getString(R.string.stored_to) + " /Wallpapers/12.jpg");
		File saved = new File(Environment.getExternalStorageDirectory(), "Wallpapers/12.jpg");
		assertNotNull(ImageIO.read(saved));
	}

	@Test
	public void missingStorageAndFailedDownloadsAreReported() throws Exception {
		WallpapersActivity activity = launch();
		saveShownWall(activity);
		awaitToast(activity.getString(R.string.stored_no));

		assertTrue(new File(folder, WallApp.CAT_ID + "/12.png").delete());
		pane(activity).setBtn.performClick();
		awaitToast(activity.getString(R.string.internet_error));
	}
}
