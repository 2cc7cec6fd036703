/*
 * Hosts the wallpaper layout, runs a sync of the wall list at startup and from the menu, and
 * counts launches in the default shared preferences. doSync turns on the action-bar progress
 * indicator and hands WallTools.refresh_items a callback that hides it again and lets WallFragment
 * pick an id if it has none. The "runs" counter and the "market" flag decide when pleaseRate may
 * be shown; accepting that dialog sets the flag and opens the store page.
 */
package com.elbetor.audir8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elbetor.audir8.utils.BackgroundTaskCallBack;
import com.elbetor.audir8.utils.WallTools;

public class WallpapersActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_wallpapers);		

		//check walls
		doSync();
		// Counts this launch: the stored value plus one, saved only after the check, so the first
		// launch stores 1 and a stored 2 makes this the third run.
		int runnumber = getRunNumber() + 1;
		
		boolean dorate = false;
		// Launches 3, 6, 9 and 12 are candidates, only while the store link has never been
		// followed, and dorate must also be true.
		if ((runnumber == 3 || runnumber == 6 || runnumber == 9 || runnumber == 12 ) && !isMarketClicked() && dorate) {
			runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					    pleaseRate();
					  }
					});
			
		}

		
		
		setRunNumber(runnumber);		
		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_wall, menu);
		return true;
	}


	/**
	 * May run while an earlier sync is still pending; each callback hides the indicator on its
	 * own.
	 */
	public void doSync(){
		setSupportProgressBarIndeterminateVisibility(true);
		WallTools.refresh_items(
				new BackgroundTaskCallBack() {			
			@Override
			public void run(Object results) {
				setSupportProgressBarIndeterminateVisibility(false);
				// The fragment exists only in layouts that contain wallFragment, and is gone once a
				// rotation has destroyed this activity. Otherwise the callback just hides the indicator.
				WallFragment fragment = (WallFragment) getSupportFragmentManager().findFragmentById(R.id.wallFragment);
				if (fragment != null) {
					fragment.checkId();
				}
			}
		}
		);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_sync:
			doSync();
			break;
		default:
			break;
		}
		// Handled or not, the item is still passed to the base class, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Not cancelable, so the user must pick OK or Cancel; only OK records the click and opens the
	 * store.
	 */
	public void pleaseRate() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.please_rate_header));
		builder.setMessage(getResources().getString(R.string.please_rate));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton(
				getResources().getString(android.R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {

						dialog.dismiss();

						// The flag is stored before the store is opened, so later launches skip
						// the prompt.
						marketCLicked();
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.elbetor.audir8"));
						startActivity(i);
					}
				});
		builder.setNegativeButton(
				getResources().getString(android.R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Returns 0 until setRunNumber has saved a value.
	 */
	public int getRunNumber() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		return sp.getInt("runs", 0);

	}
	
	public void setRunNumber(int num) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		// commit writes the preference synchronously before returning.
		edit.putInt("runs", num).commit();

	}

	public void marketCLicked() {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		// Once true, the flag is never cleared here, so the rating prompt stays suppressed.
		edit.putBoolean("market", true).commit();

	}

	public boolean isMarketClicked() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		return sp.getBoolean("market", false);

	}
	
}
