/*
 * Shows one image row for each cursor row, loading the image for that row's _id at a width derived
 * from the screen size. newView inflates the row layout, fills it from the adapter's own cursor
 * and animates the image's parent view. bindView refills a reused row from the cursor it is given.
 * Both paths go through fillData, which passes the URL and the ImageView to the adapter's
 * ImageLoader.
 */
package com.elbetor.audir8.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elbetor.audir8.R;
import com.elbetor.audir8.cache.ImageLoader;
import com.elbetor.audir8.db.WallsTable;
import com.elbetor.audir8.json.WebService;
import com.elbetor.audir8.utils.WallTools;

public class AdapterWallsList extends CursorAdapter {

	private Context context;
	public ImageLoader imageLoader;

	Animation rowAnimation;

	public AdapterWallsList(Context context, Cursor cursor) {
		// The true flag makes CursorAdapter requery on its own when the cursor's content changes.
		super(context, cursor, true);
		this.context = context;
		this.imageLoader = new ImageLoader(context);
		this.rowAnimation = AnimationUtils
				.loadAnimation(context, R.anim.row_anim);

	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		Cursor mcursor = getCursor();
		LayoutInflater vi = LayoutInflater.from(context);
		View v = vi.inflate(R.layout.row_listitem, parent, false);
		v = fillData(v, mcursor);
		
		View LL = (View) v.findViewById(R.id.imgWall).getParent();
		// One Animation instance is shared by the rows and replayed on each newly inflated row, on
		// the image's parent view.
		LL.startAnimation(rowAnimation);
		rowAnimation.start();
		
		
		return v;
	}

	public View fillData(View v, Cursor mcursor) {
		ImageView imageView = (ImageView) v.findViewById(R.id.imgWall);
		// The width comes from smallestSize, for example 690 on a 720x1280 screen.
		imageLoader.DisplayImage(
				WebService.getImageUrlW(
						mcursor.getString(mcursor
								.getColumnIndex(WallsTable.COLUMN_ID)),
						WallTools.smallestSize()), imageView);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		fillData(view, cursor);

	}

}
