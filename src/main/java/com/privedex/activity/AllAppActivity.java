/*
 * Screen for choosing an installed app for one slot of the app-wide control list. It reloads the
 * shared list from SmartApplication, reads which slot to change and a title from the intent, and
 * loads launchable apps on an io thread. When loading ends it shows them in a three-column grid
 * and hides the loading overlay. Picking an app writes its values into that slot, saves the whole
 * list, asks for a service data update and closes the screen. Subscriptions are gathered so they
 * can be disposed in onDestroy.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.center.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.adapter.AppAdapter;
import com.privedex.datamodel.ControlItem;
import com.privedex.datamodel.ParcelableItem;
import com.privedex.util.InterstitialAdUtils;
import com.privedex.util.PermissionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends Activity implements AppAdapter.OnItemClickListener {

    public SmartApplication app;

    public RelativeLayout loadingContainer;

    public AppAdapter adapter;

    /**
     * After onCreate this is the application's own list object, so edits here change the shared
     * items directly.
     */
    public ArrayList<ControlItem> appList = new ArrayList<>();

    /**
     * Read from the "index_click" extra, which defaults to -1 if it is absent; onItemClick uses it
     * as a position in appList, so the caller must pass a valid index.
     */
    private int clickIndex;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs off the main thread. It lists every activity that handles MAIN with the LAUNCHER
     * category, so an app with several launcher entries appears more than once.
     */
    private ArrayList<ParcelableItem> loadLaunchableApps() {
        ArrayList<ParcelableItem> result = new ArrayList<>();
        PackageManager manager = getApplicationContext().getPackageManager();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = getApplicationContext().getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            result.add(new ParcelableItem(ri.activityInfo.name, ri.loadIcon(manager), ri.loadLabel(manager).toString(), ri.activityInfo.packageName));
        }
        return result;
    }

    @Override
    public void onItemClick(ParcelableItem value) {
        // The chosen item's summary becomes the slot's payload and its key becomes the subtitle,
        // the two values that saveAppList persists.
        appList.get(clickIndex).setPayload(value.getSummary());
        appList.get(clickIndex).setSubtitle(value.getKey());

        // Saved before finish so the next loadAppList sees the choice.
        app.saveAppList(appList);

        PermissionUtils.requestServiceDataUpdate(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_app);

        InterstitialAdUtils.showInterstitial();

        app = (SmartApplication) getApplicationContext();
        // Loading first rebuilds the shared list from storage, so clickIndex refers to the stored
        // order.
        app.loadAppList();
        appList = app.getAppList();

        loadingContainer = findViewById(R.id.loading_container);

        final String ACTION_TITLE =  getIntent().getStringExtra("all_app_title");
        clickIndex = getIntent().getIntExtra("index_click", -1);

        if (ACTION_TITLE != null) {
            TextView tvTitle = findViewById(R.id.tv_app_title);
            tvTitle.setText("Choose " + ACTION_TITLE + " app");
        }

        adapter = new AppAdapter(this);
        final RecyclerView view = findViewById(R.id.app_app_gv_icon);
        view.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);

        // The query runs on an io thread and the result is delivered on the main thread, where the
        // adapter and views can be touched.
        Observable.fromCallable(this::loadLaunchableApps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<ParcelableItem>>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull ArrayList<ParcelableItem> result) {
                adapter.submitList(result);
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending load so onNext can't touch views after the activity is destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
