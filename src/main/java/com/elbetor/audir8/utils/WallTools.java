/*
 * Starts a wall sync when a network is reachable and sizes wall images to the screen.
 * refresh_items runs DownloadTask only when isNetworkAvailable reports an active network.
 * Otherwise it shows a short toast and the callback is never called. smallestSize takes the
 * shorter screen side minus 30 pixels, with a cap of 600.
 */
package com.elbetor.audir8.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.elbetor.audir8.R;
import com.elbetor.audir8.WallApp;

public class WallTools {

	public static void refresh_items(BackgroundTaskCallBack callBack) {
		if (isNetworkAvailable()) {
			DownloadTask task = new DownloadTask(callBack);
			task.execute("");// As you know this will call doInBackground()
		} else {
			Toast.makeText(
					WallApp.getContext(),
					WallApp.getContext().getResources()
							.getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) WallApp
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null;
	}

	@SuppressLint("NewApi")
	public static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	public static int smallestSize() {
		int tmp = 0;

		WindowManager wm = (WindowManager) WallApp.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point ssize = getDisplaySize(display);
		// For example, a 720x1280 screen uses the 720 side and gives 690, while a 1600x2560 screen
		// gives 1570, which the cap below cuts to 600.
		if (ssize.x < ssize.y)
			tmp = (ssize.x - 30);
		else
			tmp = (ssize.y - 30);

		if (tmp > 600)
			tmp = 600;

		return tmp;

	}

}
