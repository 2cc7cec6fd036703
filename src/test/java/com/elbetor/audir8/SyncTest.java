/*
 * Reads the walls table through the content provider as "ID@position" text and compares it with
 * the server's folder. The tests cover the first sync on launch, a menu sync after a file is
 * deleted, and a sync with no active network. They also cover a sync that ends after the activity
 * is recreated, and a refresh while the server is stopped, which keeps the stored rows.
 */
package com.elbetor.audir8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.elbetor.audir8.db.WallsContentProvider;
import com.elbetor.audir8.db.WallsTable;
import com.elbetor.audir8.json.WebService;
import com.elbetor.audir8.utils.WallTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestBase {

	/** The stored walls as "ID@position", by position. */
	static String stored() {
		Cursor c = WallApp.ContentResolver().query(WallsContentProvider.CONTENT_URI, null, null,
				null, WallsTable.COLUMN_POSITION);
		StringBuilder walls = new StringBuilder();
		// Each row adds "ID@position " and trim drops the final space, so three rows give "12@1
		// 40@2 5@3" and no rows give an empty string.
		while (c.moveToNext()) {
			walls.append(c.getInt(c.getColumnIndex(WallsTable.COLUMN_ID))).append('@')
					.append(c.getInt(c.getColumnIndex(WallsTable.COLUMN_POSITION))).append(' ');
		}
		c.close();
		return walls.toString().trim();
	}

	@Test
	public void syncOnStartStoresWallsAndSyncItemRemovesDroppedOne() throws Exception {
		WallpapersActivity activity = launch();
		assertEquals("12@1 40@2 5@3", stored());
		assertEquals(12, pane(activity).wallid);

		assertTrue(new File(folder, WallApp.CAT_ID + "/40.png").delete());
		shadowOf(activity).clickMenuItem(R.id.menu_sync);
		// Once 40 is gone the server numbers 12 and 5 as 1 and 2; the list count is polled too,
		// since the list's cursor follows the table through the provider's change notification.
		waitFor(() -> stored().equals("12@1 5@2") && list(activity).getCount() == 2);
	}

	@Test
	public void offlineSyncShowsInternetErrorAndKeepsWalls() throws Exception {
		WallpapersActivity activity = launch();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.menu_sync);
		// Checked straight after the click without waiting, so the offline toast must be shown
		// synchronously.
		assertEquals(activity.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
		assertEquals("12@1 40@2 5@3", stored());
	}

	@Test
	public void syncEndingAfterRotationFillsTheNewPane() throws Exception {
		// Downloads wait until the rotation is over, as slow ones would.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<WallpapersActivity> first = Robolectric.buildActivity(WallpapersActivity.class).setup();
		// The recreate comes before any held task runs, so the sync result arrives after the first
		// pane is gone and has to reach the new one.
		first.recreate();
		for (int i = 0; i < held.size(); i++) {
			held.get(i).run();
		}
		waitFor(() -> pane(first.get()).wallid == 12);
	}

	@Test
	public void unreachableServerKeepsStoredWalls() throws Exception {
		launch();
		int port = server.getAddress().getPort();
		server.stop(0);
		try {
			assertNull(WebService.parseCategories());
			final boolean[] synced = { false };
			WallTools.refresh_items(result -> synced[0] = true);
			waitFor(() -> synced[0]);
			assertEquals("12@1 40@2 5@3", stored());
		} finally {
			// The restart reuses the old port because WebService read the address in
			// WallApp.MAIN_URL once, and later tests still use it.
			server = WallServer.start(port, folder);
		}
	}
}
