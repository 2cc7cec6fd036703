package com.elbetor.audir8.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elbetor.audir8.WallApp;
import com.elbetor.audir8.db.WallsContentProvider;
import com.elbetor.audir8.db.WallsTable;
import com.elbetor.audir8.json.WebService;

import java.util.List;

// Syncs the local walls table with the server when the remote hash changes
class DownloadTask extends AsyncTask<String, Void, String> {
	// Progress Dialog
	private ProgressDialog dialog;

	// Callback
	BackgroundTaskCallBack _callback;

	public DownloadTask(BackgroundTaskCallBack callBack) {
		_callback = callBack;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {

		SharedPreferences settings = WallApp.getContext().getSharedPreferences(
				"WALLS_" + WallApp.CAT_ID, Context.MODE_PRIVATE);
		String old_hash = settings.getString("hash", "");
		String hash = WebService.getHash();

		Log.d("hash", hash);
		Log.d("old_hash", old_hash);

		// A failed fetch gives "": nothing is synced or saved, so the stored walls stay.
		if (hash.equals("")) {
			return null;
		}
		if (!old_hash.equals(hash)) {
			List<ContentValues> data = WebService.parseCategories();
			// A failed fetch gives null: the walls and the old hash stay, so the next sync retries.
			if (data == null) {
				return null;
			}
			String notin = "";
			String[] ids = new String[data.size()];
			int i = 0;
			for (ContentValues wall : data) {
				WallApp.getContext()
						.getContentResolver()
						.insert(WallsContentProvider.CONTENT_URI, wall);

				ids[i++] = wall.getAsString(WallsTable.COLUMN_ID);
				notin = notin + "?, ";
			}
			// The trailing " 0" closes the list after the last "?, ", e.g. two walls give "?, ?,
			// 0" with one placeholder per entry in ids. With no walls it is just "( 0)", so every
			// row except id 0 is deleted.
			notin = notin + " 0";
			// Remove walls no longer present on the server
			WallApp.getContext()
					.getContentResolver()
					.delete(WallsContentProvider.CONTENT_URI,
							WallsTable.COLUMN_ID + " NOT IN (" + notin + ")",
							ids);
		}

		// The hash is saved even when unchanged.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("hash", hash);
		editor.commit();

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// result is always null here.
		_callback.run(result);

	}

}
