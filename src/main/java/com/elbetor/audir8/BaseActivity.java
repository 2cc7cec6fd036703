/*
 * Shared base for the app's activities: after the Sherlock activity's own setup it requests the
 * indeterminate progress feature before subclasses add content.
 */
package com.elbetor.audir8;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

public class BaseActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}
}
