/*
 * Runs the app against the stub server from ServerTestBase, where walls 5, 12 and 40 are red,
 * green and blue. The tests check that list rows follow server positions with matching thumbnails,
 * and that clicking a row loads that wall into the pane. A further test checks that ImageLoader
 * takes a wall from its cache file after the server has lost it, and keeps the last URL asked for.
 */
package com.elbetor.audir8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.elbetor.audir8.cache.ImageLoader;
import com.elbetor.audir8.json.WebService;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServerTestBase {

	@Test
	public void listShowsEachWallsThumbnailByPosition() throws Exception {
		ListView list = list(launch());
		// The server sorts file names as text ("12.png" < "40.png" < "5.png"), so the positions
		// run 12, 40, 5.
		int[] byPosition = { 12, 40, 5 };
		for (int i = 0; i < byPosition.length; i++) {
			assertEquals(byPosition[i], list.getItemIdAtPosition(i));
			assertEquals(byPosition[i], shownWall((ImageView) list.getChildAt(i).findViewById(R.id.imgWall)));
		}
	}

	@Test
	public void choosingARowShowsThatWallInThePane() throws Exception {
		WallpapersActivity activity = launch();
		ListView list = list(activity);
		final WallFragment pane = pane(activity);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Row 1 is wall 40: wallid is set at once, but the image arrives later and is polled for.
		assertEquals(40, pane.wallid);
		waitFor(() -> shownWall(pane.img) == 40);
	}

	@Test
	public void imageLoaderReusesCachedFilesAndShowsTheLastUrlAsked() throws Exception {
		final ImageView view = new ImageView(WallApp.getContext());
		String twelve = WebService.getImageUrlW("12", 100);
		String five = WebService.getImageUrlW("5", 100);
		new ImageLoader(WallApp.getContext()).DisplayImage(twelve, view);
		waitFor(() -> shownWall(view) == 12);

		// Gone from the server, 12 can only come from the cache folder.
		assertTrue(new File(folder, WallApp.CAT_ID + "/12.png").delete());
		ImageLoader loader = new ImageLoader(WallApp.getContext());
		loader.DisplayImage(five, view);
		loader.DisplayImage(twelve, view);
		// 12 comes from its file, 5 over HTTP: whichever lands last, the view asked for 12 last.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the pool has no running or queued task, then idles the main looper so every
		// pending onPostExecute has run.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, shownWall(view));
	}
}
