/*
 * Lets the user switch the charging lock screen on or off through a single checkbox row. The
 * current value is read from PreferenceStore under "is_lock_screen", defaulting to true when
 * absent, before the views are built, because initViews uses it to set the checkbox and the label
 * state. Each toggle writes the new value both to that store and through
 * AppPreferences.setLockScreen; ScreenOnOffReceiver checks AppPreferences.isLockScreen before it
 * launches the lock screen.
 */
package com.privedex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.animation.ActivityTransitions;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.PreferenceStore;

public class SettingLockScreenActivity extends Activity {
    public PreferenceStore settings;
    private TextView tvFirst;
    private TextView tvSecond;
    private boolean lockEnabled;

    public CheckBox checkBox;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.applyExitTransition(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = PreferenceStore.getInstance(this);
        // Allows this screen to show above the keyguard, as the lock screen that opens it does.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_setting_lockscreen);
        // Must run before initViews, which reads lockEnabled.
        loadSetting();
        initViews();

    }

    private void loadSetting() {
        lockEnabled = settings.getBoolean("is_lock_screen", true);
    }

    public void initViews() {
        findViewById(R.id.activity_setting_lockscreen_bt_up).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_lockscreen_container).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_lockscreen_checkbox_container).setOnClickListener(clickListener);

        tvFirst = (TextView) findViewById(R.id.activity_setting_lockscreen_tv_first);
        tvSecond = (TextView) findViewById(R.id.activity_setting_lockscreen_tv_second);


        checkBox = (CheckBox) findViewById(R.id.activity_setting_lockscreen_checkbox);
        checkBox.setChecked(lockEnabled);
        setOptionsEnabled(lockEnabled);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_setting_lockscreen_bt_up:
                    finish();
                    // The exit transition is applied after finish, the same as in the back-press
                    // path.
                    ActivityTransitions.applyExitTransition(SettingLockScreenActivity.this);
                    break;
                case R.id.activity_setting_lockscreen_container:
                case R.id.activity_setting_lockscreen_checkbox_container:
                    // Tapping the row or the checkbox container flips the box. Both stores are
                    // then written from its new state so they stay in step, and the two labels are
                    // enabled or greyed to match.
                    checkBox.setChecked(!checkBox.isChecked());
                    settings.putBoolean("is_lock_screen", checkBox.isChecked());
                    AppPreferences.setLockScreen(SettingLockScreenActivity.this, checkBox.isChecked());
                    setOptionsEnabled(checkBox.isChecked());
                    break;
            }
        }
    };

    /**
     * Only changes the enabled state of the two text labels; the checkbox itself stays usable.
     */
    public void setOptionsEnabled(boolean enable) {
        tvFirst.setEnabled(enable);
        tvSecond.setEnabled(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
