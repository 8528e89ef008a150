/*
 * Runs the main settings screen for a floating control-center overlay that ControlCenterService
 * draws. Stored preferences are read into switches, checkboxes and seek bars; each change is
 * written back to AppPreferences and then refreshService resends the start intent so the running
 * service is told again. The service is started or stopped only while both the overlay and the
 * write-settings permissions are held, and returns from the system settings screens come back
 * through onActivityResult under overlayRequestCode. Purchase state from BillingUtils arrives
 * through an Rx subscription and drives isPremium, the title, the VIP row and ad visibility.
 * onCreate must assign mainSwitch, the position icons, vipContainer and uiHelper before any
 * listener, refreshService or updateTitle call, because those methods dereference these fields.
 */
package com.privedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;
import com.privedex.animation.ActivityTransitions;
import com.privedex.device.ScreenCapture;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.LanguageOptions;
import com.privedex.settings.PreferenceStore;
import com.privedex.dialog.AlertDialogHelper;
import com.privedex.dialog.DeactivateDialog;
import com.privedex.dialog.RateStarDialog;
import com.privedex.dialog.RateDialog;
import com.privedex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.privedex.service.ControlCenterService;
import com.privedex.util.InterstitialAdUtils;
import com.privedex.util.NativeAdLoader;
import com.privedex.util.PermissionUtils;
import com.privedex.util.BillingUtils;
import com.privedex.util.RewardedVideoUtils;
import com.privedex.util.WallpaperPermissionUtils;
import com.privedex.util.ToastUtil;
import com.privedex.util.DeviceUtil;
import com.privedex.view.colorpicker.ColorPickerDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * View fields are filled in onCreate and are not null-checked by the listeners and helper methods
 * that use them later.
 */
public class MainActivity extends Activity {

    public ViewGroup tutorContainer;
    /**
     * Static, so the value is shared by every instance in the process. It is first read from
     * "is_premium" in onCreate, then overwritten by each billing state. onPause and onResume read
     * it to decide whether to touch the rewarded video.
     */
    public static boolean isPremium;
    /**
     * Double-back-to-exit flag. onBackPressed sets it on the first press and a delayed task clears
     * it 2100 ms later.
     */
    public boolean backPressedOnce = false;
    boolean vibration;
    boolean hideInFullScreen;
    /**
     * Stored percentages read once in onCreate to restore the seek bars and labels. They are not
     * updated afterwards, because the seek bar listener writes the preferences directly.
     */
    int width, height, margin, color, opacity;
    /**
     * Holds 0 for bottom, 1 for left and 2 for right, matching the cases in setBarPosition.
     */
    int barPosition;
    public CardView colorPreviewCard;
    public TextView widthValueText, heightValueText, marginValueText, transparentValueText;
    public SwitchCompat mainSwitch, lockScreenSwitch, notificationSwitch;
    public CheckBox vibrationCheckBox, hideFullScreenCheckBox;
    private RelativeLayout vipContainer;
    private ImageView rightPosIcon;
    private ImageView leftPosIcon;
    private ImageView bottomPosIcon;
    /**
     * Created lazily the first time a settings return still lacks a permission, then reused so
     * that only one instance can be showing.
     */
    private DeactivateDialog permissionDialog;
    /**
     * Appended to the app name by updateTitle while the user is premium.
     */
    public static String titleSuffix = " PRO";
    /**
     * Shared by the overlay and the write-settings requests, so onActivityResult cannot tell which
     * screen returned and rechecks both permissions.
     */
    public static int overlayRequestCode = 1234;
    /**
     * True only on the launch where "lauch_time" was still unset or true. It lets the first back
     * press hide the tutorial overlay.
     */
    private boolean isLaunchTutorial;
    private BillingUtils premiumManager;
    private ActionSettingsPanel uiHelper;

    /**
     * Dispatches by view id. Each control stores its boolean under its own key, then calls
     * refreshService so a running service is started again with the new value. The lock-screen
     * case writes to two stores and does not refresh the service.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.main_vibration_cb:
                AppPreferences.getInstance(this).putBoolean("vibration", isChecked);
                refreshService();
                Log.e("TEST", "XXXXXXXXXX notifi service 6");
                break;
            case R.id.main_notification_switch_sw_onoff:
                AppPreferences.getInstance(this).putBoolean("is_notification", isChecked);
                refreshService();
                Log.e("TEST", "XXXXXXXXXX notifi service 5");
                break;

            case R.id.main_hide_fullscreen_cb:
                AppPreferences.getInstance(this).putBoolean("hide_in_full_screen", isChecked);
                refreshService();
                Log.e("TEST", "XXXXXXXXXX notifi service 7");
                break;

            case R.id.lockscreen_switch_sw_onoff:
                // setupLockScreenSwitch hides this row on a later launch while this stored flag is
                // true.
                PreferenceStore.getInstance(this).putBoolean("is_lock_screen", isChecked);
                AppPreferences.setLockScreen(this, isChecked);
                break;
        }
    };


    /**
     * The row containers only flip their control. The flip fires checkedChangeListener, which
     * persists the value, so the storage logic lives in one place.
     */
    private View.OnClickListener clickListener = view -> {
        if (view.getId() == R.id.main_vibration_container || view.getId() == R.id.main_vibration_cb_container) {
            vibrationCheckBox.setChecked(!vibrationCheckBox.isChecked());
        } else if (view.getId() == R.id.main_hide_fullscreen_container || view.getId() == R.id.main_hide_fullscreen_cb_container) {
            hideFullScreenCheckBox.setChecked(!hideFullScreenCheckBox.isChecked());
        } else if (view.getId() == R.id.main_notification_switch_container || view.getId() == R.id.main_notification_switch_sw_onoff_container) {
            notificationSwitch.setChecked(!notificationSwitch.isChecked());
        } else if (view.getId() == R.id.main_iv_rate_container || view.getId() == R.id.main_other_rate_container) {
            new RateStarDialog(this);
        } else if (view.getId() == R.id.main_language_container) {
            showLanguageDialog();
        } else if (view.getId() == R.id.card_view_big_ads) {
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (view.getId() == R.id.cc_music_setting_container) {
            startActivity(new Intent(this, MusicAppActivity.class));

        } else if (view.getId() == R.id.cc_screen_recording_setting_container) {
            // requestStoragePermission returns false when it has to ask. In that case the setup
            // screen is opened from onRequestPermissionsResult once the permission is granted.
            if (requestStoragePermission()) {
                startActivity(new Intent(this, ScreenRecordingSetupActivity.class));
            }
        } else if (view.getId() == R.id.main_color_setting_container) {
            openColorPicker();
        } else if (view.getId() == R.id.main_switch_sw_onoff_container || view.getId() == R.id.main_switch_container) {
            // The main switch has no checked-change listener, so all of its logic is here. It is
            // flipped first and then acted on: turning it on without both permissions reverts it
            // and opens the settings screens, and onActivityResult turns it on later if they are
            // granted.
            mainSwitch.setChecked(!mainSwitch.isChecked());
            Log.d("TEST", "ONCLICK " + mainSwitch.isChecked());
            if (mainSwitch.isChecked()) {
                if (hasOverlayPermission(this) && PermissionUtils.canWriteSettings(this)) {
                    startControlService();
                } else {
                    mainSwitch.setChecked(false);
                    requestOverlayPermissions();
                }


            } else {
                stopControlService();
            }
            // Stores the final switch state. When a permission is missing this is false, even
            // though the user tapped to enable.
            AppPreferences.getInstance(this).putBoolean("is_enable", mainSwitch.isChecked());
        } else if (view.getId() == R.id.main_other_vip_container) {
            // Non-VIP users get the rating/upgrade dialog; VIP users get only the thanks alert.
            if (!AppPreferences.isVip()) {
                new RateDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
            } else {
                showThanksDialog();
            }
        } else if (view.getId() == R.id.lockscreen_switch_container) {
            lockScreenSwitch.setChecked(!lockScreenSwitch.isChecked());
        } else if (view.getId() == R.id.main_other_share_container) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
        } else if (view.getId() == R.id.main_other_policy_container) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://sites.google.com/view/example-policy/home")));
        } else if (view.getId() == R.id.main_iv_more_container) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, "#Best touch app :D \nhttps://play.google.com/store/apps/details?id=" + this.getPackageName());
            share_intent.setType("text/plain");
            startActivity(Intent.createChooser(share_intent, "Share via"));
            ActivityTransitions.applyEnterTransition(this);
        } else if (view.getId() == R.id.cc_bg_setting_container) {
            showWallpaperDialog();
        } else if (view.getId() == R.id.cc_action_setting_container) {
            startActivity(new Intent(this, ControlCenterSettingActivity.class));
        } else if (view.getId() == R.id.cc_pos_left_container) {
            // Each position branch updates the indicator icon, stores the same code under
            // "bar_position" and refreshes the service. Left is 1, right is 2 and bottom is 0.
            setBarPosition(1);
            AppPreferences.getInstance(this).putInt("bar_position", 1);

            refreshService();
            Log.e("TEST", "XXXXXXXXXX notifi service 2");
        } else if (view.getId() == R.id.cc_pos_right_container) {
            setBarPosition(2);
            AppPreferences.getInstance(this).putInt("bar_position", 2);

            refreshService();
            Log.e("TEST", "XXXXXXXXXX notifi service 3");
        } else if (view.getId() == R.id.cc_pos_bottom_container) {
            setBarPosition(0);
            AppPreferences.getInstance(this).putInt("bar_position", 0);

            refreshService();
            Log.e("TEST", "XXXXXXXXXX notifi service 4");
        } else if (view.getId() == R.id.tutor_container) {
            // Only reachable on the first launch, since onCreate attaches this listener to the
            // tutorial overlay only then.
            tutorContainer.setVisibility(View.GONE);
        }
    };
    /**
     * Seek bar progress counts steps of 5 percent; for example, progress 7 is labelled and stored
     * as 35. While dragging only the label changes. Storage and the service refresh happen once on
     * release, so the service is not restarted for every step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.main_seekbar_width:
                    widthValueText.setText(progress * 5 + "%");
                    break;

                case R.id.main_seekbar_height:
                    heightValueText.setText(progress * 5 + "%");
                    break;

                case R.id.main_seekbar_margin:
                    marginValueText.setText(progress * 5 + "%");
                    break;

                case R.id.main_seekbar_transparent:
                    transparentValueText.setText(progress * 5 + "%");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.main_seekbar_width:
                    // Stored as progress × 5. onCreate divides by 5 to restore the bar, so a
                    // stored 25 becomes progress 5.
                    AppPreferences.getInstance(MainActivity.this).putInt("floatingview_width", seekBar.getProgress() * 5);
                    widthValueText.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 8");
                    break;

                case R.id.main_seekbar_height:
                    AppPreferences.getInstance(MainActivity.this).putInt("floatingview_height", seekBar.getProgress() * 5);
                    heightValueText.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 9");
                    break;

                case R.id.main_seekbar_margin:
                    AppPreferences.getInstance(MainActivity.this).putInt("floatingview_margin", seekBar.getProgress() * 5);
                    marginValueText.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 10");
                    break;

                case R.id.main_seekbar_transparent:
                    AppPreferences.getInstance(MainActivity.this).putInt("floatingview_opacity", seekBar.getProgress() * 5);
                    transparentValueText.setText(seekBar.getProgress() * 5 + "%");
                    refreshService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 11");
                    break;
            }
        }
    };
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Below API 23 the overlay permission is granted at install time, so the check is skipped and
     * true is returned. The lint suppression covers Settings.canDrawOverlays, which exists only
     * from API 23.
     */
    @SuppressLint("NewApi")
    public static boolean hasOverlayPermission(Context ctx) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        return Settings.canDrawOverlays(ctx);
    }


    /**
     * Hides all four ad containers. Called for VIP users in onCreate and from refreshPremiumState
     * when a subscribed state arrives.
     */
    private void hideAds() {
        ((FrameLayout) findViewById(R.id.adView_container)).setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.adView_container_2)).setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.native_big_ads)).setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.largeBannerAdView)).setVisibility(View.GONE);
    }

    private void setupLockScreenSwitch() {
        final RelativeLayout mLockScreenContainer = (RelativeLayout) findViewById(R.id.lockscreen_switch_container);
        lockScreenSwitch = (SwitchCompat) findViewById(R.id.lockscreen_switch_sw_onoff);
        // The default of true hides the row; it is shown only when the flag was stored as false.
        mLockScreenContainer.setVisibility(PreferenceStore.getInstance(this).getBoolean("is_lock_screen", true) ? View.GONE : View.VISIBLE);
        lockScreenSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }


    /**
     * Requests three native ads for non-VIP users. The loaded-ad callback maps slot 0, 1 and 2 to
     * their containers, and any other slot index is ignored.
     */
    private void loadNativeAds() {
        if (!AppPreferences.isVip()) {
            NativeAdLoader loader = new NativeAdLoader(3, null);
            loader.setOnAdLoadedListener(position -> {
                if (position == 0) {
                    loader.showAd(findViewById(R.id.adView_container), position);
                }
                if (position == 1) {
                    loader.showAd(findViewById(R.id.adView_container_2), position);
                }
                if (position == 2) {
                    loader.showAd(findViewById(R.id.native_big_ads), position);
                }
            });
            loader.loadAds(getString(R.string.admob_native_id));
        }
    }

    /**
     * Applies MULTIPLY color filters to the setting icons. It must run after
     * setupBarPositionViews, because the last three lines use the position icon fields that method
     * assigns.
     */
    private void applyIconTints() {
        ((ImageView) findViewById(R.id.main_switch_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_init_setting_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.lockscreen_switch_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_13), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_color_setting_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_4), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_width_setting_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_height_setting_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_5), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_transparent_setting_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_13), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.cc_action_setting_iv)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.cc_music_setting_iv)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.cc_bg_setting_iv)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_vibration_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_hide_fullscreen_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_4), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_other_vip_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_7), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_other_rate_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);


        ((ImageView) findViewById(R.id.main_other_share_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_9), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_other_policy_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_10), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_notification_switch_icon)).
                setColorFilter(getResources().getColor(R.color.color_setting_icon_15), PorterDuff.Mode.MULTIPLY);


        rightPosIcon.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.MULTIPLY);
        leftPosIcon.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.MULTIPLY);
        bottomPosIcon.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Every row container is routed to the single clickListener, which branches on view id. The
     * music row's listener is bound separately in onCreate.
     */
    private void bindClickListeners() {
        findViewById(R.id.cc_action_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_bg_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_iv_more_container).setOnClickListener(clickListener);
        findViewById(R.id.main_switch_container).setOnClickListener(clickListener);
        findViewById(R.id.main_switch_sw_onoff_container).setOnClickListener(clickListener);
        findViewById(R.id.main_notification_switch_container).setOnClickListener(clickListener);
        findViewById(R.id.main_notification_switch_sw_onoff_container).setOnClickListener(clickListener);
        findViewById(R.id.lockscreen_switch_container).setOnClickListener(clickListener);
        findViewById(R.id.main_init_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_color_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_more_detail_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_vip_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_rate_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_share_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_policy_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_pos_left_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_pos_right_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_pos_bottom_container).setOnClickListener(clickListener);
        findViewById(R.id.main_vibration_container).setOnClickListener(clickListener);
        findViewById(R.id.main_vibration_cb_container).setOnClickListener(clickListener);
        findViewById(R.id.main_hide_fullscreen_container).setOnClickListener(clickListener);
        findViewById(R.id.main_hide_fullscreen_cb_container).setOnClickListener(clickListener);
        findViewById(R.id.main_language_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_screen_recording_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_iv_rate_container).setOnClickListener(clickListener);
    }

    /**
     * Restores the stored bar position. With no stored value the default of 0 shows the bottom
     * indicator.
     */
    private void setupBarPositionViews() {
        leftPosIcon = (ImageView) findViewById(R.id.cc_pos_left_iv);
        rightPosIcon = (ImageView) findViewById(R.id.cc_pos_right_iv);
        bottomPosIcon = (ImageView) findViewById(R.id.cc_pos_bottom_iv);

        barPosition = AppPreferences.getInstance(this).getInt("bar_position", 0);
        setBarPosition(barPosition);

    }

    private void showThanksDialog() {
        AlertDialogHelper.showAlert(this,
                R.string.dialog_show_tittle_thanks,
                R.string.dialog_show_message_thanks,
                R.string.dialog_show_btn_ok);
    }

    /**
     * Shown when the user denies the storage permission.
     */
    private void showPermissionDeniedDialog() {
        // Choosing yes asks again through requestStoragePermission, which stops the service first
        // each time it asks.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_permission_denied_title)
                .setMessage(R.string.alert_permission_denied_message)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    // Request the permission again.
                    requestStoragePermission();
                })
                .setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
                    // Nothing to do
                }).setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .create().show();
    }

    /**
     * Each missing permission launches its own system settings screen, so both may be opened back
     * to back. Both use overlayRequestCode, so every return rechecks both permissions in
     * onActivityResult.
     */
    @SuppressLint("NewApi")
    public void requestOverlayPermissions() {
        // check if we already  have permission to draw over other apps
        if (!Settings.canDrawOverlays(this)) {
            String packageUri = "package:" + getPackageName();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(packageUri));
            startActivityForResult(intent, overlayRequestCode);
            ToastUtil.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
        }

        if (!PermissionUtils.canWriteSettings(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
            ToastUtil.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Overrides the locale in the shared resource configuration. With isRestart, SplashActivity is
     * launched and this activity finished so the whole UI is inflated again with the new strings.
     * Without a restart, the caller has to apply it before setContentView.
     */
    public void setLanguage(String lang, boolean isRestart) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        if (isRestart) {
            Intent myIntent = new Intent(this, SplashActivity.class);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * hideAd is the subscribed flag. A false value refreshes the title but leaves ads already
     * hidden or shown as they are.
     */
    public void refreshPremiumState(boolean hideAd) {
        updateTitle();
        if (hideAd) {
            hideAds();
        }
    }

    /**
     * All three indicators are hidden first, then only the one for the given code is shown. An
     * unknown code returns early and leaves all three hidden.
     */
    public void setBarPosition(int position) {
        leftPosIcon.setVisibility(View.GONE);
        rightPosIcon.setVisibility(View.GONE);
        bottomPosIcon.setVisibility(View.GONE);
        ImageView v;
        switch (position) {
            case 1:
                v = leftPosIcon;
                break;
            case 2:
                v = rightPosIcon;
                break;
            case 0:
                v = bottomPosIcon;
                break;
            default:
                return;
        }
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Only resends the start intent when both permissions are held and the main switch is on.
     * Otherwise the setting is only persisted and applies when the service is next started.
     * mainSwitch must already be assigned.
     */
    public void refreshService() {
        if (hasOverlayPermission(this) && PermissionUtils.canWriteSettings(this)) {

            if (mainSwitch.isChecked()) {
                Log.e("TEST", "XXXXXXXXXX notifi service");
                startControlService();
            }

        }

    }

    /**
     * Returns true at once when the permission is held. Otherwise it stops the service, asks with
     * request code 1000 and returns false; onRequestPermissionsResult then handles the answer and
     * brings the service back.
     */
    public boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            stopControlService();
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1000);
            return false;
        }
    }

    /**
     * The picker opens on the stored color, gray by default. A pick is stored, shown on the
     * preview card and pushed to the service in that order.
     */
    public void openColorPicker() {
        int color = AppPreferences.getInstance(this).getInt("color", LanguageOptions.ColorConstants.GRAY);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, color, selectedColor -> {
            AppPreferences.getInstance(MainActivity.this).putInt("color", selectedColor);
            colorPreviewCard.setCardBackgroundColor(selectedColor);
            refreshService();
        });
        colorPickerDialog.show();
    }

    /**
     * Language keys and display names come from the same map and are matched by index in the
     * dialog. An empty or unknown stored key makes indexOf return -1, so no item is preselected.
     */
    public void showLanguageDialog() {
        String selectedLang = PreferenceStore.getInstance(this).getString("language_key", "");
        final ArrayList<String> selectedLangKeyArr = new ArrayList<>(LanguageOptions.languageNames.keySet());
        int chosenItemIndex = selectedLangKeyArr.indexOf(selectedLang);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_language)
                .setSingleChoiceItems(LanguageOptions.languageNames.values().toArray(new CharSequence[selectedLangKeyArr.size()]),
                        chosenItemIndex, (dialog, which) -> {
                            dialog.dismiss();
                            // Picking the current language only dismisses the dialog. Another pick
                            // restarts through setLanguage before saving; finish() does not end
                            // this method, so the key is still written.
                            if (which != chosenItemIndex) {
                                setLanguage(selectedLangKeyArr.get(which), true);
                                PreferenceStore.getInstance(this).putString("language_key", selectedLangKeyArr.get(which));

                            }
                        });
        builder.create().show();
    }

    /**
     * The list index is the value stored as "wallpaper_type". On devices that fail the support
     * check, the last two entries are cut off, so types 3 and 4 cannot be picked there.
     */
    public void showWallpaperDialog() {
        int chosenItem = AppPreferences.getInstance(this).getInt("wallpaper_type", 0);
        String[] languageArr = getResources().getStringArray(R.array.arr_wallpaper);

        // Drop the last two wallpaper options where they are not supported
        if (!DeviceUtil.supportsAllWallpaperTypes()) {
            languageArr = Arrays.copyOfRange(languageArr, 0, languageArr.length - 2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_custom_bg)
                .setSingleChoiceItems(languageArr, chosenItem, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            dialog.dismiss();
                            AppPreferences.getInstance(this).putInt("wallpaper_type", 0);
                            break;
                        case 1:
                            // Type 1 needs the wallpaper permission. While it is missing, the
                            // dialog stays open, the permission is requested and nothing is
                            // stored, so the user has to pick again after granting.
                            if (!WallpaperPermissionUtils.hasPermission(getApplicationContext())) {
                                WallpaperPermissionUtils.requestPermission(this);
                            } else {
                                dialog.dismiss();
                                AppPreferences.getInstance(this).putInt("wallpaper_type", 1);
                            }
                            break;
                        case 2:
                            dialog.dismiss();
                            // Type 2 is not stored here; this branch only dismisses the dialog and
                            // opens BackgroundActivity.
                            startActivity(new Intent(this, BackgroundActivity.class));

                            break;

                        case 3:
                            dialog.dismiss();
                            AppPreferences.getInstance(this).putInt("wallpaper_type", 3);
                            break;

                        case 4:
                            dialog.dismiss();
                            AppPreferences.getInstance(this).putInt("wallpaper_type", 4);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Type 4 also needs screen-capture consent, requested only on API
                                // 21 and later. onCreate requests it again on each launch while
                                // type 4 is stored.
                                ScreenCapture.getInstance(this).requestPermission(this);
                            }
                            break;
                    }
                });
        builder.create().show();

    }

    /**
     * Sends the start action to ControlCenterService. It is also how refreshService pushes changed
     * settings, so it may be sent while the service is already running.
     */
    public void startControlService() {

        final Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction("com.cc.foregroundservice.action.startforeground");
        startService(intent);

    }

    /**
     * Sends the stop action only when both permissions are held; without them no intent is sent at
     * all.
     */
    public void stopControlService() {
        if (hasOverlayPermission(this) && PermissionUtils.canWriteSettings(this)) {
            Log.e("TEST", "XXXXXXXXXX stopService");
            Intent intent = new Intent(this, ControlCenterService.class);
            intent.setAction("com.cc.foregroundservice.action.stopforeground");
            startService(intent);
        }
    }

    /**
     * Also updates the enabled state of the action panel for the premium flag. Premium hides the
     * VIP row and adds titleSuffix to the app name; otherwise the row is shown and the plain name
     * used. Needs uiHelper and vipContainer already assigned.
     */
    public void updateTitle() {
        Log.d("TEST", "Update UI " + isPremium);
        TextView textView = (TextView) findViewById(R.id.tv_app_title);
        uiHelper.updateEnabledStates(isPremium);
        String appTitle = "";
        if (isPremium) {
            vipContainer.setVisibility(View.GONE);
            appTitle = getString(R.string.app_name) + titleSuffix;
        } else {
            vipContainer.setVisibility(View.VISIBLE);
            appTitle = getString(R.string.app_name);
        }
        textView.setText(appTitle);
    }

    /**
     * Handles returns from either settings screen. If both permissions now hold, any open
     * DeactivateDialog is dismissed, and the switch is turned on, stored and the service started.
     * Otherwise the dialog is shown once and the switch is kept off and stored as off. When both
     * screens were launched, a return that arrives with one permission still missing shows the
     * dialog, and a later return with both granted dismisses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("TEST", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (requestCode == overlayRequestCode) {
            if (hasOverlayPermission(this) && PermissionUtils.canWriteSettings(this)) {
                if (permissionDialog != null) {
                    if (permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                }
                mainSwitch.setChecked(true);
                AppPreferences.getInstance(this).putBoolean("is_enable", mainSwitch.isChecked());
                startControlService();
            } else {
                if (permissionDialog == null) {
                    permissionDialog = new DeactivateDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                }

                if (!permissionDialog.isShowing()) {
                    Log.d("TEST", "onActivityResult show permissionDialog");
                    permissionDialog.show();
                }

                mainSwitch.setChecked(false);
                AppPreferences.getInstance(this).putBoolean("is_enable", mainSwitch.isChecked());
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Hiding the tutorial does not consume the press; it still counts as the first of the two
        // presses needed to exit.
        if (isLaunchTutorial && tutorContainer.getVisibility() == View.VISIBLE) {
            tutorContainer.setVisibility(View.GONE);
        }

        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            ToastUtil.show(this, "Press back again to exit", Toast.LENGTH_SHORT);
            // The Handler posts to the main looper. A second press within 2100 ms exits; after
            // that the next press starts over.
            new Handler().postDelayed(() -> backPressedOnce = false, 2100L);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selectedLang = PreferenceStore.getInstance(this).getString("language_key", "");
        if (!selectedLang.equals("")) {
            // Applied before setContentView so the layout is inflated with the stored language and
            // no restart is needed.
            setLanguage(selectedLang, false);
        }

        setContentView(R.layout.activity_main);

        RewardedVideoUtils.init(this);

        InterstitialAdUtils.verifyPackageChecksum();


        ((TextView) findViewById(R.id.main_language_tv))
                .setText(selectedLang.equals("") ? getResources().getString(R.string.str_language) : LanguageOptions.languageNames.get(selectedLang));

        tutorContainer = (ViewGroup) findViewById(R.id.tutor_container);

        // The key is spelled "lauch_time". The flag is cleared right away, so the tutorial appears
        // on one launch only.
        isLaunchTutorial = AppPreferences.getInstance(this).getBoolean("lauch_time", true);
        if (isLaunchTutorial) {
            tutorContainer.setVisibility(View.VISIBLE);
            tutorContainer.setOnClickListener(clickListener);
            AppPreferences.getInstance(this).putBoolean("lauch_time", false);
        }
        // These four gesture flags are forced to true on every launch, overwriting whatever was
        // stored.
        AppPreferences.getInstance(this).putBoolean("is_swipe_up", true);
        AppPreferences.getInstance(this).putBoolean("is_one_click", true);
        AppPreferences.getInstance(this).putBoolean("is_double_click", true);
        AppPreferences.getInstance(this).putBoolean("is_long_press", true);
        uiHelper = new ActionSettingsPanel(this);
        uiHelper.init();
        bindClickListeners();

        Log.d("TEST", "OnCreate...");
        isPremium = AppPreferences.getInstance(this).getBoolean("is_premium", false);
        boolean isEnable = AppPreferences.getInstance(this).getBoolean("is_enable", true);
        hideInFullScreen = AppPreferences.getInstance(this).getBoolean("hide_in_full_screen", false);
        AppPreferences.getInstance(this).getBoolean("shadow", true);
        vibration = AppPreferences.getInstance(this).getBoolean("vibration", true);
        AppPreferences.getInstance(this).getInt("vibration_strength", 50);
        width = AppPreferences.getInstance(this).getInt("floatingview_width", 50);
        height = AppPreferences.getInstance(this).getInt("floatingview_height", 25);
        margin = AppPreferences.getInstance(this).getInt("floatingview_margin", 5);
        color = AppPreferences.getInstance(this).getInt("color", LanguageOptions.ColorConstants.GRAY);
        opacity = AppPreferences.getInstance(this).getInt("floatingview_opacity", 50);


        mainSwitch = (SwitchCompat) findViewById(R.id.main_switch_sw_onoff);
        // Starts off. It is turned on below only when both permissions hold and "is_enable" is
        // set, which defaults to true.
        mainSwitch.setChecked(false);

        widthValueText = (TextView) findViewById(R.id.main_setting_tv_second_width);
        heightValueText = (TextView) findViewById(R.id.main_setting_tv_second_height);
        marginValueText = (TextView) findViewById(R.id.main_setting_tv_second_margin);
        transparentValueText = (TextView) findViewById(R.id.main_setting_tv_second_transparent);
        colorPreviewCard = (CardView) findViewById(R.id.main_color_setting_iv_result);
        colorPreviewCard.setCardBackgroundColor(color);

        SeekBar seekBarWidth = (SeekBar) findViewById(R.id.main_seekbar_width);
        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.main_seekbar_height);
        SeekBar seekBarMargin = (SeekBar) findViewById(R.id.main_seekbar_margin);
        SeekBar seekBarTransparent = (SeekBar) findViewById(R.id.main_seekbar_transparent);

        // Stored percent divided by 5 gives the progress; for example, width 50 gives progress 10.
        // Integer division drops any remainder, so a stored 23 gives progress 4 while the label
        // below still shows 23%.
        seekBarWidth.setProgress(width / 5);
        seekBarHeight.setProgress(height / 5);
        seekBarMargin.setProgress(margin / 5);
        seekBarTransparent.setProgress(opacity / 5);

        // Listeners are attached after the progress is restored, so restoring does not fire
        // onProgressChanged.
        seekBarWidth.setOnSeekBarChangeListener(seekBarListener);
        seekBarHeight.setOnSeekBarChangeListener(seekBarListener);
        seekBarMargin.setOnSeekBarChangeListener(seekBarListener);
        seekBarTransparent.setOnSeekBarChangeListener(seekBarListener);

        vibrationCheckBox = (CheckBox) findViewById(R.id.main_vibration_cb);
        hideFullScreenCheckBox = (CheckBox) findViewById(R.id.main_hide_fullscreen_cb);

        // Checked states are restored before the listeners are attached at the next lines.
        // Otherwise restoring would rewrite the preferences and trigger a service refresh.
        vibrationCheckBox.setChecked(vibration);
        hideFullScreenCheckBox.setChecked(hideInFullScreen);

        vibrationCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        hideFullScreenCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        notificationSwitch = (SwitchCompat) findViewById(R.id.main_notification_switch_sw_onoff);
        // The same order holds for the notification switch, which defaults to on.
        notificationSwitch.setChecked(AppPreferences.getInstance(this).getBoolean("is_notification", true));
        notificationSwitch.setOnCheckedChangeListener(checkedChangeListener);

        widthValueText.setText(width + "%");
        heightValueText.setText(height + "%");
        marginValueText.setText(margin + "%");
        transparentValueText.setText(opacity + "%");

        //Switch
        setupLockScreenSwitch();

        //Vip
        vipContainer = (RelativeLayout) findViewById(R.id.main_other_vip_container);

        setupBarPositionViews();


        //Apply color
        applyIconTints();

        View updateIcon = findViewById(R.id.main_update_iv_icon);
        Animation animZoomInOut = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out);
        updateIcon.startAnimation(animZoomInOut);

        View newText = findViewById(R.id.main_tv_new);
        Animation zoomShake = AnimationUtils.loadAnimation(this, R.anim.zoom_shake);

        newText.startAnimation(zoomShake);


        // Autostarts the service when permissions allow and the user had it enabled. A missing
        // permission sends the user to settings, and the switch is then set from onActivityResult.
        if (hasOverlayPermission(this) && PermissionUtils.canWriteSettings(this)) {
            if (isEnable) {
                mainSwitch.setChecked(true);
                startControlService();
            }
        } else {
            requestOverlayPermissions();
        }

        findViewById(R.id.cc_music_setting_container).setOnClickListener(clickListener);

        ViewGroup mRecordingLayout = (ViewGroup) findViewById(R.id.cc_screen_recording_setting_container);
        // The screen-recording row is shown only on API 21 and later, the level the screen-capture
        // requests here are gated on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRecordingLayout.setVisibility(View.VISIBLE);
        } else {
            mRecordingLayout.setVisibility(View.GONE);
        }
        // Runs after vipContainer and uiHelper are assigned, using the isPremium value read from
        // preferences until billing reports.
        updateTitle();

        final int wallpaperType = AppPreferences.getInstance(this).getInt("wallpaper_type", 0);
        // Wallpaper type 4 needs screen-capture consent, which is requested again on each launch.
        if (wallpaperType == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenCapture.getInstance(this).requestPermission(this);
        }

        if (AppPreferences.isVip()) hideAds();

        //iap IMPLEMENTATION
        premiumManager = BillingUtils.getInstance();
        // Each purchase state is delivered on the main thread and overwrites isPremium, then
        // refreshes the title, and hides the ads if subscribed. The subscription is held in
        // disposables so onDestroy can drop it.
        premiumManager.init(this);
        disposables.add(
                premiumManager.getPurchaseStateObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> {
                            Log.d("TEST", "onCreate: " + state.isSubscribed());
                            isPremium = state.isSubscribed();
                            refreshPremiumState(isPremium);
                        })
        );
        loadNativeAds();
        //Load banner ads
        InterstitialAdUtils.showBannerAd(findViewById(R.id.largeBannerAdView), !AppPreferences.isVip());
    }


    @Override
    public void onDestroy() {
        // Subscriptions are cleared before the billing connection ends, so no late purchase state
        // reaches views of a destroyed activity.
        disposables.clear();
        premiumManager.endConnection();
        RewardedVideoUtils.destroyRewardedVideo(this);
        super.onDestroy();
        Log.d("TEST", "Destroying helper.");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rewarded video is paused here and resumed in onResume only for non-premium users, using
        // the isPremium value at that moment.
        if (!isPremium) {
            RewardedVideoUtils.pauseRewardedVideo(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            // The service is started again whatever the outcome, since requestStoragePermission
            // stopped it before asking; refreshService starts it only while the main switch is on.
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            refreshService();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We can now safely use the API we requested access to
                startActivity(new Intent(this, ScreenRecordingSetupActivity.class));
            } else {
                // Permission was denied or request was cancelled
                showPermissionDeniedDialog();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isPremium) {
            RewardedVideoUtils.resumeRewardedVideo(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Opens PurchaseActivity. The single View parameter is the signature Android requires for a
     * handler named in a layout onClick attribute.
     */
    public void onUpgradeAppButtonClicked(View view) {
        startActivity(new Intent(this, PurchaseActivity.class));
    }
}
