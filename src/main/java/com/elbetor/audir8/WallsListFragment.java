/*
 * Shows the stored walls ordered by the position column, using a cursor queried once the host
 * activity exists, and passes the ID of a clicked row to the wall fragment in the same layout.
 */
package com.elbetor.audir8;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.elbetor.audir8.adapters.AdapterWallsList;
import com.elbetor.audir8.db.WallsContentProvider;
import com.elbetor.audir8.db.WallsTable;

public class WallsListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Cursor cursor = getActivity().getContentResolver().query(
				WallsContentProvider.CONTENT_URI, null, null, null,
				WallsTable.COLUMN_POSITION);
		setListAdapter(new AdapterWallsList(getActivity(), cursor));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((WallFragment) getFragmentManager().findFragmentById(R.id.wallFragment))
				.setId((int) id);
	}
}
