/*
 * Displays a lock-screen page above the keyguard with the clock, the date, live battery level,
 * temperature and voltage, and shimmer effects that mark the charging stage. A two-page ViewPager
 * holds a blank view at page 0 and the lock view at page 1; it opens on page 1, and selecting page
 * 0 finishes the activity. A ScreenStatusReceiver, created during initViews, is registered at the
 * end of onCreate for battery and time broadcasts and pushes each update into the views, and
 * onDestroy unregisters it. lockscreenView must be inflated before initViews and initShimmers look
 * up its children.
 */
package com.privedex.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.center.controlcenter.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.privedex.view.textview.TvRobotoMedium;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockScreenActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance. BroadcastCall clears it on the first broadcast it
     * receives, and nothing in this class sets it back.
     */
    public static boolean isFirstShow = true;

    /**
     * Stays null until initViews calls initReceiver, so the registration in onCreate must come
     * after initViews.
     */
    ScreenStatusReceiver receiver;
    public TextView batteryText;
    public TextView tempText;
    public TextView voltageText;
    private ShimmerFrameLayout shimmer1, shimmer2, shimmer3;
    public View lockscreenView;
    private TextView timeText;
    private TvRobotoMedium dateText;
    public View blankView;
    public ViewPager viewPager;

    private TextView state1, state2, state3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(this);


        // Lets this window show on top of the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lockscreen);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The pager only asks the adapter for pages during its first layout, which comes after
        // onCreate returns, so blankView and lockscreenView can still be inflated a few lines
        // below.
        viewPager.setAdapter(new LockScreenPagerAdapter(this));
        // Posted so the switch to page 1 runs after onCreate finishes. It jumps without animation,
        // so the lock view appears first and the blank page sits before it.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1,false);
            }
        });
        blankView = mInflater.inflate(R.layout.none, null);
        // Inflated without a parent because the pager adds it in instantiateItem. Its child views
        // are therefore looked up from this view, not from the activity layout.
        lockscreenView = mInflater.inflate(R.layout.fragment_lockscreen, null);

        initViews();
        initShimmers();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to the blank page dismisses the lock screen.
                if (position == 0) {
                    closeActivity();
                }
            }
        });

        updateDateTime();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        // Battery-changed is a sticky broadcast, so registering delivers the current battery state
        // at once and the battery views fill in without waiting for a change. The time tick then
        // refreshes the clock each minute.
        registerReceiver(receiver, filter);
    }

    /**
     * Two fixed pages backed by the activity's own views. instantiateItem returns the same view it
     * adds, which is what the identity check in isViewFromObject relies on.
     */
    public class LockScreenPagerAdapter extends PagerAdapter {
        public LockScreenPagerAdapter(Activity mainActivity) {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == blankView) {
                return 0;
            }
            if (object == lockscreenView) {
                return 1;
            }

            return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(position == 0 ? blankView : lockscreenView);

            switch (position) {
                case 0:
                    return blankView;
                case 1:
                default:
                    return lockscreenView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Uses full opacity while charging or full and 0.7 otherwise, applied to all three stage
     * labels.
     */
    private void setStateAlpha(boolean full) {
        float alpha;
        if (full) alpha = 1;
        else alpha = 0.7f;
        state1.setAlpha(alpha);
        state2.setAlpha(alpha);
        state3.setAlpha(alpha);
    }

    private void initViews() {
        dateText = (TvRobotoMedium) lockscreenView.findViewById(R.id.fragment_lockscreen_tvDate);
        timeText = (TextView) lockscreenView.findViewById(R.id.fragment_lockscreen_tvTime);
        batteryText = (TextView) lockscreenView.findViewById(R.id.fragment_lockscreen_tvBattery);
        tempText = (TextView) lockscreenView.findViewById(R.id.tvTemp);
        voltageText = (TextView) lockscreenView.findViewById(R.id.tvVol);


        View btSetting = lockscreenView.findViewById(R.id.fragment_lockscreen_bt_setting_container);
        btSetting.setOnClickListener(this);

        initReceiver();

        LinearLayout adContainer = (LinearLayout) lockscreenView.findViewById(R.id.native_ads_container);
        // The listener removes itself on entry, so its body runs only once, after the first layout
        // gives the battery text its on-screen position.
        batteryText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                batteryText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] location = new int[2];
                batteryText.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
            }
        });
    }

    /**
     * Starts the top-level shimmer for the life of the view, and keeps the three stage shimmers
     * and their labels in fields for updateShimmer and setStateAlpha.
     */
    private void initShimmers() {
        ((ShimmerFrameLayout) lockscreenView.findViewById(R.id.shimmer_view_container)).startShimmer();
        shimmer1 = (ShimmerFrameLayout) lockscreenView.findViewById(R.id.shimmer_view_container_1);
        shimmer2 = (ShimmerFrameLayout) lockscreenView.findViewById(R.id.shimmer_view_container_2);
        shimmer3 = (ShimmerFrameLayout) lockscreenView.findViewById(R.id.shimmer_view_container_3);

        state1 = (TextView) lockscreenView.findViewById(R.id.tv_state_1);
        state2 = (TextView) lockscreenView.findViewById(R.id.tv_state_2);
        state3 = (TextView) lockscreenView.findViewById(R.id.tv_state_3);
    }

    /**
     * Picks the stage shimmer from the battery status and level, and needs initShimmers to have
     * run first. While charging, a level below 80 animates shimmer1, 80 to 94 animates shimmer2,
     * and 95 or more animates shimmer3, returning early so the final stop does not cancel it. Full
     * or any other status stops all three, and only statuses other than charging and full dim the
     * labels. For example, charging at 87 starts shimmer2, stops shimmer1 and falls through to
     * stop shimmer3.
     */
    public void updateShimmer(int level, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setStateAlpha(true);
            if (level < 80) {
                shimmer1.startShimmer();
                shimmer2.stopShimmer();
            } else {
                if (level < 95) {
                    shimmer1.stopShimmer();
                    shimmer2.startShimmer();
                } else {
                    shimmer1.stopShimmer();
                    shimmer2.stopShimmer();
                    shimmer3.startShimmer();
                    return;
                }
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            setStateAlpha(true);
            shimmer1.stopShimmer();
            shimmer2.stopShimmer();
        } else {
            setStateAlpha(false);
            shimmer1.stopShimmer();
            shimmer2.stopShimmer();
        }
        shimmer3.stopShimmer();
    }

    public void initReceiver() {
        receiver = new ScreenStatusReceiver();
    }

    public void updateDateTime() {

        // "HH:mm" gives a 24-hour clock whatever the user's 12/24-hour setting. The date pattern
        // uses the default locale's names for the weekday and month.
        timeText.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        String datetime = new SimpleDateFormat("EEE, d MMMM").format(new Date());
        dateText.setText(datetime);
    }

    class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level;
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                batteryText.setText(level + "%");
                // Temperature arrives in tenths of a degree Celsius and integer division truncates
                // it, so 312 shows as 31°C.
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // Voltage arrives in millivolts, and 5000 is used when the extra is missing. 4185
                // becomes 4.19 after the two-decimal format, which uses the default locale's
                // decimal separator.
                float vol = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000.0f;
                tempText.setText(temp + "\u00b0C");
                voltageText.setText(String.format("%.2fV", vol));
                // A missing status reads as 0, which matches neither charging nor full, so the
                // labels dim and every shimmer stops.
                updateShimmer(level, intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
            } else if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // The time tick and time or time-zone changes all redraw both the clock and the
                // date.
                updateDateTime();
            }
        }
    }

    public void closeActivity() {
        finish();
    }


    /**
     * Clears the static isFirstShow flag the first time it receives a broadcast; later broadcasts
     * do nothing.
     */
    public class BroadcastCall extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isFirstShow){
                if (isFirstShow) {
                    isFirstShow = false;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Exceptions are swallowed, for example the IllegalArgumentException thrown when the
            // receiver is not registered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_lockscreen_bt_setting_container) {
            startActivity(new Intent(this, SettingLockScreenActivity.class));
        }
    }
}
