/*
 * Shows one wallpaper, chosen by wallid, as a preview sized to the fragment's width. The button
 * sets it as the device wallpaper, and tapping the image saves a full copy to external storage
 * after the user confirms. The id comes from the activity's intent extras or from the first row of
 * the walls content provider, and setId and checkId let the host change it. fillImg records
 * big_size, the longer screen side, which both download paths request from the web service. Each
 * download shows pdialog, fetches and decodes a bitmap on a background thread, then dismisses
 * pdialog on the UI thread in each handled outcome.
 */
package com.elbetor.audir8;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elbetor.audir8.cache.ImageLoader;
import com.elbetor.audir8.db.WallsContentProvider;
import com.elbetor.audir8.db.WallsTable;
import com.elbetor.audir8.json.WebService;
import com.elbetor.audir8.utils.WallTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WallFragment extends Fragment {
	/**
	 * Zero means no wallpaper is chosen yet: fillImg then does nothing, and checkId looks one up.
	 */
	public int wallid = 0;
	ImageView img;
	Button setBtn;
	private ProgressDialog pdialog;
	
	/**
	 * Longer side of the display in pixels, set by fillImg and sent as the requested size of both
	 * downloads; it stays 0 until fillImg has run with a nonzero id.
	 */
	int big_size;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By onActivityCreated the fragment's layout is already inflated and attached, so the
		// activity's hierarchy contains these views.
		img = (ImageView) getActivity().findViewById(R.id.wallimg);
		setBtn = (Button) getActivity().findViewById(R.id.setbtn);

		// With no extras the first wall in the provider is used; with extras, getInt yields 0 when
		// "wallid" is absent, so the preview stays empty until checkId runs.
		Bundle b = getActivity().getIntent().getExtras();
		if (b == null) {
			getFirstwall();
		} else {
			wallid = b.getInt("wallid");
		}
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgClick();
			}
		});

		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnClicked();
			}
		});
		// Called last so the id and both listeners are in place before the first load.
		fillImg();
	}

	/**
	 * Lets the host switch to another wallpaper and reloads the preview at once.
	 */
	public void setId(int id) {
		wallid = id;
		fillImg();
	}

	/**
	 * Meant for use after a sync: the provider may have been empty when the fragment first queried
	 * it, so a lookup is retried only while no id is set.
	 */
	public void checkId() {
		if (wallid == 0) {
			getFirstwall();
			fillImg();
		}
	}

	/**
	 * Queries only the _ID column, sorted by the position column, and takes the first row; an
	 * empty result leaves wallid unchanged.
	 */
	public void getFirstwall() {
		String[] projection = { BaseColumns._ID };

		Cursor c = getActivity()
				.getContentResolver()
				.query(WallsContentProvider.CONTENT_URI, projection, null, null,
						WallsTable.COLUMN_POSITION);
		if (c.getCount() > 0) {
			c.moveToFirst();
			wallid = c.getInt(0);
		}
		c.close();
	}

	private void btnClicked() {
		set_wallpaper();
	}

	/**
	 * Only the positive button starts download_full; the negative button has no listener and just
	 * closes the dialog.
	 */
	private void imgClick() {

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.q_title)
				.setMessage(R.string.q_text)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.q_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								download_full();
							}
						}).setNegativeButton(android.R.string.no, null).show();

	}

	/**
	 * Also refreshes big_size on each call, since the display size is read here.
	 */
	public void fillImg() {
		if (wallid != 0) {
			ImageLoader imageLoader = new ImageLoader(getActivity());
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point ssize = WallTools.getDisplaySize(display);
			
			// For example, a 720x1280 display gives big_size 1280 in either orientation.
			if(ssize.x < ssize.y){
				big_size = ssize.y;
			}else{
				big_size = ssize.x;
			}
			
			// Before layout the view's width is still 0, so WallTools.smallestSize() is the
			// fallback width.
			int wid = WallTools.smallestSize();
			if(getView().getWidth() > 0){
				wid = getView().getWidth();
			}
			
			
			// The preview is requested 10 px narrower than the view, e.g. a 480 px wide view asks
			// for 470.
			int size = wid - 10;
			imageLoader.DisplayImage(
					WebService.getImageUrlW("" + wallid,
							size),
					img);
			
			Animation imgAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.img_anim);		
			img.startAnimation(imgAnimation);
			imgAnimation.start();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// A download may end after a rotation or exit has destroyed the activity; its dialog goes now.
	@Override
	public void onDestroy() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_wall, container, false);
	}

	/**
	 * Network is checked first; the indeterminate dialog is kept in pdialog so the task's
	 * onPostExecute and onDestroy can dismiss it.
	 */
	public void set_wallpaper() {
		if (WallTools.isNetworkAvailable()) {
			pdialog = ProgressDialog
					.show(getActivity(),
							getResources().getString(R.string.loading),
							getResources().getString(R.string.please_wait),
							true);
			DownloadWallTask task = new DownloadWallTask();
			
			task.execute(WebService.getImageUrlH("" + wallid,
					big_size));
		} else {
			Toast.makeText(getActivity(), getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same flow and the same image URL as set_wallpaper, but the result is saved to a file instead
	 * of set as wallpaper.
	 */
	public void download_full() {
		if (WallTools.isNetworkAvailable()) {
			pdialog = ProgressDialog
					.show(getActivity(),
							getResources().getString(R.string.loading), getResources()
									.getString(R.string.please_wait), true);
			DownloadFullTask task = new DownloadFullTask();

			task.execute(WebService.getImageUrlH("" + wallid,
					big_size));
		} else {
			Toast.makeText(getActivity(), getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();

		}
		
	}

	/**
	 * Downloads the image for wallid and writes it as a JPEG into a Wallpapers folder on external
	 * storage.
	 */
	private class DownloadFullTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// A null bitmap from decodeStream (undecodable data) and an IOException both end
				// as null, which onPostExecute reports as an internet error; the finally block
				// closes the stream even if decoding throws.
				URL aURL = new URL(params[0]);
				URLConnection conn = aURL.openConnection();
				// Lets the connection use a response cache if one is installed.
				conn.setUseCaches(true);

				InputStream in = (InputStream) conn.getContent();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// download or decoding failed
			if (result == null) {
				pdialog.dismiss();
				Toast.makeText(WallApp.getContext(), R.string.internet_error,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Saving needs external storage mounted; otherwise the user is told the file was not
			// stored.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					// Target is <external storage>/Wallpapers/<wallid>.jpg, e.g. id 42 gives
					// Wallpapers/42.jpg; saving the same id again overwrites the file.
					String fname = "/Wallpapers/";
					String file_path = Environment.getExternalStorageDirectory()
							.toString() + fname;
					File dir = new File(file_path);
					// The mkdirs result is not checked; if the folder cannot be made,
					// FileOutputStream throws FileNotFoundException, which the IOException handler
					// below catches.
					dir.mkdirs();
					File file = new File(
							file_path, wallid + ".jpg");
					OutputStream fOut = new FileOutputStream(file);

					// The decoded bitmap is re-encoded as JPEG at quality 85 whatever format the
					// server sent.
					result.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

					fOut.flush();
					fOut.close();
					// Adds the saved image to the MediaStore images collection, with the file name
					// as both title and description; its FileNotFoundException also lands in the
					// catch below.
					MediaStore.Images.Media.insertImage(WallApp.ContentResolver(),
							file.getAbsolutePath(), file.getName(), file.getName());

				} catch (IOException e) {
					e.printStackTrace();
					pdialog.dismiss();
					Toast.makeText(WallApp.getContext(), R.string.stored_no,
							Toast.LENGTH_SHORT).show();
					return;
				}
				pdialog.dismiss();
				// The message shows the path relative to the storage root.
				Toast.makeText(
						WallApp.getContext(),
						WallApp.getContext().getString(R.string.stored_to) + " "
								+ "/Wallpapers/" + wallid + ".jpg",
						Toast.LENGTH_LONG).show();

			} else {
				pdialog.dismiss();
				Toast.makeText(WallApp.getContext(), R.string.stored_no,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Downloads the same image as DownloadFullTask and installs it as the system wallpaper.
	 */
	private class DownloadWallTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				URL aURL = new URL(params[0]);
				URLConnection conn = aURL.openConnection();
				conn.setUseCaches(true);

				InputStream in = (InputStream) conn.getContent();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// download or decoding failed
			if (result == null) {
				pdialog.dismiss();
				Toast.makeText(WallApp.getContext(), R.string.internet_error,
						Toast.LENGTH_SHORT).show();
				return;
			}

			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(WallApp.getContext());
			try {

				// The bitmap's own size is suggested first, then the manager's desired minimums
				// are read back; padding happens only when both minimums are larger than the
				// bitmap.
				myWallpaperManager.suggestDesiredDimensions(result.getWidth(),
						result.getHeight());
				if (myWallpaperManager.getDesiredMinimumWidth() > result
						.getWidth()
						&& myWallpaperManager.getDesiredMinimumHeight() > result
								.getHeight()) {

					// Padding centres the image: desired 1440x1400 with a 720x1280 bitmap gives
					// xPadding 360 and yPadding 60.
					int xPadding = Math.max(0, myWallpaperManager.getDesiredMinimumWidth() - result.getWidth()) / 2;
		            int yPadding = Math.max(0, myWallpaperManager.getDesiredMinimumHeight() - result.getHeight()) / 2;
		            // A new ARGB_8888 bitmap of exactly the desired size; its area outside the
		            // copied image stays at the pixel values createBitmap starts with.
		            Bitmap paddedWallpaper = Bitmap.createBitmap(myWallpaperManager.getDesiredMinimumWidth(), myWallpaperManager.getDesiredMinimumHeight(), Bitmap.Config.ARGB_8888);
		            // Pixels are copied row by row with a stride equal to the source width, so the
		            // whole source lands unscaled at the padding offset.
		            int[] pixels = new int[result.getWidth() * result.getHeight()];
		            result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
		            paddedWallpaper.setPixels(pixels, 0, result.getWidth(),xPadding, yPadding, result.getWidth(), result.getHeight());
		            myWallpaperManager.setBitmap(paddedWallpaper);
					
				} else {
					// When either dimension already reaches the desired minimum, the bitmap is set
					// unchanged.
					myWallpaperManager.setBitmap(result);
				}

			} catch (IOException e) {
				e.printStackTrace();
				// The wallpaper was not set, so no done message.
				pdialog.dismiss();
				return;
			}

			pdialog.dismiss();
			Toast.makeText(
					WallApp.getContext(), 
					R.string.done, 
					Toast.LENGTH_SHORT)
			.show();

		}
	}

}
