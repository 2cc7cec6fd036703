/*
 * Presses the pane's set button, and saves through the dialog that opens when the pane image is
 * clicked, then waits for the toast each action ends with. The tests check the wallpaper height
 * and the JPEG written under Wallpapers. They check that downloads held past an activity recreate
 * still set and save. They check the error toasts for storage with no state set, a file blocking
 * the folder and a wall missing from the server.
 */
package com.elbetor.audir8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetSaveTest extends ServerTestBase {

	/** Waits for the toast, then forgets it, so that a later step can wait for the same text. */
	static void awaitToast(final String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static void saveShownWall(WallpapersActivity activity) {
		pane(activity).img.performClick();
		// Only the latest dialog is pressed, so this relies on the image click having just opened
		// the save dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog hands the click on through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setButtonSetsTheWallpaperAtScreenHeight() throws Exception {
		WallpapersActivity activity = launch();
		pane(activity).setBtn.performClick();
		awaitToast(activity.getString(R.string.done));
		Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The wallpaper must be as tall as the display's longer side, for example 1920 on a
		// 1080x1920 display in either orientation.
		assertEquals(Math.max(activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight()), set.getHeight());
	}

	@Test
	public void savingWritesTheWallToExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpapersActivity activity = launch();
		saveShownWall(activity);
		// Wall 12 is in the pane after launch because the server gives it position 1.
		awaitToast(activity.getString(R.string.stored_to) + " /Wallpapers/12.jpg");
		File saved = new File(Environment.getExternalStorageDirectory(), "Wallpapers/12.jpg");
		assertNotNull(ImageIO.read(saved));
	}

	@Test
	public void downloadsEndingAfterRotationStillSetAndSave() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpapersActivity activity = launch();
		// Downloads wait until the rotation is over, as slow ones would.
		List<Runnable> held = new ArrayList<>();
		// From here every AsyncTask is added to held instead of run, so both downloads start under
		// the old activity and finish only after the recreate.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		pane(activity).setBtn.performClick();
		saveShownWall(activity);
		controller.recreate();
		// Indexes against a size read on each pass, so tasks added to held while these run are
		// also run.
		for (int i = 0; i < held.size(); i++) {
			held.get(i).run();
		}
		WallpaperManager manager = WallpaperManager.getInstance(activity);
		waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null
				&& new File(Environment.getExternalStorageDirectory(), "Wallpapers/12.jpg").exists());
	}

	@Test
	public void missingStorageFailedWritesAndFailedDownloadsAreReported() throws Exception {
		WallpapersActivity activity = launch();
		// No storage state is set before this first save, unlike the second one, and the save must
		// end with stored_no.
		saveShownWall(activity);
		awaitToast(activity.getString(R.string.stored_no));

		// A file where the folder belongs makes the write fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpapers").createNewFile());
		saveShownWall(activity);
		awaitToast(activity.getString(R.string.stored_no));

		// Without 12's file the server answers 404, so the set button's download fails.
		assertTrue(new File(folder, WallApp.CAT_ID + "/12.png").delete());
		pane(activity).setBtn.performClick();
		awaitToast(activity.getString(R.string.internet_error));
	}
}
