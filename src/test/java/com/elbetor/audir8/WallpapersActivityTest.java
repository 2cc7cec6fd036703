/*
 * Checks the start-up layout, the progress window feature requested in BaseActivity, the three
 * synced rows, and a run counter kept in the default shared preferences. It then checks the rate
 * dialog: the negative button leaves the market flag unset and starts nothing. The positive button
 * sets the flag and opens the store page for this package.
 */
package com.elbetor.audir8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpapersActivityTest extends ServerTestBase {

	@Test
	public void startShowsListBesidePaneAndCountsRuns() throws Exception {
		WallpapersActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.wallFragment));
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_INDETERMINATE_PROGRESS));
		assertEquals(3, list(activity).getCount());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(1, prefs.getInt("runs", 0));
		// A second launch in the same test shares the preferences, so runs goes from 1 to 2.
		launch();
		assertEquals(2, prefs.getInt("runs", 0));
	}

	@Test
	public void rateOkRecordsClickAndOpensStoreWhileCancelRecordsNothing() throws Exception {
		WallpapersActivity activity = launch();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		activity.pleaseRate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks reach their listeners through the main looper, so it is idled
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("market", false));
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.pleaseRate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("market", false));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.elbetor.audir8", store.getDataString());
	}
}
