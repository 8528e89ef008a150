/*
 * Lets the user choose which launcher apps and quick actions appear in the control center, and in
 * what order. displayItems is the list shared with ReorderAdapter. rebuildDisplayItems refills it
 * in place with the enabled items, a null separator, then the available items, so the adapter's
 * reference stays valid. Launcher apps are gathered on a worker thread and quick actions are added
 * afterwards. Each toggle saves the enabled list again in its current order.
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
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.center.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.adapter.ReorderAdapter;
import com.privedex.datamodel.ControlItem;
import com.privedex.settings.QuickActions;
import com.privedex.touch.ItemClearListener;
import com.privedex.touch.SwipeCallback;
import com.privedex.util.InterstitialAdUtils;
import com.privedex.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ControlCenterSettingActivity extends Activity implements ItemClearListener {
	public RelativeLayout loadingContainer;
	public ReorderAdapter adapter;
	/**
	 * Items above the separator. toggleAppAt refuses to add beyond 8 or remove below 4.
	 */
	public ArrayList<ControlItem> enabledApps;
	private SmartApplication app;
	private ArrayList<ControlItem> displayItems = new ArrayList<>();
	private ItemTouchHelper touchHelper;

	public ArrayList<ControlItem> availableApps = new ArrayList<>();

	public int getEnabledCount() {
		return enabledApps.size();
	}

	/**
	 * Positions after the separator, which sits at index getEnabledCount(), enable an item; other
	 * positions disable one. With 5 enabled items the separator is at 5, so a tap at 6 enables the
	 * first available item.
	 */
	public void toggleAppAt(int pos) {
		ControlItem controlItem = displayItems.get(pos);
		if (pos > getEnabledCount()) {
			// Hitting either limit returns silently without changing anything.
			if (enabledApps.size() >= 8) {
				return;
			}
			controlItem.setChecked(true);
			// A newly enabled item goes to the end of the enabled list, while a removed one is
			// re-sorted among the available items.
			enabledApps.add(controlItem);
			availableApps.remove(controlItem);
		} else {
			if (enabledApps.size() <= 4) {
				return;
			}
			controlItem.setChecked(false);
			availableApps.add(controlItem);
			enabledApps.remove(controlItem);
			Collections.sort(availableApps, new AppNameComparator());
		}
		rebuildDisplayItems();
		adapter.notifyDataSetChanged();
		// Saving runs after the rebuild, so the order read back from displayItems reflects the new
		// lists.
		saveEnabledApps();
	}

	@Override
	public void onItemClear(RecyclerView.ViewHolder viewHolder) {
		touchHelper.startDrag(viewHolder);
	}

	public void rebuildDisplayItems() {
		displayItems.clear();
		displayItems.addAll(enabledApps);
		// null marks the separator between enabled and available items
		displayItems.add(null);
		displayItems.addAll(availableApps);
	}

	public void saveEnabledApps() {
		// Recomputes the enabled list from displayItems so any drag reordering is what gets saved,
		// then asks the service to reload its data.
		enabledApps = collectEnabledApps();
		app.saveAppList(enabledApps);
		PermissionUtils.requestServiceDataUpdate(this);
	}

	/**
	 * Walks displayItems and marks each item before the null separator checked and returns it.
	 * Each item after the separator is marked unchecked.
	 */
	public ArrayList<ControlItem> collectEnabledApps() {
		ArrayList<ControlItem> list = new ArrayList<>();
		boolean separatorFound = false;
		for (ControlItem controlItem : displayItems) {
			if (controlItem == null) {
				separatorFound = true;
			} else if (!separatorFound) {
				controlItem.setChecked(true);
				list.add(controlItem);
			} else {
				controlItem.setChecked(false);
			}
		}
		return list;
	}

	/**
	 * Places items with id 2000, the id LoadInstalledAppsTask gives launcher apps, after all
	 * others. Each group is ordered by title with case-sensitive String.compareTo.
	 */
	class AppNameComparator implements Comparator<ControlItem> {
		public int compare(ControlItem first, ControlItem second) {
			if (first.getId() != 2000 && second.getId() == 2000) {
				return -1;
			}
			if (first.getId() == 2000 && second.getId() != 2000) {
				return 1;
			}
			return first.getTitle().compareTo(second.getTitle());
		}
	}

	@SuppressLint("StaticFieldLeak")
	class LoadInstalledAppsTask extends AsyncTask<Void, Void, Void> {
		public void onPreExecute() {
			super.onPreExecute();
		}

		public Void doInBackground(Void... params) {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			new ArrayList<>();
			Intent intent = new Intent("android.intent.action.MAIN", null);
			intent.addCategory("android.intent.category.LAUNCHER");
			// Queries launcher activities and adds each one not already enabled, compared by
			// ControlItem equality, to availableApps from the worker thread.
			for (ResolveInfo info : getApplicationContext().getPackageManager().queryIntentActivities(intent, 0)) {
				ControlItem controlItem = new ControlItem();
				controlItem.setId(2000);
				controlItem.setTitle(info.loadLabel(packageManager).toString());
				controlItem.setIcon(info.loadIcon(packageManager));
				// The package and activity class name identify what the entry launches.
				controlItem.setPayload(info.activityInfo.packageName);
				controlItem.setSubtitle(info.activityInfo.name);
				controlItem.setChecked(false);
				if (!enabledApps.contains(controlItem)) {
					availableApps.add(controlItem);
					publishProgress(new Void[0]);
				}
			}
			return null;
		}


		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Quick actions are added on the main thread after the apps, then the combined list is
			// sorted and displayed.
			for (ControlItem action : QuickActions.getActions()) {
				if (!enabledApps.contains(action)) {
					availableApps.add(action);
				}
			}
			Collections.sort(availableApps, new AppNameComparator());
			rebuildDisplayItems();
			adapter.notifyDataSetChanged();
			ControlCenterSettingActivity.this.loadingContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_cc_setting);
		InterstitialAdUtils.showInterstitial();
		loadingContainer = findViewById(R.id.loading_container);
		app = (SmartApplication) getApplicationContext();
		// Called before getAppList so that the stored selection is what gets read.
		app.loadAppList();
		enabledApps = app.getAppList();
		// The adapter shares displayItems, which stays empty until LoadInstalledAppsTask finishes.
		adapter = new ReorderAdapter(this, this, displayItems);
		RecyclerView recyclerView = findViewById(R.id.cc_setting_recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		touchHelper = new ItemTouchHelper(new SwipeCallback(adapter));
		touchHelper.attachToRecyclerView(recyclerView);
		new LoadInstalledAppsTask().execute(new Void[0]);
	}
}
