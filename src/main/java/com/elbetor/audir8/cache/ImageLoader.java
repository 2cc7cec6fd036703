package com.elbetor.audir8.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images off the UI thread, keeping each URL's file in the cache folder.
 */
public class ImageLoader {
	private File cacheDir;
	// The URL each view last asked for; touched on the UI thread only.
	private Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new FileInputStream(getFile(url));
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A recycled row may want another URL by now.
				if (result != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private File getFile(String url) throws IOException {
		File file = new File(cacheDir, URLEncoder.encode(url, "UTF-8"));
		if (!file.exists()) {
			InputStream in = new URL(url).openStream();
			// Written beside it first, so a failed download leaves no file under the URL's name.
			File tmp = File.createTempFile("img", null, cacheDir);
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				tmp.renameTo(file);
			} finally {
				in.close();
				out.close();
				tmp.delete();
			}
		}
		return file;
	}
}
