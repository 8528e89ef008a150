/*
 * Runs as a sticky foreground service that keeps a floating bar over other apps and a
 * control-center panel that the bar opens. onCreate builds the bar, its gesture listeners and the
 * music monitor. onStartCommand reads preferences, attaches the bar through FloatingController,
 * attaches the panel hidden and posts the ongoing notification. Gestures on the bar resolve to
 * integer action codes stored in preferences, and handleAction turns each code into a global
 * accessibility action, a screenshot activity, a Wi-Fi toggle or showing the panel.
 */
package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.center.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.activity.BackgroundActivity;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.HideIconActivity;
import com.privedex.activity.MainActivity;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.activity.SplashActivity;
import com.privedex.datamodel.ControlItem;
import com.privedex.datamodel.MultiClickListener;
import com.privedex.datamodel.SwipeGestureDetector;
import com.privedex.datamodel.TrackInfo;
import com.privedex.device.MusicController;
import com.privedex.device.ToggleManager;
import com.privedex.lockscreen.ScreenOnOffService;
import com.privedex.receiver.MusicControllerReceiver;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.LanguageOptions;
import com.privedex.settings.WallpaperStorage;
import com.privedex.util.DeviceUtil;
import com.privedex.util.PermissionUtils;
import com.privedex.util.ToastUtil;
import com.privedex.xhomebarview.floatingview.FloatingController;
import com.privedex.xhomebarview.floatingview.FloatingView;
import com.privedex.xhomebarview.floatingview.FloatingViewCallback;

import java.util.ArrayList;

/**
 * Passes itself to FloatingController as the floating-view callback and to the panel as its back
 * listener.
 */
public class ControlCenterService extends Service implements FloatingViewCallback, ControlCenterView.BackPressListener {
    public static String TAG = "ControlCenterService";
    private Notification notification;
    private FloatingView floatingView;
    private FloatingController floatingController;
    private DisplayMetrics displayMetrics;
    private WindowManager windowManager;
    private ImageView floatingIcon;
    private FrameLayout floatingLayout;
    /**
     * Empty until onStartCommand loads it; the full start path and the update-data action replace
     * the reference rather than changing the list in place.
     */
    private ArrayList<ControlItem> cardItems = new ArrayList<>();
    private ToggleManager appContext;
    private Bitmap backgroundBitmap;
    private Bitmap blurredBitmap;
    private MusicController musicController;
    private MusicControllerReceiver musicReceiver;
    private TrackInfo dataManager;
    private FloatingController.FloatingParams floatingParams;
    public Vibrator vibrator;
    /**
     * Starts on; each full start re-reads it from the vibration preference, and onPress checks it
     * before the 30 ms pulse.
     */
    boolean vibrationEnabled = true;
    public ControlCenterView controlCenterView;
    public String backgroundPath, blurredPath;
    SmartApplication app;
    boolean hideInFullScreen;
    /**
     * Read from preferences on each full start; only barPosition leaves this class, while the rest
     * feed applyConfig and setColor.
     */
    int floatingWidth, floatingHeight, floatingMargin, floatingOpacity, barPosition, color;

    public ControlCenterService() {
        // One receiver instance is created here so that startMonitoring and the unregister call in
        // onDestroy both use the same object.
        musicReceiver = new MusicControllerReceiver(this);
    }

    /**
     * Creates the panel and window manager on first use, so both paths work even when onCreate
     * skipped creating the panel. With show false the back listener is cleared before addToWindow,
     * and any exception there is printed and swallowed. With show true this service becomes the
     * listener, so onBack can dismiss the panel, and the panel content is updated.
     */
    private void addViewToWindow(boolean show) {
        Log.d(TAG, "addControlCenterViewToWindow " + show);
        if (controlCenterView == null) {
            controlCenterView = new ControlCenterView(this);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        if (!show) {
            try {
                controlCenterView.setBackButtonListener(null);
                controlCenterView.addToWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            controlCenterView.setBackButtonListener(this);
            controlCenterView.updateControlCenterView();
        }
    }

    /**
     * Runs a global action through the static NavigationService instance. Settings are opened when
     * accessibility is off, and also when it is on but the instance is still null. If the action
     * itself throws, only a toast is shown and settings are not opened.
     */
    @TargetApi(16)
    private void performSystemAction(int param1String) {
        if (isAccessibilityEnabled()) {
            AccessibilityService accessibilityService = NavigationService.instance;
            if (accessibilityService != null) {
                try {
                    accessibilityService.performGlobalAction(param1String);
                    return;
                } catch (Exception e) {
                    ToastUtil.show(this, "Not support", 0);
                    return;
                }
            }
        }
        openAccessibilitySettings();
    }

    /**
     * An IllegalArgumentException from removing views is printed and ignored, so callers such as
     * onDestroy carry on with the rest of their teardown.
     */
    private void dismissFloatingController() {
        if (floatingController != null)
            try {
                floatingController.removeAllViews();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
    }

    /**
     * The custom layout has three tap areas, which launch MainActivity in a cleared task,
     * ShowIconActivity and HideIconActivity. The three PendingIntents share request code 0, but
     * they target different components, so none of them replaces another.
     */
    private Notification buildForegroundNotification() {
        // The PendingIntent to launch our activity if the user selects
        // this notification
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, intent, 0);

        Intent notiIntent1 = new Intent(this, ShowIconActivity.class);
        notiIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent1 = PendingIntent.getActivity(this, 0, notiIntent1, 0);

        Intent notiIntent2 = new Intent(this, HideIconActivity.class);
        notiIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent2 = PendingIntent.getActivity(this, 0, notiIntent2, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getResources().getString(R.string.app_name));

        builder.setTicker(getResources().getString(R.string.app_name) + " is running");
        builder.setContentText((CharSequence) "Notification keeps app always run properly");
        builder.setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp);
        builder.setPriority(Notification.PRIORITY_MIN);
        // The large icon is the launcher bitmap scaled to a square of chathead_size pixels;
        // getDimension returns a float, which is truncated to int.
        builder.setLargeIcon(Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false));
        builder.setOngoing(true);
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        remoteView.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
        remoteView.setOnClickPendingIntent(R.id.notification_layout_show_container, pIntent1);
        remoteView.setOnClickPendingIntent(R.id.notification_layout_hide_container, pIntent2);
        remoteView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
        remoteView.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        // From Oreo on, a notification needs a channel, so the channel is created first and its id
        // is set before build.
        if (DeviceUtil.isOreoOrLater()) {
            PermissionUtils.createNotificationChannel(this);
            builder.setChannelId("cc_channel_01");
        }
        Notification notification = builder.build();
        // Set after build so that the custom layout becomes the notification's content view.
        notification.contentView = remoteView;
        return notification;
    }

    /**
     * Used when the accessibility service is not available. Opens the system accessibility screen
     * from this service, then shows a long toast asking the user to enable the service.
     */
    private void openAccessibilitySettings() {
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        intent.addFlags(268435456);
        startActivity(intent);
        ToastUtil.show(this, "Turn on accessibility for " + getString(R.string.app_name) + " to use this function", 1);
    }

    private void initNotification() {
        notification = buildForegroundNotification();
    }

    private void hideControlCenter() {
        addViewToWindow(false);
    }

    /**
     * Decodes the sharp and blurred wallpapers only when the stored sharp string is non-empty.
     * Otherwise both bitmaps keep their previous values, which are null before the first
     * successful load. Both strings must be non-null, since equals and length are called on them.
     */
    private void loadWallpaper() {
        backgroundPath = WallpaperStorage.loadWallpaper(this, false);
        blurredPath = WallpaperStorage.loadWallpaper(this, true);
        if (!backgroundPath.equals("")) {
            backgroundBitmap = BackgroundActivity.decodeBase64(backgroundPath);
            blurredBitmap = BackgroundActivity.decodeBase64(blurredPath);
        }
        Log.d("BACKGROUND", "READ: " + backgroundPath.length() + " " + blurredPath.length());
    }


    /**
     * From Lollipop on, the panel needs notification-listener access. Without it the user is sent
     * to that settings screen and nothing is shown. With it, music monitoring is started, even if
     * onCreate already started it, and then the panel is updated and given the back listener.
     */
    private void showControlCenter() {
        Log.d(TAG, "showControlCenter");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !PermissionUtils.isNotificationListenerEnabled(this)) {
            PermissionUtils.openNotificationListenerSettings(this);
        } else {
            musicController.startMonitoring(musicReceiver);
            addViewToWindow(true);
        }
    }

    @Override public void onBack() {
        controlCenterView.dismissWithAnim();
    }

    /**
     * Maps stored action codes to behaviour. For example, 1026, the action_up default, reaches
     * showControlCenter, and 1030 toggles Wi-Fi through ToggleManager. Any code without a case,
     * such as the 1029 default of the other gestures, matches nothing and does nothing.
     */
    public void handleAction(int flag) {
        switch (flag) {
            case 1018:
                performSystemAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                performSystemAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1021:
                Intent takeScreenshotIntent = new Intent(this, ScreenShotActivity.class);
                takeScreenshotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(takeScreenshotIntent);
                break;
            case 1022:
                performSystemAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                performSystemAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1026:
                showControlCenter();
                break;
            case 1030:
                appContext.getWifiController().toggle();
                break;
            case 1031:
                performSystemAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
        }
    }

    public ArrayList<ControlItem> getItems() {
        return cardItems;
    }

    public Bitmap getBackgroundBitmap() {
        return this.backgroundBitmap;
    }

    public Bitmap getBlurredBitmap() { return this.blurredBitmap; }

    public ControlCenterView getControlCenterView() {
        return controlCenterView;
    }

    public int getBarPosition() {
        return barPosition;
    }

    public MusicController getMusicController() {
        return musicController;
    }

    public TrackInfo getDataManager() {
        return dataManager;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void removeFloatingView() {
        dismissFloatingController();
        try {
            windowManager.removeView(floatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when accessibility is globally enabled and this app's NavigationService
     * appears in the colon-separated list of enabled services. The match ignores case. For
     * example, for the list "x/y:<package>/com.privedex.service.NavigationService", the second
     * token matches.
     */
    public boolean isAccessibilityEnabled() {
        boolean isEnabled = false;
        String mService = getPackageName() + "/"
                + "com.privedex.service.NavigationService";
        int accessibilityEnabled = 0;
        String mSettingValue = "";
        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            mSettingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (mSettingValue != null) {
                mStringColonSplitter.setString(mSettingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(mService)) {
                        return true;
                    }
                }
            }
        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }
        return isEnabled;
    }

    public boolean isPremium() {
        return appContext.getHotspotController().isMusicActive();
    }


    /**
     * Binding is not supported, so the service is only used in its started form.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controlCenterView != null) {
            controlCenterView.dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataManager = new TrackInfo();
        appContext = ToggleManager.getInstance(this);
        musicController = new MusicController(this);
        // Monitoring starts here only when no listener permission is needed or it is already
        // granted; otherwise showControlCenter starts it later, once access exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                PermissionUtils.isNotificationListenerEnabled(this)) {
            musicController.startMonitoring(musicReceiver);
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        initNotification();
        floatingLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.floatingview_layout, null, false);
        floatingIcon = (ImageView) floatingLayout.findViewById(R.id.floatingview_icon);
        floatingView = new FloatingView(this);
        floatingView.addView(floatingLayout);
        // A single tap runs the action_down code and a double tap runs action_left, but only for
        // VIP users or when is_one_click or is_double_click is on. With the 1029 default, nothing
        // happens.
        floatingView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onSingleClick(FloatingView v) {
                Log.d("TEST", "Click Click");
                if (AppPreferences.isVip() || AppPreferences.getInstance(ControlCenterService.this).getBoolean("is_one_click", false))
                    handleAction(AppPreferences.getInstance(ControlCenterService.this).getInt("action_down", 1029));
            }

            @Override
            public void onDoubleClick(FloatingView v) {
                Log.d("TEST", "Double Click");
                if (AppPreferences.isVip() || AppPreferences.getInstance(ControlCenterService.this).getBoolean("is_double_click", false))
                    handleAction(AppPreferences.getInstance(ControlCenterService.this).getInt("action_left", 1029));
            }
        });
        floatingView.setOnLongPressListener(new FloatingView.LongPressListener() {
            @Override
            public void onLongPress(FloatingView v) {
                Log.d("TEST", "Long Press");
                int clickAction = AppPreferences.getInstance(ControlCenterService.this).getInt("action_long_click", 1029);
                // 1029 stands for "no action"
                if (clickAction != 1029) {
                    v.setIsLongPressed(true);
                    handleAction(clickAction);
                }
            }
        });
        // A swipe that the view accepts runs the action_up code, whose default 1026 opens the
        // control center.
        floatingView.setOnMoveAcceptedListener(new FloatingView.MoveAcceptedListener() {
            @Override
            public void onMoveAccepted(MotionEvent event) {
                Log.d(TAG, "onMoveAccepted");
                handleAction(AppPreferences.getInstance(ControlCenterService.this).getInt("action_up", 1026));
            }
        });

        // Each touch on the bar goes first to the panel's onTouchEvent and then to the swipe
        // detector, whose result is returned.
        floatingView.setOnTouchListener(new SwipeGestureDetector(this) {
            @Override
            public void onPress() {
                super.onPress();
                // Refreshing the panel on press also needs write-settings permission; without it,
                // the user is sent to grant that permission instead.
                if (vibrationEnabled) {
                    vibrator.vibrate(30);
                }
                Log.d("ControlCenterView", "onTouchDown");
                if (controlCenterView != null) {
                    if (PermissionUtils.canWriteSettings(ControlCenterService.this))
                        controlCenterView.refreshContent(true);
                    else
                        PermissionUtils.openWriteSettings(ControlCenterService.this);
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                controlCenterView.onTouchEvent(event);
                return super.onTouch(view, event);
            }
        });
        // Passing this service as the callback lets the controller report floating-view events
        // back here.
        floatingController = new FloatingController(this, this);
        floatingParams = new FloatingController.FloatingParams();
        // Aspect ratio handed to the controller along with the floating view when it is added.
        floatingParams.shapeRatio = 1.4142F;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Without write-settings permission the panel is not created here and the splash screen
        // opens instead; addViewToWindow creates the panel later if it is needed.
        if (PermissionUtils.canWriteSettings(this)) {
            controlCenterView = new ControlCenterView(this);
        } else {
            Intent splashIntent = new Intent(ControlCenterService.this, SplashActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splashIntent);
        }
        // Screen metrics are read only when overlay permission is granted; otherwise
        // displayMetrics stays null.
        if (MainActivity.hasOverlayPermission(this)) {
            displayMetrics = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissFloatingController();
        try {
            windowManager.removeView(controlCenterView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        floatingController = null;
        try {
            musicController.unregisterReceiver(this, musicReceiver);
        } catch (Exception e) {
            Log.e("Music Controller", "Unregistry error");
        }
    }

    @TargetApi(16)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Defaults to showing the bar when the intent is null, which happens when the system
        // restarts a sticky service.
        boolean isShowIcon = true;
        if (intent != null) {
            isShowIcon = intent.getBooleanExtra("is_show_icon", true);
        }
        app = (SmartApplication) getApplicationContext();
        /* If the service requested to stop running */
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.stopforeground")) {
            // The stop, update-data and update-wallpaper actions each return early, before the bar
            // is attached or the foreground notification is posted.
            Log.i(TAG, "Stop Service");
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.updatedata")) {
            Log.i(TAG, "Update Service DATA");
            app.loadAppList();
            // Refreshes the list that getItems returns without touching any view.
            cardItems = app.getAppList();
            return Service.START_STICKY;
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.updatewallapper")) {
            Log.i(TAG, "Update Wallaper");
            loadWallpaper();
            return Service.START_STICKY;
        }

        Intent lockScreenIntent = new Intent(this, ScreenOnOffService.class);
        startService(lockScreenIntent);

        Log.i(TAG, "Received Start Foreground Intent ");
        loadWallpaper();
        app.loadAppList();
        cardItems = app.getAppList();
        // Without overlay or write-settings permission, the service stops itself, although
        // START_STICKY is still returned.
        if (!MainActivity.hasOverlayPermission(this) || !PermissionUtils.canWriteSettings(this)) {
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        }
        // If adding fails, every floating view is removed and the add is retried once; a second
        // failure is not caught here.
        try {
            floatingController.addFloatingView(floatingView, floatingParams);
            floatingView.setScale(1.0f);
        } catch (Exception e) {
            e.printStackTrace();
            floatingController.removeAllViews();
            floatingController.addFloatingView(floatingView, floatingParams);
            floatingView.setScale(1.0f);
        }
        // Attaches the panel hidden. This also creates the panel when onCreate did not, and the
        // updateViewLayoutFalse call below relies on that.
        hideControlCenter();
        hideInFullScreen = AppPreferences.getInstance(this).getBoolean("hide_in_full_screen", false);
        AppPreferences.getInstance(this).getBoolean("shadow", true);
        vibrationEnabled = AppPreferences.getInstance(this).getBoolean("vibration", true);
        AppPreferences.getInstance(this).getInt("vibration_strength", 50);
        floatingWidth = AppPreferences.getInstance(this).getInt("floatingview_width", 50);
        floatingHeight = AppPreferences.getInstance(this).getInt("floatingview_height", 25);
        floatingMargin = AppPreferences.getInstance(this).getInt("floatingview_margin", 5);
        color = AppPreferences.getInstance(this).getInt("color", LanguageOptions.ColorConstants.GRAY);
        floatingOpacity = AppPreferences.getInstance(this).getInt("floatingview_opacity", 50);
        barPosition = AppPreferences.getInstance(this).getInt("bar_position", 0);
        // With all defaults the bar gets width 50, height 25, margin 5, opacity 50 and position 0,
        // so the line below picks the bottom drawable.
        floatingView.applyConfig(floatingWidth, floatingHeight, floatingMargin, floatingOpacity, barPosition);
        // bar position: 2 = right, 1 = left, otherwise bottom
        floatingIcon.setImageResource((barPosition == 2) ? R.drawable.cc_bar_right : (barPosition == 1) ? R.drawable.cc_bar_left : R.drawable.cc_bar_bottom);
        controlCenterView.updateViewLayoutFalse();
        if (hideInFullScreen) {
            floatingController.setDisplayMode(3);
        } else {
            floatingController.setDisplayMode(1);
        }
        setColor(color);
        // Posted with id 101 on every full start, even when the icon is about to be removed, so
        // the service stays in the foreground.
        startForeground(101, notification);
        // Removes the bar after it was added and configured; a later full start with the flag true
        // adds it again.
        if (!isShowIcon) {
            removeFloatingView();
        }
        // The show action is handled only after full setup. It marks the feature enabled, then
        // opens the panel if write-settings permission is granted, and otherwise asks for it.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.controlcenter.action.show")) {
                    AppPreferences.getInstance(ControlCenterService.this).putBoolean("is_enable", true);
                    if (controlCenterView != null) {
                        if (PermissionUtils.canWriteSettings(this)) {
                            controlCenterView.setShowed(true);
                            controlCenterView.refreshContent(true);
                            showControlCenter();
                            controlCenterView.resetAlpha();
                        } else PermissionUtils
                                .openWriteSettings(this);
                    }
                }
            }
        }
        return START_STICKY;
    }

    /**
     * The cast assumes each bar drawable chosen above is a GradientDrawable; any other drawable
     * type throws ClassCastException.
     */
    private void setColor(int color) {
        GradientDrawable floatingDrawable = (GradientDrawable) floatingIcon.getDrawable();
        floatingDrawable.setColor(color);
    }

}
