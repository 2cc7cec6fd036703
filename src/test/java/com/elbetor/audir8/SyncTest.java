package com.elbetor.audir8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.elbetor.audir8.db.WallsContentProvider;
import com.elbetor.audir8.db.WallsTable;
import com.elbetor.audir8.json.WebService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestBase {

	/** The stored walls as "ID@position", by position. */
	static String stored() {
		Cursor c = WallApp.ContentResolver().query(WallsContentProvider.CONTENT_URI, null, null,
				null, WallsTable.COLUMN_POSITION);
		StringBuilder walls = new StringBuilder();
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
		waitFor(() -> stored().equals("12@1 5@2") && list(activity).getCount() == 2);
	}

	@Test
	public void offlineSyncShowsInternetErrorAndKeepsWalls() throws Exception {
		WallpapersActivity activity = launch();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.menu_sync);
		assertEquals(activity.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
		assertEquals("12@1 40@2 5@3", stored());
	}

	@Test
	public void unreachableServerGivesEmptyHashAndNoWalls() throws Exception {
		int port = server.getAddress().getPort();
		server.stop(0);
		try {
			assertEquals("", WebService.getHash());
			assertTrue(WebService.parseCategories().isEmpty());
		} finally {
			server = WallServer.start(port, folder);
		}
	}
}
