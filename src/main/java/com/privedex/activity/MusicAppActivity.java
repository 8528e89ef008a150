/*
 * Lists each receiver of media button broadcasts, sorted by label, and saves the one the user taps
 * as the music app. LoadMusicAppsTask gathers receivers into allReceivers on a worker thread. On
 * the main thread it then copies them in order into musicApps, the adapter's list, and highlights
 * the row whose package matches the saved preference. Tapping a row stores its label, package and
 * receiver class, then closes the activity.
 */
package com.privedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.adapter.ActionArrayAdapter;
import com.privedex.datamodel.ParcelableItem;
import com.privedex.settings.AppPreferences;
import com.privedex.util.InterstitialAdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MusicAppActivity extends Activity {
	public RelativeLayout loadingContainer;
	public ActionArrayAdapter adapter;
	/**
	 * Backing list of the adapter. It is filled only in onPostExecute, so its indices match the
	 * highlighted position.
	 */
	public ArrayList<ParcelableItem> musicApps = new ArrayList<>();
	public ArrayList<ParcelableItem> allReceivers = new ArrayList<>();
	/**
	 * Package from an earlier choice. It is assigned just after the task starts, but that still
	 * precedes onPostExecute, which cannot run on the main thread until onCreate returns.
	 */
	public String savedPackage;

	class MusicAppNameComparator implements Comparator<ParcelableItem> {
		public int compare(ParcelableItem first, ParcelableItem second) {
			// Case-sensitive comparison of labels.
			return first.getTitle().compareTo(second.getTitle());
		}
	}

	@SuppressLint("StaticFieldLeak")
	class LoadMusicAppsTask extends AsyncTask<Void, Void, Void> {
		public void onPreExecute() {
			super.onPreExecute();
			// Cleared on the main thread before the worker fills it.
			allReceivers.clear();
		}

		public Void doInBackground(Void... params) {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			new ArrayList<>();
			// Apps that receive media button broadcasts are treated as music players
			for (ResolveInfo info : getApplicationContext().getPackageManager().queryBroadcastReceivers(new Intent("android.intent.action.MEDIA_BUTTON"), 0)) {
				// Creates one entry per receiver component, so an app with several receivers
				// appears once for each.
				ParcelableItem parcelableItem = new ParcelableItem();
				parcelableItem.setTitle(info.loadLabel(packageManager).toString());
				parcelableItem.setIcon(info.loadIcon(packageManager));
				// The summary holds the package name and the key holds the receiver class, both of
				// which the click handler saves.
				parcelableItem.setSummary(info.activityInfo.packageName);
				parcelableItem.setKey(info.activityInfo.name);
				allReceivers.add(parcelableItem);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			Collections.sort(allReceivers, new MusicAppNameComparator());
			for (int i = 0; i < allReceivers.size(); i++) {
				ParcelableItem parcelableItem = allReceivers.get(i);
				musicApps.add(parcelableItem);
				if (savedPackage.equals(parcelableItem.getSummary())) {
					// The index i matches in both lists because musicApps is filled from empty in
					// the same sorted order.
					adapter.setSelectedPosition(i);
				}
			}
			adapter.notifyDataSetChanged();
			loadingContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_music_app);
		InterstitialAdUtils.showInterstitial();
		SmartApplication smartApplication = (SmartApplication) getApplicationContext();
		smartApplication.loadAppList();
		loadingContainer = findViewById(R.id.loading_container);
		((TextView) findViewById(R.id.tv_app_title)).setText(R.string.choose_music);
		ListView listView = findViewById(R.id.app_app_gv_icon);
		adapter = new ActionArrayAdapter(this, R.layout.custom_music_app_layout, musicApps);
		listView.setAdapter(adapter);
		new LoadMusicAppsTask().execute(new Void[0]);
		savedPackage = AppPreferences.getInstance(this).getString("music_app_package", "");
		// Saves the tapped row's name, package and receiver class, then finishes without returning
		// a result to the caller.
		listView.setOnItemClickListener((parent, view, position, id) -> {
            AppPreferences.getInstance(MusicAppActivity.this).putString("music_app_name", musicApps.get(position).getTitle());
            AppPreferences.getInstance(MusicAppActivity.this).putString("music_app_package", musicApps.get(position).getSummary());
            AppPreferences.getInstance(MusicAppActivity.this).putString("music_app_activity", musicApps.get(position).getKey());
            finish();
        });
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
