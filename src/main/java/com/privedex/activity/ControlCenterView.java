/*
 * Runs a swipe-in control panel that the hosting ControlCenterService places in its own window.
 * The view inflates one layout, wires every tile, slider and music control to four shared
 * listeners, and keeps the window parked off screen until it is moved into place. Tile touches go
 * through touchListener for press feedback, then through clickListener or longClickListener. These
 * either change a setting through ToggleManager at once or store an action name in pendingAction
 * and run it through executeLaunchAction. Drags on the panel are handled in onTouchEvent.
 * StateLoadTask reads device state off the UI thread on each refreshContent and pushes it into the
 * icons and sliders.
 */
package com.privedex.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.center.controlcenter.R;
import com.privedex.datamodel.ControlItem;
import com.privedex.device.ScreenCapture;
import com.privedex.device.ToggleManager;
import com.privedex.dialog.RateStarDialog;
import com.privedex.service.ControlCenterService;
import com.privedex.settings.AppPreferences;
import com.privedex.util.BlurUtils;
import com.privedex.util.DeviceUtil;
import com.privedex.util.PermissionUtils;
import com.privedex.view.AbsVerticalSeekBar;
import com.privedex.view.VerticalSeekBar;

public class ControlCenterView extends RelativeLayout implements PurchaseActivity.PurchaseCallback {

    /**
     * Host service. The constructor casts its Context to this type, so the view can only be built
     * from a ControlCenterService. It supplies the window manager, the item list, the bar
     * position, music data and the music controller, and it is the Context for every system
     * service and activity start here.
     */
    public ControlCenterService service;
    public ToggleManager toggleManager;
    public ImageView wallpaperView;
    public View rootView;
    public ViewGroup topContainer1;
    public ViewGroup topContainer2;
    public VerticalSeekBar brightnessSeekBar;
    public ImageView volumeIcon;
    public VerticalSeekBar brightnessExpandSeekBar;
    public VerticalSeekBar volumeSeekBar;
    public ImageView brightnessIcon;
    public ImageView brightnessExpandIcon;
    public ImageView autoBrightnessIcon;
    public ImageView airIcon;
    public ImageView locationIcon;
    public ImageView wifiIcon;
    public ImageView bluetoothIcon;
    /**
     * Icons of the eight bottom slots, in the order 11 to 14 then 21 to 24. The slot index from
     * clickListener and the item index from service.getItems() address this array directly, so the
     * item list must not hold more than these eight entries.
     */
    public ImageView[] bottomIcons;


    private FrameLayout arrowContainer;
    public ImageView rotationIcon;
    public ImageView rotationCircle;
    public ImageView silentIcon;
    public ViewGroup silentContainer;

    private TextView musicTitleText;
    private TextView musicArtistText;
    private ImageView playIcon;
    private TextView timeoutText1;
    private TextView timeoutText2;
    private TextView timeoutText3;
    private TextView timeoutText4;
    private TextView timeoutText5;
    private TextView timeoutText6;

    public VerticalSeekBar musicVolumeExpandSeekBar;
    public ViewGroup soundExpandContainer;
    private VerticalSeekBar ringtoneVolumeSeekBar;
    public ImageView musicVolumeIcon;
    private VerticalSeekBar notificationVolumeSeekBar;
    public ImageView ringtoneVolumeIcon;
    public ImageView notificationVolumeIcon;

    private ViewGroup musicVolumeContainer;
    private ViewGroup ringtoneVolumeContainer;
    private ViewGroup notificationVolumeContainer;


    public TextView statusText;
    public Animation statusFadeIn;
    public Animation statusFadeOut;
    public Animation statusTextFade;
    private LinearLayout autoBrightnessContainer;

    private ViewGroup musicVolumeLabelContainer;
    private ViewGroup ringtoneLabelContainer;
    private ViewGroup notificationLabelContainer;
    /**
     * Same eight slots as bottomIcons, in the same order; refreshContent shows or hides entries 4
     * to 7 by item count.
     */
    private ViewGroup[] bottomBarContainers;
    /**
     * Name of the action that executeLaunchAction will run: either one of the fixed names it maps,
     * or an item's subtitle, which reaches its default branch. It is reset to an empty string
     * after each run, and it must be non-null when that method switches on it.
     */
    private String pendingAction;
    /**
     * Payload of the clicked bottom item, passed as the first argument to launchMusicApp by the
     * default branch of executeLaunchAction; it is cleared together with pendingAction.
     */
    private String pendingTitle;
    /**
     * Bottom slot container clicked last; the flashlight branch recolors its background to show
     * the new state.
     */
    private View pressedView;
    /**
     * Slot index of the flashlight item, used to pick the icon in bottomIcons when the flashlight
     * branch runs.
     */
    private int pendingIndex;
    public ViewGroup screenTimeoutContainer;
    public ViewGroup brightnessExpandContainer;
    public Animation brightnessOut;
    public Animation brightnessOutLand;
    public Animation brightnessOutTablet;
    public Animation bottomOut;
    public Animation leftOut;
    public Animation rightOut;
    public Animation fadeOut;
    public Animation soundFadeOut;
    public Animation screenTimeoutOut;
    public Animation screenTimeoutOutLand;
    public Animation screenTimeoutOutTablet;
    private Animation brightnessIn;
    private Animation brightnessInLand;
    private Animation brightnessInTablet;
    private Animation screenTimeoutIn;
    private Animation screenTimeoutLandIn;
    private Animation screenTimeoutTabletIn;
    private Animation bottomIn;

    private Typeface normalTimeoutFont;
    private Typeface selectedTimeoutFont;
    public ImageView arrowIcon;
    /**
     * Snapshot of device state written by StateLoadTask.doInBackground and read back in its
     * onPostExecute. The values are slider progress or icon levels, not always raw settings;
     * rotationState, for one, is stored inverted.
     */
    public int musicVolumeProgress;
    public int airModeState;
    public int brightnessProgress;
    public int locationState;
    public int wifiState;
    public int bluetoothState;
    public int rotationState;
    public boolean silentMode;
    /**
     * Single window layout object shared by updateLayoutParams and buildLayoutParams. Every
     * addView and updateViewLayout call passes this same instance after its position and flags are
     * rewritten.
     */
    private WindowManager.LayoutParams layoutParams;
    private DisplayMetrics metrics;
    /**
     * Full display size including system bars. Its width and height size the window and set how
     * far off screen it is parked.
     */
    private DisplayMetrics realMetrics;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    private View.OnLongClickListener longClickListener;
    private AbsVerticalSeekBar.LongPressListener longPressListener;
    private VerticalSeekBar.SeekBarChangeListener seekBarListener;
    private Animation.AnimationListener animationListener;
    private BackPressListener backButtonListener;
    /**
     * Size last reported by onSizeChanged. Both start at 0, so the first inflate in the
     * constructor uses a 0 by 0 layout until onSizeChanged inflates again at the real size. The
     * drag math in onTouchEvent also divides by these values.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True while the panel counts as on screen. It is set by ACTION_DOWN in onTouchEvent, by a
     * snap-back, by updateControlCenterView and by setShowed. It is cleared by dismissWithAnim and
     * by a successful updateViewLayoutRemove. refreshContent reloads the wallpaper only while it
     * is true.
     */
    private boolean shown = false;
    /**
     * Orientation at construction; onConfigurationChanged compares against it so that only a
     * rotation triggers a rebuild.
     */
    private int lastOrientation = getResources().getConfiguration().orientation;

    public ControlCenterView(Context context) {
        super(context);
        // One listener shared by every out animation and status animation, which it tells apart by
        // identity. A panel slide-out (bottom, left or right) makes rootView transparent and
        // starts the wallpaper fade. The fade's end then parks the window through
        // dismissAndRemove, so a full close is two chained animations. The ends of the timeout,
        // brightness and sound out animations hide their expanded containers.
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == fadeOut) {
                    wallpaperView.setAlpha(0);
                    dismissAndRemove();
                } else if (animation == bottomOut || animation == rightOut || animation == leftOut) {
                    wallpaperView.startAnimation(fadeOut);
                    rootView.setAlpha(0);
                } else if (animation == screenTimeoutOut || animation == screenTimeoutOutLand || animation == screenTimeoutOutTablet) {
                    screenTimeoutContainer.setVisibility(GONE);
                } else if (animation == brightnessOut || animation == brightnessOutLand || animation == brightnessOutTablet) {
                    brightnessExpandContainer.setVisibility(GONE);
                } else if (animation == soundFadeOut) {
                    soundExpandContainer.setVisibility(GONE);
                } else if (animation == statusTextFade) {
                    arrowIcon.setVisibility(GONE);
                } else if (animation == statusFadeIn || animation == statusFadeOut) {
                    statusText.setVisibility(GONE);
                    arrowIcon.setVisibility(VISIBLE);
                    arrowIcon.setAlpha(0);
                    // Fades the arrow back from 0 to full over the platform's medium animation
                    // time, so it takes the place of the status line that was just hidden.
                    arrowIcon.animate().alpha(1).setDuration(service.getResources()
                            .getInteger(android.R.integer.config_mediumAnimTime)).start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // Long-pressing one of the four top tiles acts at once and closes the panel; the press is
        // consumed, so no click follows on release. The bottom tiles and the music card share this
        // listener but reach the default case and do nothing.
        longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                switch (view.getId()) {
                    case R.id.top_container_11:
                        toggleManager.getAirplaneModeController().toggleAirplaneMode();
                        dismissAndRemove();
                        return true;
                    case R.id.top_container_12:
                        toggleManager.getLocationController().toggleLocation();
                        dismissAndRemove();
                        return true;
                    case R.id.top_container_13:
                        // Long-pressing the third tile opens the Wi-Fi settings screen through the
                        // controller instead of toggling.
                        toggleManager.getNfcController().openWifiSettings();
                        dismissAndRemove();
                        return true;
                    case R.id.top_container_14:
                        toggleManager.getBluetoothController().toggleBluetooth();
                        dismissAndRemove();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        };
        // Handles a long-press on the main brightness or volume slider: a 30 ms vibration, then
        // the matching expanded panel opens. findViews registers only these two bars; any other id
        // reaches the default branch and nothing happens.
        longPressListener = new AbsVerticalSeekBar.LongPressListener() {
            @Override
            public void onLongPress(AbsVerticalSeekBar absVerticalSeekBar) {
                switch (absVerticalSeekBar.getId()) {
                    case R.id.sb_brightness:
                        ((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                        showBrightnessExpand();
                        return;
                    case R.id.sb_volume:
                        ((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                        showSoundExpand();
                        return;
                    default:
                        return;
                }
            }
        };
        // Handles progress on all five sliders, but only when the app may write system settings;
        // without that permission every change is ignored here. Volume is written only when the
        // third argument is true, so progress set from code just refreshes the icon. Brightness,
        // by contrast, is written on every call.
        seekBarListener = new VerticalSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int i, boolean z) {
                if (PermissionUtils.canWriteSettings(service)) {
                    switch (verticalSeekBar.getId()) {
                        case R.id.sb_brightness:
                            // While the expanded brightness panel is up, the small bar only
                            // forwards its value to the large bar. The large bar's own case writes
                            // the brightness and sets the large icon.
                            if (brightnessExpandContainer.getVisibility() != VISIBLE) {
                                toggleManager.getScreenController().setBrightness(verticalSeekBar.getProgress());
                                // The icon picks a band of the bar's range by integer division.
                                // With max 100, progress 0 to 9 gives icon 0, 10 to 49 gives icon
                                // 1, and 50 and above gives icon 2. A negative value changes
                                // nothing.
                                if (i < verticalSeekBar.getMax() / 2) {
                                    if (i < verticalSeekBar.getMax() / 10) {
                                        if (i >= 0) {
                                            brightnessIcon.setImageResource(R.drawable.ic_brightness_0_36dp);
                                            return;
                                        }
                                        return;
                                    }
                                    brightnessIcon.setImageResource(R.drawable.ic_brightness_1_36dp);
                                    return;
                                }
                                brightnessIcon.setImageResource(R.drawable.ic_brightness_2_36dp);
                                return;
                            }
                            brightnessExpandSeekBar.setProgress(i);
                            return;
                        case R.id.sb_brightness_expand:
                            toggleManager.getScreenController().setBrightness(verticalSeekBar.getProgress());
                            if (i < verticalSeekBar.getMax() / 2) {
                                if (i < verticalSeekBar.getMax() / 10) {
                                    if (i >= 0) {
                                        brightnessExpandIcon.setImageResource(R.drawable.ic_brightness_0_48dp);
                                        return;
                                    }
                                    return;
                                }
                                brightnessExpandIcon.setImageResource(R.drawable.ic_brightness_1_48dp);
                                return;
                            }
                            brightnessExpandIcon.setImageResource(R.drawable.ic_brightness_2_48dp);
                            return;
                        case R.id.sb_sound_music_expand:
                            // Stream index 3 here is the same index the music readings use in
                            // showSoundExpand, showSoundPanel and StateLoadTask.
                            if (z) toggleManager.getHotspotController().setVolume(3, i);
                            // Volume icons split the range into thirds by integer division. With
                            // max 15, 0 shows mute, 1 to 4 level 1, 5 to 9 level 2, and 10 to 15
                            // level 3.
                            if (i < (verticalSeekBar.getMax() * 2) / 3) {
                                if (i < verticalSeekBar.getMax() / 3) {
                                    if (i > 0) {
                                        musicVolumeIcon.setImageResource(R.drawable.ic_volume_1_2);
                                        return;
                                    } else if (i == 0) {
                                        musicVolumeIcon.setImageResource(R.drawable.ic_volume_mute_2);
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                                musicVolumeIcon.setImageResource(R.drawable.ic_volume_2_2);
                                return;
                            }
                            musicVolumeIcon.setImageResource(R.drawable.ic_volume_3);
                            return;
                        case R.id.sb_sound_notification_expand:
                            if (z) toggleManager.getHotspotController().setVolume(5, i);
                            if (i < (verticalSeekBar.getMax() * 2) / 3) {
                                if (i < verticalSeekBar.getMax() / 3) {
                                    if (i > 0) {
                                        notificationVolumeIcon.setImageResource(R.drawable.ic_volume_1_2);
                                        return;
                                    } else if (i == 0) {
                                        notificationVolumeIcon.setImageResource(R.drawable.ic_volume_mute_2);
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                                notificationVolumeIcon.setImageResource(R.drawable.ic_volume_2_2);
                                return;
                            }
                            notificationVolumeIcon.setImageResource(R.drawable.ic_volume_3);
                            return;
                        case R.id.sb_sound_ringtone_expand:
                            // A user drag on the ringtone bar first needs notification policy
                            // access. If ensureNotificationPolicyAccess refuses, neither the
                            // volume nor the icon changes. Progress set from code skips the check
                            // and only updates the icon.
                            if (!z || PermissionUtils.ensureNotificationPolicyAccess(service)) {
                                if (z) toggleManager.getHotspotController().setVolume(2, i);
                                if (i < (verticalSeekBar.getMax() * 2) / 3) {
                                    if (i < verticalSeekBar.getMax() / 3) {
                                        if (i > 0) {
                                            ringtoneVolumeIcon.setImageResource(R.drawable.ic_volume_1_2);
                                            return;
                                        } else if (i == 0) {
                                            ringtoneVolumeIcon.setImageResource(R.drawable.ic_volume_mute_2);
                                            return;
                                        } else {
                                            return;
                                        }
                                    }
                                    ringtoneVolumeIcon.setImageResource(R.drawable.ic_volume_2_2);
                                    return;
                                }
                                ringtoneVolumeIcon.setImageResource(R.drawable.ic_volume_3);
                                return;
                            }
                            return;
                        case R.id.sb_volume:
                            // Forwards the same way as the brightness bar. With the sound panel
                            // open, the small bar only drives the expanded music bar and passes
                            // the user flag along, so that bar's case performs the write.
                            if (soundExpandContainer.getVisibility() != VISIBLE) {
                                if (z) toggleManager.getHotspotController().setMusicVolume(i);
                                if (i < (verticalSeekBar.getMax() * 2) / 3) {
                                    if (i < verticalSeekBar.getMax() / 3) {
                                        if (i > 0) {
                                            volumeIcon.setImageResource(R.drawable.ic_volume_1_2);
                                            return;
                                        } else if (i == 0) {
                                            volumeIcon.setImageResource(R.drawable.ic_volume_mute_2);
                                            return;
                                        } else {
                                            return;
                                        }
                                    }
                                    volumeIcon.setImageResource(R.drawable.ic_volume_2_2);
                                    return;
                                }
                                volumeIcon.setImageResource(R.drawable.ic_volume_3);
                                return;
                            }
                            musicVolumeExpandSeekBar.setProgress(i, z);
                            return;
                        default:
                            return;
                    }
                }
            }

            @Override
            public void onStartTracking(VerticalSeekBar verticalSeekBar) {
                // Starting a drag without write-settings permission sends the user to the system
                // screen for it. Dragging either brightness bar switches auto brightness off and
                // resets the auto icon to level 0.
                if (!PermissionUtils.canWriteSettings(service)) {
                    PermissionUtils.openWriteSettings(service);
                } else if (verticalSeekBar.getId() == R.id.sb_brightness || verticalSeekBar.getId() == R.id.sb_brightness_expand) {
                    if (toggleManager.getScreenController().isAutoBrightness()) {
                        toggleManager.getScreenController().setAutoBrightness(false);
                        autoBrightnessIcon.setImageLevel(0);
                    }
                }
            }

            @Override
            public void onStopTracking(VerticalSeekBar verticalSeekBar) {
            }
        };
        // Gives press feedback for every registered view and closes the panel on taps on its
        // background. Tiles get false back, so their click and long-click listeners still fire.
        // Action codes are the raw MotionEvent values: 0 is a press, 1 a release and 3 a cancel.
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                int id = view.getId();
                if (id == R.id.root_view_parent || id == R.id.root_view || id == R.id.cc_container) {
                    // onAttachedToWindow sets this flag, so the first background touch after
                    // attaching is consumed and cannot close the panel.
                    if (ignoreNextTouch) {
                        ignoreNextTouch = false;
                        return true;
                    }
                    // Returning true for a background press keeps the gesture on this view, so its
                    // release arrives and calls dismissWithAnim. That release then still falls
                    // into the feedback switch below and reaches its default case.
                    if (action == 0) {
                        return true;
                    }
                    if (action == 1) {
                        dismissWithAnim();
                    }
                }
                float alpha;
                switch (action) {
                    // On press, music controls enlarge the whole music card and shrink the touched
                    // control to 0.8 with alpha 0.6. Top tiles enlarge their row with alpha 0.8,
                    // timeout options grow to 1.5, and sliders enlarge their parent. Any other
                    // view enlarges and dims. Cases that return early keep their current alpha.
                    case 0:
                        alpha = 0.8f;
                        switch (id) {
                            case R.id.iv_next_container:
                            case R.id.iv_play_container:
                            case R.id.iv_previous_container:
                            case R.id.music_top_cotainer:
                                enlargeView(topContainer2);
                                scaleView(view, 0.8f);
                                alpha = 0.6f;
                                break;
                            case R.id.top_container_11:
                            case R.id.top_container_12:
                            case R.id.top_container_13:
                            case R.id.top_container_14:
                                enlargeView(topContainer1);
                                break;
                            case R.id.tv_screen_timeout_1:
                            case R.id.tv_screen_timeout_2:
                            case R.id.tv_screen_timeout_3:
                            case R.id.tv_screen_timeout_4:
                            case R.id.tv_screen_timeout_5:
                            case R.id.tv_screen_timeout_6:
                                scaleView(view, 1.5f);
                                return false;
                            case R.id.top_container_2:
                                enlargeView(view);
                                return false;
                            case R.id.sb_brightness:
                            case R.id.sb_volume:
                                enlargeView((View) view.getParent());
                                return false;
                            case R.id.sb_brightness_expand:
                                return false;
                            default:
                                enlargeView(view);
                                dimView(view);
                                return false;
                        }
                        break;
                    // Release or cancel undoes the matching scale and restores full alpha.
                    case 1:
                    case 3:
                        switch (id) {
                            case R.id.iv_next_container:
                            case R.id.iv_play_container:
                            case R.id.iv_previous_container:
                            case R.id.music_top_cotainer:
                                resetScale(topContainer2);
                                resetScale(view);
                                break;
                            case R.id.top_container_11:
                            case R.id.top_container_12:
                            case R.id.top_container_13:
                            case R.id.top_container_14:
                                resetScale(topContainer1);
                                break;
                            case R.id.tv_screen_timeout_1:
                            case R.id.tv_screen_timeout_2:
                            case R.id.tv_screen_timeout_3:
                            case R.id.tv_screen_timeout_4:
                            case R.id.tv_screen_timeout_5:
                            case R.id.tv_screen_timeout_6:
                                resetScale(view);
                                break;
                            case R.id.sb_brightness:
                            case R.id.sb_volume:
                                resetScale((View) view.getParent());
                                break;
                            default:
                                resetScale(view);
                                break;
                        }
                        alpha = 1.0f;
                        break;
                    default:
                        return false;
                }
                view.setAlpha(alpha);
                return false;
            }
        };
        // Central click handler. Each click first registers this view as PurchaseActivity's
        // callback, so onCancel and onStopped there act on whatever pending action this click
        // leaves. Bottom slots map to indices 0 to 7 and are handled after the switch; every other
        // id acts inside the switch and leaves the index at -1.
        clickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(service, PurchaseActivity.class);
                PurchaseActivity.setListener(ControlCenterView.this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int i = -1;
                switch (view.getId()) {
                    case R.id.bottom_container_11:
                        i = 0;
                        break;
                    case R.id.bottom_container_12:
                        i = 1;
                        break;
                    case R.id.bottom_container_13:
                        i = 2;
                        break;
                    case R.id.bottom_container_14:
                        i = 3;
                        break;
                    case R.id.bottom_container_21:
                        i = 4;
                        break;
                    case R.id.bottom_container_22:
                        i = 5;
                        break;
                    case R.id.bottom_container_23:
                        i = 6;
                        break;
                    case R.id.bottom_container_24:
                        i = 7;
                        break;
                    case R.id.brightness_expand_container:
                        showBrightnessPanel();
                        break;
                    case R.id.center_container_11:
                        // Rotation, silent and the top tiles run their action at once and park the
                        // window. The silent tile does nothing until notification policy access is
                        // granted.
                        pendingAction = "ROTATE_LAUNCH";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.center_container_12:
                        if (PermissionUtils.ensureNotificationPolicyAccess(service)) {
                            pendingAction = "SLIENT_LAUNCH";
                            executeLaunchAction();
                            dismissAndRemove();
                            break;
                        } else {
                            return;
                        }
                    case R.id.center_container_13:
                        // Opening the timeout chooser keeps the panel open; a choice there is
                        // handled by the tv_screen_timeout cases below.
                        pendingAction = "SCREEN_TIMEOUT_LAUNCH";
                        showScreenTimeout();
                        break;
                    case R.id.iv_auto_brightness:
                        // The icon level is set to the opposite of the current auto state before
                        // that state is flipped, so it matches the new value. If auto was on, it
                        // shows level 0 afterwards.
                        autoBrightnessIcon.setImageLevel(!toggleManager.getScreenController().isAutoBrightness() ? 1 : 0);
                        toggleManager.getScreenController().setAutoBrightness(!toggleManager.getScreenController().isAutoBrightness());
                        break;
                    case R.id.iv_next_container:
                        pendingAction = "MUSIC_NEXT";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.iv_play_container:
                        pendingAction = "MUSIC_PLAY";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.iv_previous_container:
                        pendingAction = "MUSIC_PREVIOUS";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.music_top_cotainer:
                        // A non-empty music_app_package preference makes a tap on the music card
                        // launch that app and park the panel.
                        String preferredMusicApp = AppPreferences.getInstance(service).getString("music_app_package", "");
                        if (preferredMusicApp != null && !preferredMusicApp.equals("")) {
                            toggleManager.getAppLauncher().launchApp(preferredMusicApp);
                            dismissAndRemove();
                            break;
                        }
                        // no music app chosen: behave like the sound panel
                    case R.id.sound_expand_container:
                        showSoundPanel();
                        break;
                    case R.id.top_container_11:
                        pendingAction = "AIR_LAUNCH";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.top_container_12:
                        pendingAction = "LOCATION_LAUNCH";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.top_container_13:
                        pendingAction = "WIFI_LAUNCH";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.top_container_14:
                        pendingAction = "BLUETOOTH_LAUNCH";
                        executeLaunchAction();
                        dismissAndRemove();
                        break;
                    case R.id.tv_screen_timeout_1:
                        // Each timeout option stores its index 0 to 5, closes the chooser back to
                        // the main panel and highlights itself. The return skips the bottom slot
                        // handling.
                        toggleManager.getScreenController().setScreenTimeout(0);
                        showScreenTimeoutPanel();
                        setScreenTimeoutView(0);
                        return;
                    case R.id.tv_screen_timeout_2:
                        toggleManager.getScreenController().setScreenTimeout(1);
                        showScreenTimeoutPanel();
                        setScreenTimeoutView(1);
                        return;
                    case R.id.tv_screen_timeout_3:
                        toggleManager.getScreenController().setScreenTimeout(2);
                        showScreenTimeoutPanel();
                        setScreenTimeoutView(2);
                        return;
                    case R.id.tv_screen_timeout_4:
                        toggleManager.getScreenController().setScreenTimeout(3);
                        showScreenTimeoutPanel();
                        setScreenTimeoutView(3);
                        return;
                    case R.id.tv_screen_timeout_5:
                        toggleManager.getScreenController().setScreenTimeout(4);
                        showScreenTimeoutPanel();
                        setScreenTimeoutView(4);
                        return;
                    case R.id.tv_screen_timeout_6:
                        toggleManager.getScreenController().setScreenTimeout(5);
                        showScreenTimeoutPanel();
                        setScreenTimeoutView(5);
                        return;
                    default:
                        break;
                }
                // a slot without an item closes the panel
                if (i != -1 && i >= service.getItems().size()) {
                    // The end of bottomOut starts the wallpaper fade and then parks the window,
                    // the same chain dismissWithAnim uses for the bottom bar.
                    rootView.startAnimation(bottomOut);
                    return;
                }
                // Reached only for a slot that holds an item. The item's payload becomes
                // pendingTitle and its subtitle becomes pendingAction. Item types without a fixed
                // branch therefore reach the default branch of executeLaunchAction and launch
                // through the app launcher.
                if (i != -1 && service.getItems().size() >= i) {
                    ControlItem controlItem = (ControlItem) service.getItems().get(i);
                    int id = controlItem.getId();
                    String titleAction2 = controlItem.getPayload();
                    String titleAction = controlItem.getSubtitle();
                    pendingTitle = titleAction2;
                    pendingAction = titleAction;
                    pressedView = view;
                    // The item id chooses the behavior. Branches that end in break park the window
                    // at the bottom. Branches that return either leave the panel open or have
                    // already parked it.
                    switch (id) {
                        case 1010:
                            // Flashlight path: with camera permission it parks the window before
                            // toggling, with the slot index stored so the right icon changes.
                            // Otherwise it requests the permission, and the break below parks the
                            // window.
                            if (!PermissionUtils.isPermissionDenied(service, "android.permission.CAMERA")) {
                                pendingAction = "SPLASH_LAUNCH";
                                pendingIndex = i;
                                dismissAndRemove();
                                executeLaunchAction();
                                return;
                            }
                            PermissionUtils.startPermissionRequest(service, "android.permission.CAMERA");
                            break;
                        case 1021:
                            if (PermissionUtils.isPermissionDenied(service, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                PermissionUtils.startPermissionRequest(service, "android.permission.WRITE_EXTERNAL_STORAGE");
                            } else {
                                pendingAction = "SCREEN_LAUNCH";
                                executeLaunchAction();
                            }
                            break;
                        case 1028:
                            // With no payload this item opens the camera. With a payload, the
                            // subtitle in pendingAction is not a fixed name, so
                            // executeLaunchAction launches the stored app instead.
                            if (titleAction2 == null || titleAction2.equals("")) {
                                pendingAction = "CAMERA_LAUNCH";
                            }
                            executeLaunchAction();
                            break;
                        case 1032:
                            openRecorder();
                            return;
                        case 2000:
                            // An item with no payload has nothing to launch, and the panel stays
                            // open.
                            if (titleAction2 == null || titleAction2.equals("")) {
                                return;
                            }
                            executeLaunchAction();
                            break;
                        case 1000:
                        case 1001:
                            // Without a payload these two open the app chooser titled Clock or
                            // Calculator, passing the slot index; that call parks the window
                            // itself. With a payload they launch the stored app.
                            if (titleAction2 == null || titleAction2.equals("")) {
                                if (id == 1000) {
                                    openAllApps("Clock", i);
                                } else {
                                    openAllApps("Calculator", i);
                                }
                                return;
                            }
                            executeLaunchAction();
                            break;
                        default:
                            return;
                    }
                    dismissAndRemove();
                }
            }
        };
        // The order of these steps matters. The listeners above must exist before findViews
        // attaches them, and the layout is inflated before findViews looks up views. toggleManager
        // and the fonts exist before refreshContent uses them, and updateLayoutParams fills the
        // window params that addToWindow needs later.
        service = (ControlCenterService) context;
        inflateLayout();
        toggleManager = ToggleManager.getInstance(service);
        normalTimeoutFont = DeviceUtil.getNormalTypeface(service);
        selectedTimeoutFont = DeviceUtil.getSelectedTypeface(service);
        findViews();
        updateLayoutParams();
        loadAnimations();
        refreshContent(false);
        setOnTouchListener(touchListener);
    }

    /**
     * Runs the action named by pendingAction once. The name is first mapped to a code from 0 to
     * 11; unlisted names keep -1 and reach the default branch. That branch passes pendingTitle and
     * pendingAction to launchMusicApp when both are non-empty. Both fields are reset to empty at
     * the end, so a second call without a new click does nothing.
     */
    private void executeLaunchAction() {
        boolean z = false;
        int i = 0;
        int action = -1;
        switch (pendingAction) {
            case "AIR_LAUNCH":
                action = 3;
                break;
            case "BLUETOOTH_LAUNCH":
                action = 6;
                break;
            case "CAMERA_LAUNCH":
                action = 1;
                break;
            case "LOCATION_LAUNCH":
                action = 7;
                break;
            case "MUSIC_NEXT":
                action = 10;
                break;
            case "MUSIC_PLAY":
                action = 11;
                break;
            case "MUSIC_PREVIOUS":
                action = 9;
                break;
            case "ROTATE_LAUNCH":
                action = 8;
                break;
            case "SCREEN_LAUNCH":
                action = 0;
                break;
            case "SLIENT_LAUNCH":
                action = 4;
                break;
            case "SPLASH_LAUNCH":
                action = 2;
                break;
            case "WIFI_LAUNCH":
                action = 5;
                break;
        }
        switch (action) {
            case 0: {
                Intent intent = new Intent(service, ScreenShotActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                break;
            }
            case 1:
                DeviceUtil.openCamera(service);
                break;
            case 2: {
                // Flashlight: toggles, reads back the new state and shows it on the slot icon at
                // pendingIndex and on pressedView. For example, off before and on after gives
                // level 1, the white slot background and the flash-on icon tinted with
                // icon_flash_on.
                toggleManager.getFlashlightManager().setFlashlight(!toggleManager.getFlashlightManager().isFlashlightOn());
                int i2 = toggleManager.getFlashlightManager().isFlashlightOn() ? 1 : 0;
                bottomIcons[pendingIndex].setImageLevel(i2);
                if (i2 != 0) {
                    pressedView.setBackgroundResource(R.drawable.control_item_bg_white);
                    bottomIcons[pendingIndex].setImageResource(R.drawable.ic_flash_on);
                    bottomIcons[pendingIndex].getDrawable().setColorFilter(service.getResources().getColor(R.color.icon_flash_on), PorterDuff.Mode.SRC_ATOP);
                } else {
                    pressedView.setBackgroundResource(R.drawable.control_item_bg);
                    bottomIcons[pendingIndex].setImageResource(R.drawable.ic_flash);
                    bottomIcons[pendingIndex].getDrawable().setColorFilter(service.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                break;
            }
            case 3:
                toggleManager.getAirplaneModeController().toggleAirplaneMode();
                dismissAndRemove();
                break;
            case 4: {
                service.getPackageManager();
                NotificationManager manager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Silent mode is toggled first and then read back, so the icon animation and
                // status text follow the state after the change. The icon resources must be
                // animation lists, since their drawables are cast and started.
                toggleManager.getRingerController().toggleSilentMode();
                boolean isSilentMode = toggleManager.getRingerController().isSilentMode();
                if (isSilentMode) {
                    silentIcon.setImageResource(R.drawable.ic_slient_off_to_on);
                    ((AnimationDrawable) silentIcon.getDrawable()).start();
                    silentContainer.setBackgroundResource(R.drawable.control_item_bg_white);
                } else {
                    silentIcon.setImageResource(R.drawable.ic_slient_on_to_off);
                    ((AnimationDrawable) silentIcon.getDrawable()).start();
                    silentContainer.setBackgroundResource(R.drawable.control_item_bg);
                }
                showStatusText(service.getString(R.string.str_do_not_disturb), isSilentMode);
                break;
            }
            case 5: {
                // Wi-Fi: i is the target state, which is 1 unless the controller reports 1 now.
                // The icon shows the target before the toggle call, and the status text reads On
                // when the target is 1.
                if (toggleManager.getNfcController().isWifiEnabled() != 1) {
                    i = 1;
                }
                wifiIcon.setImageLevel(i);
                toggleManager.getNfcController().toggleWifi();
                String label = service.getString(R.string.str_wifi_connection);
                if (i == 1) {
                    z = true;
                }
                showStatusText(label, z);
                break;
            }
            case 6: {
                // Bluetooth follows the same rule as Wi-Fi, but passes the target state to
                // setBluetoothEnabled instead of toggling.
                if (toggleManager.getBluetoothController().getBluetoothState() != 1) {
                    i = 1;
                }
                bluetoothIcon.setImageLevel(i);
                toggleManager.getBluetoothController().setBluetoothEnabled(i);
                String label = service.getString(R.string.str_bluetooth_connection);
                if (i == 1) {
                    z = true;
                }
                showStatusText(label, z);
                break;
            }
            case 7:
                toggleManager.getLocationController().toggleLocation();
                break;
            case 8: {
                // Rotation: the icons take the current state, which equals the inverted level
                // StateLoadTask computes from the new state. For example, state 1 now gives icon
                // level 1 and the shake animation. The target i stays 0, and the lock text reads
                // On because i is not 1.
                int rotationState = toggleManager.getRotationController().getRotationState();
                rotationIcon.setImageLevel(rotationState);
                rotationCircle.setImageLevel(rotationState);
                if (rotationState == 1) {
                    rotationCircle.clearAnimation();
                    rotationCircle.startAnimation(AnimationUtils.loadAnimation(service, R.anim.rote_shake));
                } else {
                    rotationCircle.clearAnimation();
                    rotationCircle.startAnimation(AnimationUtils.loadAnimation(service, R.anim.rote_360));
                }
                rotationIcon.clearAnimation();
                rotationIcon.startAnimation(AnimationUtils.loadAnimation(service, R.anim.rote_shake_in));
                if (toggleManager.getRotationController().getRotationState() != 1) {
                    i = 1;
                }
                toggleManager.getRotationController().setRotationState(i);
                String label = service.getString(R.string.str_portrait_orientation_lock);
                if (i != 1) {
                    z = true;
                }
                showStatusText(label, z);
                break;
            }
            case 9:
                // Each music action sends its own key code through the service's music controller;
                // the click handler parks the panel afterwards.
                service.getMusicController().sendKeyEvent(88);
                break;
            case 10:
                service.getMusicController().sendKeyEvent(87);
                break;
            case 11:
                service.getMusicController().sendKeyEvent(85);
                break;
            default:
                // Any other name is an item subtitle. Empty strings mean there is no pending
                // launch, as after onStopped cleared them.
                if (!pendingAction.equals("") && !pendingTitle.equals("")) {
                    launchMusicApp(pendingTitle, pendingAction);
                }
                break;
        }
        pendingAction = "";
        pendingTitle = "";
    }

    /**
     * Gives refreshContent a ready tracker: it obtains one if none exists and otherwise clears the
     * old samples. onTouchEvent sets the field to null after every release.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Looks up every view of the freshly inflated layout and attaches the shared listeners. It
     * must follow inflateLayout, and it runs again from refreshLayout, replacing every stored view
     * reference. Top tiles and bottom slots get touch, click and long-click, while center tiles
     * get touch and click. Among the music controls, only the card has long-click.
     */
    private void findViews() {
        Log.e("ControlCenterView", "initView");
        wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);
        topContainer1 = (ViewGroup) findViewById(R.id.top_container_1);
        topContainer2 = (ViewGroup) findViewById(R.id.top_container_2);
        ViewGroup topContainer11 = (ViewGroup) findViewById(R.id.top_container_11);
        ViewGroup topContainer12 = (ViewGroup) findViewById(R.id.top_container_12);
        ViewGroup topContainer13 = (ViewGroup) findViewById(R.id.top_container_13);
        ViewGroup topContainer14 = (ViewGroup) findViewById(R.id.top_container_14);
        ViewGroup centerContainer11 = (ViewGroup) findViewById(R.id.center_container_11);
        silentContainer = (ViewGroup) findViewById(R.id.center_container_12);
        ViewGroup centerContainer13 = (ViewGroup) findViewById(R.id.center_container_13);
        ViewGroup bottomContainer11 = (ViewGroup) findViewById(R.id.bottom_container_11);
        ViewGroup bottomContainer12 = (ViewGroup) findViewById(R.id.bottom_container_12);
        ViewGroup bottomContainer13 = (ViewGroup) findViewById(R.id.bottom_container_13);
        ViewGroup bottomContainer14 = (ViewGroup) findViewById(R.id.bottom_container_14);
        ViewGroup bottomContainer21 = (ViewGroup) findViewById(R.id.bottom_container_21);
        ViewGroup bottomContainer22 = (ViewGroup) findViewById(R.id.bottom_container_22);
        ViewGroup bottomContainer23 = (ViewGroup) findViewById(R.id.bottom_container_23);
        ViewGroup bottomContainer24 = (ViewGroup) findViewById(R.id.bottom_container_24);
        rootView = findViewById(R.id.root_view);
        rootView.setOnTouchListener(touchListener);
        findViewById(R.id.cc_container).setOnTouchListener(touchListener);
        AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_out);
        AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_in);
        topContainer11.setOnTouchListener(touchListener);
        topContainer12.setOnTouchListener(touchListener);
        topContainer13.setOnTouchListener(touchListener);
        topContainer14.setOnTouchListener(touchListener);
        topContainer2.setOnTouchListener(touchListener);
        centerContainer11.setOnTouchListener(touchListener);
        silentContainer.setOnTouchListener(touchListener);
        centerContainer13.setOnTouchListener(touchListener);
        bottomContainer11.setOnTouchListener(touchListener);
        bottomContainer12.setOnTouchListener(touchListener);
        bottomContainer13.setOnTouchListener(touchListener);
        bottomContainer14.setOnTouchListener(touchListener);
        bottomContainer21.setOnTouchListener(touchListener);
        bottomContainer22.setOnTouchListener(touchListener);
        bottomContainer23.setOnTouchListener(touchListener);
        bottomContainer24.setOnTouchListener(touchListener);
        topContainer11.setOnClickListener(clickListener);
        topContainer12.setOnClickListener(clickListener);
        topContainer13.setOnClickListener(clickListener);
        topContainer14.setOnClickListener(clickListener);
        topContainer11.setOnLongClickListener(longClickListener);
        topContainer12.setOnLongClickListener(longClickListener);
        topContainer13.setOnLongClickListener(longClickListener);
        topContainer14.setOnLongClickListener(longClickListener);
        centerContainer11.setOnClickListener(clickListener);
        silentContainer.setOnClickListener(clickListener);
        centerContainer13.setOnClickListener(clickListener);
        bottomContainer11.setOnClickListener(clickListener);
        bottomContainer12.setOnClickListener(clickListener);
        bottomContainer13.setOnClickListener(clickListener);
        bottomContainer14.setOnClickListener(clickListener);
        bottomContainer21.setOnClickListener(clickListener);
        bottomContainer22.setOnClickListener(clickListener);
        bottomContainer23.setOnClickListener(clickListener);
        bottomContainer24.setOnClickListener(clickListener);
        bottomContainer11.setOnLongClickListener(longClickListener);
        bottomContainer12.setOnLongClickListener(longClickListener);
        bottomContainer13.setOnLongClickListener(longClickListener);
        bottomContainer14.setOnLongClickListener(longClickListener);
        bottomContainer21.setOnLongClickListener(longClickListener);
        bottomContainer22.setOnLongClickListener(longClickListener);
        bottomContainer23.setOnLongClickListener(longClickListener);
        bottomContainer24.setOnLongClickListener(longClickListener);
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.sb_brightness);
        brightnessExpandSeekBar = (VerticalSeekBar) findViewById(R.id.sb_brightness_expand);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.sb_volume);
        findSoundViews();
        brightnessIcon = (ImageView) findViewById(R.id.iv_brightness);
        brightnessExpandIcon = (ImageView) findViewById(R.id.iv_brightness_expand);
        autoBrightnessIcon = (ImageView) findViewById(R.id.iv_auto_brightness);
        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
        autoBrightnessContainer = (LinearLayout) findViewById(R.id.iv_auto_brightness_container);
        autoBrightnessIcon.setOnClickListener(clickListener);
        autoBrightnessIcon.setOnTouchListener(touchListener);
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
        brightnessExpandSeekBar.setOnSeekBarChangeListener(seekBarListener);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        brightnessSeekBar.setOnTouchListener(touchListener);
        brightnessExpandSeekBar.setOnTouchListener(touchListener);
        volumeSeekBar.setOnTouchListener(touchListener);
        brightnessSeekBar.setOnLongPressListener(longPressListener);
        volumeSeekBar.setOnLongPressListener(longPressListener);
        arrowContainer = (FrameLayout) findViewById(R.id.iv_arrow_container);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        airIcon = (ImageView) findViewById(R.id.top_iv_11);
        locationIcon = (ImageView) findViewById(R.id.top_iv_12);
        wifiIcon = (ImageView) findViewById(R.id.top_iv_13);
        bluetoothIcon = (ImageView) findViewById(R.id.top_iv_14);
        // The slot order 11 to 14 then 21 to 24 fixes the index used by clickListener,
        // refreshContent and the flashlight branch.
        ImageView[] icons = new ImageView[8];
        icons[0] = (ImageView) findViewById(R.id.bottom_iv_11);
        icons[1] = (ImageView) findViewById(R.id.bottom_iv_12);
        icons[2] = (ImageView) findViewById(R.id.bottom_iv_13);
        icons[3] = (ImageView) findViewById(R.id.bottom_iv_14);
        icons[4] = (ImageView) findViewById(R.id.bottom_iv_21);
        icons[5] = (ImageView) findViewById(R.id.bottom_iv_22);
        icons[6] = (ImageView) findViewById(R.id.bottom_iv_23);
        icons[7] = (ImageView) findViewById(R.id.bottom_iv_24);
        bottomIcons = icons;
        bottomBarContainers = new ViewGroup[]{bottomContainer11, bottomContainer12, bottomContainer13, bottomContainer14, bottomContainer21, bottomContainer22, bottomContainer23, bottomContainer24};
        rotationIcon = (ImageView) findViewById(R.id.center_iv_11);
        rotationCircle = (ImageView) findViewById(R.id.center_iv_rote_circle);
        silentIcon = (ImageView) findViewById(R.id.center_iv_12);
        findViewById(R.id.root_view_parent).setOnTouchListener(touchListener);
        RelativeLayout musicTopContainer = (RelativeLayout) findViewById(R.id.music_top_cotainer);
        musicTitleText = (TextView) findViewById(R.id.music_tv_first);
        musicArtistText = (TextView) findViewById(R.id.music_tv_second);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        LinearLayout playContainer = (LinearLayout) findViewById(R.id.iv_play_container);
        LinearLayout previousContainer = (LinearLayout) findViewById(R.id.iv_previous_container);
        LinearLayout nextContainer = (LinearLayout) findViewById(R.id.iv_next_container);
        musicTopContainer.setOnTouchListener(touchListener);
        playContainer.setOnTouchListener(touchListener);
        previousContainer.setOnTouchListener(touchListener);
        nextContainer.setOnTouchListener(touchListener);
        musicTopContainer.setOnClickListener(clickListener);
        playContainer.setOnClickListener(clickListener);
        previousContainer.setOnClickListener(clickListener);
        nextContainer.setOnClickListener(clickListener);
        musicTopContainer.setOnLongClickListener(longClickListener);
        // Selecting the view and using marquee ellipsizing on a single line lets a long artist
        // name scroll.
        musicArtistText.setSelected(true);
        musicArtistText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        musicArtistText.setSingleLine();
        screenTimeoutContainer = (LinearLayout) findViewById(R.id.screen_timeout_container);
        brightnessExpandContainer = (RelativeLayout) findViewById(R.id.brightness_expand_container);
        brightnessExpandContainer.setOnClickListener(clickListener);
        timeoutText1 = (TextView) findViewById(R.id.tv_screen_timeout_1);
        timeoutText2 = (TextView) findViewById(R.id.tv_screen_timeout_2);
        timeoutText3 = (TextView) findViewById(R.id.tv_screen_timeout_3);
        timeoutText4 = (TextView) findViewById(R.id.tv_screen_timeout_4);
        timeoutText5 = (TextView) findViewById(R.id.tv_screen_timeout_5);
        timeoutText6 = (TextView) findViewById(R.id.tv_screen_timeout_6);
        timeoutText1.setOnClickListener(clickListener);
        timeoutText2.setOnClickListener(clickListener);
        timeoutText3.setOnClickListener(clickListener);
        timeoutText4.setOnClickListener(clickListener);
        timeoutText5.setOnClickListener(clickListener);
        timeoutText6.setOnClickListener(clickListener);
        timeoutText1.setOnTouchListener(touchListener);
        timeoutText2.setOnTouchListener(touchListener);
        timeoutText3.setOnTouchListener(touchListener);
        timeoutText4.setOnTouchListener(touchListener);
        timeoutText5.setOnTouchListener(touchListener);
        timeoutText6.setOnTouchListener(touchListener);
        statusText = (TextView) findViewById(R.id.tv_status);
    }

    /**
     * Replaces the whole child tree with a new inflate of the panel layout sized to screenWidth by
     * screenHeight. Every view reference held from before is stale afterwards until findViews
     * runs.
     */
    private void inflateLayout() {
        Log.e("ControlCenterView", "Set layout content");
        removeAllViews();
        View inflate = RelativeLayout.inflate(getContext(), R.layout.activity_controlcenter, null);
        inflate.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        addView(inflate);
    }

    /**
     * Looks up the expanded sound panel; its three sliders share seekBarListener. Each stream's
     * icon, slider container and label container are stored, so showSoundExpand and showSoundPanel
     * can show or hide them together.
     */
    private void findSoundViews() {
        soundExpandContainer = (ViewGroup) findViewById(R.id.sound_expand_container);
        soundExpandContainer.setOnClickListener(clickListener);
        ringtoneVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.sb_sound_ringtone_expand);
        musicVolumeExpandSeekBar = (VerticalSeekBar) findViewById(R.id.sb_sound_music_expand);
        notificationVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.sb_sound_notification_expand);
        ringtoneVolumeIcon = (ImageView) findViewById(R.id.iv_sound_ringtone_expand);
        musicVolumeIcon = (ImageView) findViewById(R.id.iv_sound_music_expand);
        notificationVolumeIcon = (ImageView) findViewById(R.id.iv_sound_notification_expand);
        ringtoneVolumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        musicVolumeExpandSeekBar.setOnSeekBarChangeListener(seekBarListener);
        notificationVolumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        musicVolumeContainer = (ViewGroup) findViewById(R.id.iv_sound_music_expand_container);
        ringtoneVolumeContainer = (ViewGroup) findViewById(R.id.iv_sound_ringtone_expand_container);
        notificationVolumeContainer = (ViewGroup) findViewById(R.id.iv_sound_notification_expand_container);
        musicVolumeLabelContainer = (ViewGroup) findViewById(R.id.tv_sound_music_expand_container1);
        ringtoneLabelContainer = (ViewGroup) findViewById(R.id.tv_sound_ringtone_expand_container);
        notificationLabelContainer = (ViewGroup) findViewById(R.id.tv_sound_notification_expand_container);
    }

    /**
     * Full rebuild after a size or orientation change: new views, fresh listener bindings and
     * window params from the current display. It then calls refreshContent(true), so the wallpaper
     * reloads if the panel is shown. loadAnimations is not called here, and the existing Animation
     * objects keep serving the new views.
     */
    private void refreshLayout() {
        Log.d("ControlCenterView", "updateLayout");
        inflateLayout();
        findViews();
        updateLayoutParams();
        refreshContent(true);
    }

    /**
     * Rewrites the shared layoutParams for either state and returns that same object. To show, the
     * window sits at 0,0 with one flag value. Otherwise it is parked one screen width to the left
     * or right, or 1.2 screen heights down for the bottom bar, with another flag value. A 1080 by
     * 2400 display with the bottom bar parks at y 2880.
     */
    public WindowManager.LayoutParams buildLayoutParams(boolean forShow) {
        int flags;
        if (forShow) {
            layoutParams.y = 0;
            layoutParams.x = 0;
            flags = 1312;
        } else {
            // park the window off screen on the side the panel comes from
            int y = 0;
            if (service.getBarPosition() == 1) {
                layoutParams.x = -realMetrics.widthPixels;
            } else if (service.getBarPosition() != 2) {
                layoutParams.x = 0;
                y = realMetrics.heightPixels * 12 / 10;
            } else {
                layoutParams.x = realMetrics.widthPixels;
            }
            layoutParams.y = y;
            flags = 552;
        }
        layoutParams.flags = flags;
        return layoutParams;
    }

    /**
     * PurchaseActivity callback that drops the pending action, so a later onCancel finds empty
     * names and executeLaunchAction does nothing.
     */
    @Override
    public void onStopped() {
        pendingAction = "";
        pendingTitle = "";
    }

    /**
     * Animates alpha to 0.8 with the default duration; the release branch of touchListener sets
     * alpha back to 1.
     */
    public void dimView(View view) {
        view.animate().alpha(0.8f).start();
    }

    /**
     * Scales both axes to f over 250 ms with overshoot. A press uses 1.5 on timeout options and
     * 0.8 on music controls, and resetScale returns them to 1.
     */
    public void scaleView(View view, float f) {
        view.animate().scaleX(f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
        view.animate().scaleY(f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Parks the panel, then opens AllAppActivity with the title and the clicked slot index as
     * extras. The new-task flag is needed because the activity is started from a service Context.
     */
    public void openAllApps(String str, int i) {
        dismissAndRemove();
        Intent intent = new Intent(service, AllAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("all_app_title", str);
        intent.putExtra("index_click", i);
        service.startActivity(intent);
    }

    /**
     * Parks the panel before passing both strings to the app launcher. The default branch of
     * executeLaunchAction passes the item's payload first and its subtitle second.
     */
    public void launchMusicApp(String title, String subtitle) {
        dismissAndRemove();
        toggleManager.getAppLauncher().launchApp(title, subtitle);
    }

    /**
     * Shows "feature: On" or "feature: Off" in the status line and also as a short Toast. If the
     * line is already visible, it restarts statusFadeOut with the new text; otherwise the arrow
     * fades out and the line fades in. When either status animation ends, animationListener hides
     * the line and brings the arrow back.
     */
    public void showStatusText(String feature, boolean on) {
        String status;
        int visibility = statusText.getVisibility();
        if (visibility == VISIBLE) {
            statusText.startAnimation(statusFadeOut);
            StringBuilder sb = new StringBuilder();
            sb.append(feature);
            sb.append(": ");
            if (on) {
                status = "On";
            } else {
                status = "Off";
            }
            sb.append(status);
            statusText.setText(sb.toString());
        } else {
            arrowIcon.startAnimation(statusTextFade);
            statusText.setVisibility(VISIBLE);
            statusText.startAnimation(statusFadeIn);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(feature);
            sb2.append(": ");
            if (on) {
                status = "On";
            } else {
                status = "Off";
            }
            sb2.append(status);
            statusText.setText(sb2.toString());
        }
        Toast.makeText(service, statusText.getText(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the view to the service's window manager in the parked position from
     * buildLayoutParams(false), so it starts hidden; updateControlCenterView later moves it on
     * screen. updateLayoutParams must have filled layoutParams first, which the constructor does.
     */
    public void addToWindow() {
        Log.e("ControlCenterView", "addWallpaperView");
        service.getWindowManager().addView(this, buildLayoutParams(false));
    }

    /**
     * Brings the panel up to date. The wallpaper is reloaded only when visibleOnly is true and the
     * panel is shown, and the constructor passes false. Device state loads asynchronously, while
     * bottom icons, row visibility, the timeout highlight and music info are set right away.
     */
    public void refreshContent(boolean visibleOnly) {
        int i2 = 0;
        wallpaperView.setSystemUiVisibility(4);
        if (visibleOnly && shown) {
            // Type 2 uses the service's background bitmap, blurred when is_blur is set; a null
            // bitmap falls to the transparent image. Type 1 blurs the system wallpaper with radius
            // 20 and sampling 7, which needs that drawable to be a BitmapDrawable. Type 0 uses the
            // bundled image, and type 4 starts ScreenCapture on API 21 and above without setting
            // an image here.
            int type = AppPreferences.getInstance(service).getInt("wallpaper_type", 0);
            if (type == 2 && service.getBackgroundBitmap() != null) {
                if (AppPreferences.getInstance(service).getBoolean("is_blur", false)) {
                    wallpaperView.setImageBitmap(service.getBlurredBitmap());
                } else {
                    wallpaperView.setImageBitmap(service.getBackgroundBitmap());
                }
            } else if (type == 1) {
                jp.wasabeef.blurry.Blurry.Composer blur = jp.wasabeef.blurry.Blurry.with(service);
                blur.radius(20);
                blur.sampling(7);
                blur.from(((BitmapDrawable) WallpaperManager.getInstance(service).getDrawable()).getBitmap()).into(wallpaperView);
            } else if (type == 0) {
                wallpaperView.setImageResource(R.drawable.wallpaper);
            } else if (type == 4) {
                Log.d("TEST", "request start screenshot");
                if (Build.VERSION.SDK_INT >= 21) {
                    ScreenCapture.getInstance(service).startCapture();
                }
            } else {
                wallpaperView.setImageResource(R.drawable.transparent_wallpaper);
            }
        }
        System.currentTimeMillis();
        new StateLoadTask().execute(new Void[0]);
        // Icons come from the item list in order; a null item stops the loop and leaves later
        // slots unchanged. Every filled slot gets the normal background, which undoes a flashlight
        // highlight.
        for (int i3 = 0; i3 < service.getItems().size(); i3++) {
            ControlItem controlItem = (ControlItem) service.getItems().get(i3);
            if (controlItem == null) {
                break;
            }
            bottomIcons[i3].setImageDrawable(controlItem.getIcon());
            ((View) bottomIcons[i3].getParent()).setBackgroundResource(R.drawable.control_item_bg);
        }
        // The second row shows only as many slots as there are items beyond four. For example, 6
        // items leave slots 4 and 5 visible and hide 6 and 7. Four or fewer items hide the whole
        // row.
        if (service.getItems().size() <= 4) {
            while (i2 < 4) {
                bottomBarContainers[i2 + 4].setVisibility(GONE);
                i2++;
            }
        } else {
            int size = service.getItems().size();
            for (int i4 = 0; i4 < 4; i4++) {
                if (i4 < size - 4) {
                    bottomBarContainers[i4 + 4].setVisibility(VISIBLE);
                } else {
                    bottomBarContainers[i4 + 4].setVisibility(GONE);
                }
            }
        }
        // The highlight follows the stored timeout index, using the same 0 to 5 indices the
        // timeout options write.
        setScreenTimeoutView(toggleManager.getScreenController().getScreenTimeout());
        updateMusicInfo();
        updateMusicPlayIcon();
        // Readies a velocity tracker for the next drag.
        resetVelocityTracker();
    }

    /**
     * Closes the expanded brightness panel and returns to the main one. rootView fades in from 0,
     * the arrow returns, and the auto control and large icon hide. The large slider then plays its
     * out animation, whose end hides the container. The main slider is synced to the current
     * brightness, and orientation value 2 picks the Land animation.
     */
    public void showBrightnessPanel() {
        arrowContainer.setVisibility(VISIBLE);
        rootView.setAlpha(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.brightness_anim_out_duration)).setListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                rootView.setAlpha(1);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
        autoBrightnessContainer.setVisibility(GONE);
        brightnessExpandIcon.setVisibility(GONE);
        if (DeviceUtil.isTablet(service)) {
            brightnessExpandSeekBar.startAnimation(brightnessOutTablet);
        }
        if (service.getResources().getConfiguration().orientation == 2) {
            brightnessExpandSeekBar.startAnimation(brightnessOutLand);
        } else {
            brightnessExpandSeekBar.startAnimation(brightnessOut);
        }
        brightnessSeekBar.setProgress(toggleManager.getScreenController().getBrightness());
    }

    /**
     * Cancels any running press animation on the view and returns it to scale 1 over 150 ms.
     */
    public void resetScale(View view) {
        view.animate().cancel();
        view.animate().scaleX(1f).setDuration(150).setInterpolator(new OvershootInterpolator()).start();
        view.animate().scaleY(1f).setDuration(150).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Closes the timeout chooser the same way showBrightnessPanel closes the brightness panel.
     * rootView fades back in at the default duration, and the chooser plays its out animation,
     * which hides it when it ends.
     */
    public void showScreenTimeoutPanel() {
        rootView.setAlpha(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                rootView.setAlpha(1);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
        if (DeviceUtil.isTablet(service)) {
            screenTimeoutContainer.startAnimation(screenTimeoutOutTablet);
        }
        if (service.getResources().getConfiguration().orientation == 2) {
            screenTimeoutContainer.startAnimation(screenTimeoutOutLand);
        } else {
            screenTimeoutContainer.startAnimation(screenTimeoutOut);
        }
    }

    /**
     * Grows the view to 1.08 on both axes with overshoot over 250 ms; resetScale undoes it.
     */
    public void enlargeView(View view) {
        view.animate().scaleX(1.08f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
        view.animate().scaleY(1.08f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * A back key release goes to the registered BackPressListener once: the listener is called and
     * cleared, and the event is consumed. With no listener, for the key press itself or for any
     * other key, normal dispatch runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && backButtonListener != null) {
            backButtonListener.onBack();
            setBackButtonListener(null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Closes the expanded sound panel. Icons, slider containers and labels hide at once, and
     * rootView fades in. The three sliders run soundFadeOut, whose end hides the container. The
     * main volume slider is set to the music stream scaled to its range: volume 6 of 15 on a bar
     * with max 200 gives 80.
     */
    public void showSoundPanel() {
        musicVolumeContainer.setVisibility(GONE);
        ringtoneVolumeContainer.setVisibility(GONE);
        notificationVolumeContainer.setVisibility(GONE);
        musicVolumeLabelContainer.setVisibility(GONE);
        ringtoneLabelContainer.setVisibility(GONE);
        notificationLabelContainer.setVisibility(GONE);
        arrowContainer.setVisibility(VISIBLE);
        rootView.setAlpha(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.brightness_anim_out_duration)).setListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                rootView.setAlpha(1);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();

        musicVolumeIcon.setVisibility(GONE);
        ringtoneVolumeIcon.setVisibility(GONE);
        notificationVolumeIcon.setVisibility(GONE);

        ringtoneVolumeSeekBar.startAnimation(soundFadeOut);
        musicVolumeExpandSeekBar.startAnimation(soundFadeOut);
        notificationVolumeSeekBar.startAnimation(soundFadeOut);
        volumeSeekBar.setProgress((toggleManager.getHotspotController().getVolume(3) * volumeSeekBar.getMax()) / toggleManager.getHotspotController().getMaxVolume(3));
    }

    /**
     * Drops any back listener and parks the window off screen. The view stays added to the window
     * manager, so showing it again needs only updateControlCenterView.
     */
    public void dismissAndRemove() {
        Log.e("ControlCenterView", "Dismiss and remove");
        setBackButtonListener(null);
        updateViewLayoutRemove();
    }

    /**
     * Closes one level at a time. A hidden rootView means an expanded panel is open, so the first
     * visible one of timeout, brightness and sound closes back to the main panel. Otherwise shown
     * is cleared, the arrow hidden, and the slide-out for the bar position started;
     * animationListener chains it into the wallpaper fade and dismissAndRemove. A RateStarDialog
     * is built on each such close while is_rate is false.
     */
    public void dismissWithAnim() {
        if (rootView == null || rootView.getVisibility() != VISIBLE) {
            if (screenTimeoutContainer != null && screenTimeoutContainer.getVisibility() == VISIBLE) {
                showScreenTimeoutPanel();
                return;
            } else if (brightnessExpandContainer != null && brightnessExpandContainer.getVisibility() == VISIBLE) {
                showBrightnessPanel();
                return;
            } else if (soundExpandContainer != null && soundExpandContainer.getVisibility() == VISIBLE) {
                showSoundPanel();
                return;
            } else {
                return;
            }
        }
        shown = false;
        arrowContainer.setAlpha(0);
        Animation outAnimation = bottomOut;
        if (service.getBarPosition() == 1) {
            outAnimation = leftOut;
        } else if (service.getBarPosition() == 2) {
            outAnimation = rightOut;
        }
        rootView.startAnimation(outAnimation);
        if (!AppPreferences.getInstance(service).getBoolean("is_rate", false)) {
            Log.d("ControlCenterView", "dismissWithAnim: RATE");
            new RateStarDialog(service);
        }
    }

    /**
     * Loads every animation; the bottomIn check turns later calls into no-ops. Only the out and
     * status animations get animationListener, since only their ends change visibility. The in
     * animations have no listener.
     */
    public void loadAnimations() {
        if (bottomIn == null) {
            bottomIn = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_in);
            Animation leftIn = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_in);
            Animation rightIn = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_in);
            bottomIn.setInterpolator(new OvershootInterpolator(1.0f));
            leftIn.setInterpolator(new OvershootInterpolator(1.0f));
            rightIn.setInterpolator(new OvershootInterpolator(1.0f));
            bottomOut = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_out);
            leftOut = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_out);
            rightOut = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_out);
            fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.control_activity_fade_out);
            soundFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.sound_layout_fade_out);

            screenTimeoutIn = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in);
            screenTimeoutLandIn = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_land);
            screenTimeoutTabletIn = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_tablet);
            screenTimeoutOut = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out);
            screenTimeoutOutLand = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_land);
            screenTimeoutOutTablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_tablet);
            brightnessIn = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in);
            brightnessInLand = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_land);
            brightnessInTablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_tablet);
            brightnessOut = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out);
            brightnessOutLand = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_land);
            brightnessOutTablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_tablet);
            bottomOut.setAnimationListener(animationListener);
            leftOut.setAnimationListener(animationListener);
            rightOut.setAnimationListener(animationListener);
            fadeOut.setAnimationListener(animationListener);
            soundFadeOut.setAnimationListener(animationListener);

            screenTimeoutOut.setAnimationListener(animationListener);
            screenTimeoutOutLand.setAnimationListener(animationListener);
            screenTimeoutOutTablet.setAnimationListener(animationListener);
            brightnessOut.setAnimationListener(animationListener);
            brightnessOutLand.setAnimationListener(animationListener);
            brightnessOutTablet.setAnimationListener(animationListener);
            statusFadeIn = AnimationUtils.loadAnimation(service, R.anim.anim_status);
            statusFadeOut = AnimationUtils.loadAnimation(service, R.anim.anim_status_2);
            statusFadeIn.setAnimationListener(animationListener);
            statusFadeOut.setAnimationListener(animationListener);
            statusTextFade = AnimationUtils.loadAnimation(service, android.R.anim.fade_out);
            statusTextFade.setAnimationListener(animationListener);
        }
    }

    /**
     * Creates the shared window params and metric holders on first use, then refreshes them from
     * the current display. The window covers the full real screen and starts in the parked
     * position for the bar side, as in buildLayoutParams. The window type depends on
     * DeviceUtil.isOreoOrLater. Flags, pixel format, gravity, system UI visibility and the fade
     * window animation are fixed values.
     */
    public void updateLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        if (metrics == null) {
            metrics = new DisplayMetrics();
        }
        if (realMetrics == null) {
            realMetrics = new DisplayMetrics();
        }
        service.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        service.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        layoutParams.height = realMetrics.heightPixels;
        layoutParams.width = realMetrics.widthPixels;
        if (service.getBarPosition() == 1) {
            layoutParams.x = -realMetrics.widthPixels;
            layoutParams.y = 0;
        } else if (service.getBarPosition() != 2) {
            layoutParams.x = 0;
            layoutParams.y = realMetrics.heightPixels * 12 / 10;
        } else {
            layoutParams.x = realMetrics.widthPixels;
            layoutParams.y = 0;
        }
        if (!DeviceUtil.isOreoOrLater()) {
            layoutParams.type = 2007;
        } else {
            layoutParams.type = 2038;
        }
        layoutParams.flags = 552;
        layoutParams.format = -2;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.systemUiVisibility = 5894;
        layoutParams.windowAnimations = R.style.ControlPanelAnimationFade;
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * Opens the large brightness panel. rootView and the arrow hide, and the container and auto
     * control show with the auto icon matching the current setting. The large slider slides in,
     * using the Land variant when the orientation value is 2.
     */
    public void showBrightnessExpand() {
        rootView.setVisibility(GONE);
        arrowContainer.setVisibility(GONE);
        brightnessExpandContainer.setVisibility(VISIBLE);
        autoBrightnessIcon.setImageLevel(toggleManager.getScreenController().isAutoBrightness() ? 1 : 0);
        autoBrightnessContainer.setVisibility(VISIBLE);
        brightnessExpandIcon.setVisibility(VISIBLE);
        if (DeviceUtil.isTablet(service)) {
            brightnessExpandSeekBar.startAnimation(brightnessInTablet);
        }
        if (service.getResources().getConfiguration().orientation == 2) {
            brightnessExpandSeekBar.startAnimation(brightnessInLand);
        } else {
            brightnessExpandSeekBar.startAnimation(brightnessIn);
        }
    }

    /**
     * Opens the timeout chooser by hiding rootView; dismissWithAnim treats a hidden rootView as
     * the sign that a chooser is open.
     */
    public void showScreenTimeout() {
        rootView.setVisibility(GONE);
        screenTimeoutContainer.setVisibility(VISIBLE);
        if (DeviceUtil.isTablet(service)) {
            screenTimeoutContainer.startAnimation(screenTimeoutTabletIn);
        }
        if (service.getResources().getConfiguration().orientation == 2) {
            screenTimeoutContainer.startAnimation(screenTimeoutLandIn);
        } else {
            screenTimeoutContainer.startAnimation(screenTimeoutIn);
        }
    }

    /**
     * Opens the large sound panel and seeds its sliders from the current volumes, scaling each
     * from the stream's range to the slider's. Volume 4 of 7 on a bar with max 100 gives 57 by
     * integer division. The volume is read through getMobileDataController and the maximum through
     * getHotspotController. The slide-in reuses the brightness in animations.
     */
    public void showSoundExpand() {
        rootView.setVisibility(GONE);
        arrowContainer.setVisibility(GONE);
        soundExpandContainer.setVisibility(VISIBLE);

        ringtoneVolumeIcon.setVisibility(VISIBLE);
        musicVolumeIcon.setVisibility(VISIBLE);
        notificationVolumeIcon.setVisibility(VISIBLE);

        musicVolumeContainer.setVisibility(VISIBLE);
        ringtoneVolumeContainer.setVisibility(VISIBLE);
        notificationVolumeContainer.setVisibility(VISIBLE);

        musicVolumeLabelContainer.setVisibility(VISIBLE);
        ringtoneLabelContainer.setVisibility(VISIBLE);
        notificationLabelContainer.setVisibility(VISIBLE);

        ringtoneVolumeSeekBar.setProgress((toggleManager.getMobileDataController().getVolume(2) * ringtoneVolumeSeekBar.getMax()) / toggleManager.getHotspotController().getMaxVolume(2));
        musicVolumeExpandSeekBar.setProgress((toggleManager.getMobileDataController().getVolume(3) * musicVolumeExpandSeekBar.getMax()) / toggleManager.getHotspotController().getMaxVolume(3));
        notificationVolumeSeekBar.setProgress((toggleManager.getMobileDataController().getVolume(5) * notificationVolumeSeekBar.getMax()) / toggleManager.getHotspotController().getMaxVolume(5));

        if (DeviceUtil.isTablet(service)) {
            ringtoneVolumeSeekBar.startAnimation(brightnessInTablet);
            musicVolumeExpandSeekBar.startAnimation(brightnessInTablet);
            notificationVolumeSeekBar.startAnimation(brightnessInTablet);
        }
        if (service.getResources().getConfiguration().orientation == 2) {
            ringtoneVolumeSeekBar.startAnimation(brightnessInLand);
            musicVolumeExpandSeekBar.startAnimation(brightnessInLand);
            notificationVolumeSeekBar.startAnimation(brightnessInLand);
            return;
        }
        ringtoneVolumeSeekBar.startAnimation(brightnessIn);
        musicVolumeExpandSeekBar.startAnimation(brightnessIn);
        notificationVolumeSeekBar.startAnimation(brightnessIn);
    }

    /**
     * Moves the attached window to its parked position. shown is cleared only when the update
     * succeeds; a failure, such as the view not being attached, is logged and leaves shown
     * unchanged.
     */
    public void updateViewLayoutRemove() {
        Log.d("ControlCenterView", "updateViewLayout removefalse");
        try {
            service.getWindowManager().updateViewLayout(this, buildLayoutParams(false));
            shown = false;
        } catch (Exception e) {
            Log.e("ControlCenterView", e.toString());
        }
    }

    /**
     * With storage permission, it parks the panel, shows a Toast and starts RecordActivity in a
     * new task. Without it, it requests the permission and still parks the panel.
     */
    public void openRecorder() {
        if (!PermissionUtils.isPermissionDenied(service, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            dismissAndRemove();
            Toast.makeText(service, "Open record screen", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(service, RecordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            return;
        }
        PermissionUtils.startPermissionRequest(service, "android.permission.WRITE_EXTERNAL_STORAGE");
        dismissAndRemove();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("ControlCenterView", "onAttachedToWindow ");
        // Re-arms the first-touch guard each time the view is attached.
        ignoreNextTouch = true;
    }

    /**
     * PurchaseActivity callback that runs whatever action the last click left in pendingAction and
     * pendingTitle.
     */
    @Override
    public void onCancel() {
        executeLaunchAction();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only an orientation change rebuilds the layout and closes the panel.
        if (lastOrientation != configuration.orientation) {
            // The layout is rebuilt first; then the new orientation is recorded and the window
            // parked.
            refreshLayout();
            lastOrientation = configuration.orientation;
            dismissAndRemove();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setBackButtonListener(null);
    }

    /**
     * Stores the new size, which inflateLayout and the drag math in onTouchEvent use, then
     * rebuilds the layout at that size. The first call after attaching replaces the 0 by 0 layout
     * made in the constructor.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width;
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = w;
        screenHeight = h;
        if (DeviceUtil.isTablet(service)) {
            DeviceUtil.adjustSize(service, (int) service.getResources().getDimension(R.dimen.item_size));
            DeviceUtil.adjustSize(service, (int) service.getResources().getDimension(R.dimen.item_container_size));
        } else {
            int totalMargin;
            if (w > h) {
                DeviceUtil.adjustSize(service, (int) service.getResources().getDimension(R.dimen.item_margin));
                totalMargin = DeviceUtil.adjustSize(service, ((int) service.getResources().getDimension(R.dimen.item_margin)) * 2);
            } else {
                totalMargin = ((((w * 94) / 104) / 2) - DeviceUtil.adjustSize(service, (int) service.getResources().getDimension(R.dimen.item_margin))) - DeviceUtil.adjustSize(service, ((int) service.getResources().getDimension(R.dimen.item_margin)) * 2);
            }
            width = totalMargin / 2;
        }
        refreshLayout();
    }

    /**
     * Collects ACTION_MOVE samples for the fling test on release. It is set to null after each
     * release and recreated by the next move or by refreshContent.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Set on attach and cleared by the first background touch in touchListener, which that touch
     * consumes.
     */
    boolean ignoreNextTouch = true;

    /**
     * Drag-to-close for the whole panel. On press and move, the panel follows the finger along the
     * bar's axis, and the wallpaper and arrow fade by how far it is in. On release, a fast enough
     * fling toward the bar's edge closes the panel; anything else snaps it back. The superclass
     * handler runs last on every path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int index = event.getActionIndex();
        final int action = event.getActionMasked();
        final int id = event.getPointerId(index);
        // Setting full opacity on every event undoes the zero alpha left by an earlier slide-out.
        rootView.setAlpha(1);
        int orientation = service.getResources().getConfiguration().orientation;
        if (arrowContainer == null) {
            arrowContainer = (FrameLayout) findViewById(R.id.iv_arrow_container);
            arrowContainer.setAlpha(0);
        }
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }
                this.velocityTracker.addMovement(event);
                this.velocityTracker.computeCurrentVelocity(1000);
            } else {
                // A press marks the panel as shown before any movement.
                this.shown = true;
            }
            float eventX = event.getRawX();
            float eventY = event.getRawY();
            float wallpaperAlpha;
            float arrowAlpha;
            // follow the finger and fade the wallpaper and arrow by how far the panel is pulled in
            if (service.getBarPosition() == 1) {
                // Left bar: for orientation value 1 the panel's right edge follows the finger;
                // width 1080 and finger x 700 give translation -380. Wallpaper alpha is (x/width -
                // 0.3) * 1.5, clamped to 0..1, so it appears at 30 percent and is full near 97
                // percent. The arrow shows only past 80 percent and is full at 90.
                this.rootView.setTranslationX(orientation == 1 ? eventX - this.screenWidth : eventX - this.rootView.getWidth() - (this.screenWidth - this.rootView.getWidth()) / 2);
                this.rootView.setTranslationY(0.0f);
                wallpaperAlpha = (float) (Math.abs(eventX) / this.screenWidth - 0.3) * 1.5f;
                if (wallpaperAlpha < 0.0f) {
                    wallpaperAlpha = 0.0f;
                }
                if (wallpaperAlpha > 1.0f) {
                    wallpaperAlpha = 1.0f;
                }
                this.wallpaperView.setAlpha(wallpaperAlpha);
                arrowAlpha = (float) (Math.abs(eventX) / this.screenWidth - 0.8) * 10.0f;
            } else if (service.getBarPosition() == 2) {
                if (orientation == 1) {
                    // The right bar mirrors the left one, measuring from the right edge as width
                    // minus x.
                    this.rootView.setTranslationX(eventX);
                } else {
                    this.rootView.setTranslationX(eventX - (this.screenWidth - this.rootView.getWidth()) / 2);
                }
                this.rootView.setTranslationY(0.0f);
                wallpaperAlpha = (float) (Math.abs(this.screenWidth - eventX) / this.screenWidth - 0.3) * 1.5f;
                if (wallpaperAlpha < 0.0f) {
                    wallpaperAlpha = 0.0f;
                }
                if (wallpaperAlpha > 1.0f) {
                    wallpaperAlpha = 1.0f;
                }
                this.wallpaperView.setAlpha(wallpaperAlpha);
                arrowAlpha = (float) ((Math.abs((this.screenWidth - eventX) / this.screenWidth) - 0.8) * 10.0);
            } else {
                // Bottom bar: the panel's top tracks the finger, and a pull above the resting
                // place moves it only half as far. With screen height 2000 and a 1200 panel,
                // finger y 1400 gives translation 600 and wallpaper alpha (600/1200 - 0.3) * 1.5 =
                // 0.3. Finger y 600 gives -200, halved to -100.
                float translation = eventY - this.screenHeight + this.rootView.getHeight();
                if (translation < 0.0f) {
                    translation /= 2.0f;
                }
                this.rootView.setTranslationY(translation);
                this.rootView.setTranslationX(0.0f);
                wallpaperAlpha = (float) (Math.abs(this.screenHeight - eventY) / this.rootView.getHeight() - 0.3) * 1.5f;
                if (wallpaperAlpha < 0.0f) {
                    wallpaperAlpha = 0.0f;
                }
                if (wallpaperAlpha > 1.0f) {
                    wallpaperAlpha = 1.0f;
                }
                this.wallpaperView.setAlpha(wallpaperAlpha);
                arrowAlpha = (float) ((Math.abs(this.screenHeight - eventY) / this.rootView.getHeight() - 0.8) * 10.0);
            }
            if (arrowAlpha < 0.0f) {
                arrowAlpha = 0.0f;
            }
            if (arrowAlpha > 1.0f) {
                arrowAlpha = 1.0f;
            }
            this.arrowContainer.setAlpha(arrowAlpha);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A null tracker closes the panel. Otherwise, a velocity above one eighth of the
            // screen size per second toward the bar's edge closes it; height 2000 needs more than
            // 250 px/s downward. Slower releases snap back with overshoot and restore the
            // wallpaper and arrow. Positions other than 0, 1 and 2 skip this decision.
            if (service.getBarPosition() == 0) {
                if (this.velocityTracker == null || this.velocityTracker.getYVelocity(id) > ((float) (this.screenHeight / 8))) {
                    dismissWithAnim();
                } else {
                    this.rootView.animate().translationY(0.0f).setInterpolator(new OvershootInterpolator()).setDuration((long) getResources().getInteger(R.integer.cc_anim_in_duration)).start();
                    this.wallpaperView.animate().alpha(1.0f).start();
                    this.arrowContainer.animate().alpha(1.0f).start();
                    this.shown = true;
                }
            } else if (service.getBarPosition() == 1) {
                if (this.velocityTracker == null || this.velocityTracker.getXVelocity(id) < ((float) (-(this.screenWidth / 8)))) {
                    dismissWithAnim();
                } else {
                    this.rootView.animate().translationX(0.0f).setInterpolator(new OvershootInterpolator()).setDuration((long) getResources().getInteger(R.integer.cc_anim_in_duration)).start();
                    this.wallpaperView.animate().alpha(1.0f).start();
                    this.arrowContainer.animate().alpha(1.0f).start();
                    this.shown = true;
                }
            } else if (service.getBarPosition() == 2) {
                if (this.velocityTracker == null || this.velocityTracker.getXVelocity(id) > ((float) (this.screenWidth / 8))) {
                    dismissWithAnim();
                } else {
                    this.rootView.animate().translationX(0.0f).setInterpolator(new OvershootInterpolator()).setDuration((long) getResources().getInteger(R.integer.cc_anim_in_duration)).start();
                    this.wallpaperView.animate().alpha(1.0f).start();
                    this.arrowContainer.animate().alpha(1.0f).start();
                    this.shown = true;
                }
            }
            // Cleared so the first move of the next gesture obtains a fresh tracker.
            this.velocityTracker = null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Restores full opacity on the panel, wallpaper and arrow; it does nothing before findViews
     * has set rootView.
     */
    public void resetAlpha() {
        if (rootView != null) {
            rootView.setAlpha(1.0f);
            wallpaperView.setAlpha(1.0f);
            arrowContainer.setAlpha(1.0f);
        }
    }

    /**
     * Marks the panel shown and moves the attached window to 0,0. shown is set even if the update
     * fails, and the failure is only logged.
     */
    public void updateControlCenterView() {
        Log.d("ControlCenterView", "updateControlCenterView");
        shown = true;
        try {
            service.getWindowManager().updateViewLayout(this, buildLayoutParams(true));
        } catch (Exception e) {
            Log.e("ControlCenterView", e.toString());
        }
    }

    /**
     * Parks the window like updateViewLayoutRemove, but leaves shown unchanged.
     */
    public void updateViewLayoutFalse() {
        Log.d("ControlCenterView", "updateViewLayout false");
        try {
            service.getWindowManager().updateViewLayout(this, buildLayoutParams(false));
        } catch (Exception e) {
            Log.e("ControlCenterView", e.toString());
        }
    }

    /**
     * Shows the current track, or the generic music label when there is none, with the artist
     * below it. Reselecting the artist keeps its marquee running. It does nothing before findViews
     * has run.
     */
    public void updateMusicInfo() {
        if (musicTitleText == null || musicArtistText == null) {
            return;
        }
        TextView textView = musicTitleText;
        String str;
        if (service.getDataManager().getTrack() == null) {
            str = service.getString(R.string.str_music);
        } else {
            str = service.getDataManager().getTrack();
        }
        textView.setText(str);
        musicArtistText.setText(service.getDataManager().getArtist());
        musicArtistText.setSelected(true);
    }

    /**
     * Passing null clears the listener; dispatchKeyEvent, dismissAndRemove and
     * onDetachedFromWindow all clear it.
     */
    public void setBackButtonListener(BackPressListener backPressListener) {
        backButtonListener = backPressListener;
    }

    /**
     * Highlights the option at timeoutIndex with size 20 and the selected typeface, and sets the
     * other options to size 17 with the normal one. An index outside 0 to 5 leaves all six
     * unhighlighted.
     */
    public void setScreenTimeoutView(int timeoutIndex) {
        int i = 0;
        TextView[] textViewArr = {timeoutText1, timeoutText2, timeoutText3, timeoutText4, timeoutText5, timeoutText6};
        while (i < textViewArr.length) {
            if (i == timeoutIndex) {
                textViewArr[i].setTextSize(2, 20.0f);
                textViewArr[i].setTypeface(selectedTimeoutFont);
            } else {
                textViewArr[i].setTextSize(2, 17.0f);
                textViewArr[i].setTypeface(normalTimeoutFont);
            }
            i++;
        }
    }

    public void setShowed(boolean shown) {
        this.shown = shown;
    }

    /**
     * Passes the bitmap with fixed settings to BlurUtils, which draws the result into
     * wallpaperView.
     */
    public void setWallpaper(Bitmap bitmap) {
        BlurUtils.applyBlur(service, bitmap, 0.25f, 15, wallpaperView);
    }

    /**
     * Shows the pause icon while the service reports playback and the play icon otherwise.
     */
    public void updateMusicPlayIcon() {
        if (service.getDataManager().isPlaying()) {
            playIcon.setImageResource(R.drawable.ic_pause);
        } else {
            playIcon.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * One-shot back key callback; dispatchKeyEvent clears it after the first call.
     */
    public interface BackPressListener {
        void onBack();
    }

    /**
     * Reads device state on a background thread and applies it on the UI thread. It writes the
     * outer public fields, and onPostExecute reads them after doInBackground finishes, so widgets
     * are touched only on the UI thread. refreshContent starts a new task on every call.
     */
    @SuppressLint("StaticFieldLeak")
    class StateLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            brightnessProgress = toggleManager.getScreenController().getBrightness();
            // Music volume scaled to 0..200 with integer math: 6 of 15 gives 80.
            musicVolumeProgress = (toggleManager.getHotspotController().getVolume(3) * 200) / toggleManager.getHotspotController().getMaxVolume(3);
            airModeState = toggleManager.getAirplaneModeController().isAirplaneModeOn() ? 1 : 0;
            locationState = toggleManager.getLocationController().getLocationState();
            wifiState = toggleManager.getNfcController().isWifiEnabled();
            bluetoothState = toggleManager.getBluetoothController().getBluetoothState();
            // Inverted, so the icon level is 1 when the controller reports 0, matching the levels
            // executeLaunchAction sets on rotation clicks.
            rotationState = toggleManager.getRotationController().getRotationState() == 0 ? 1 : 0;
            silentMode = toggleManager.getRingerController().isSilentMode();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both brightness sliders get the same value, and the main volume slider takes the
            // 0..200 value.
            brightnessSeekBar.setProgress(brightnessProgress);
            brightnessExpandSeekBar.setProgress(brightnessProgress);
            volumeSeekBar.setProgress(musicVolumeProgress);
            airIcon.setImageLevel(airModeState);
            locationIcon.setImageLevel(locationState);
            wifiIcon.setImageLevel(wifiState);
            bluetoothIcon.setImageLevel(bluetoothState);
            rotationIcon.setImageLevel(rotationState);
            rotationCircle.setImageLevel(rotationState);
            // The silent state picks a static icon and the matching tile background.
            if (silentMode) {
                silentIcon.setImageResource(R.drawable.ic_silent_on);
                silentContainer.setBackgroundResource(R.drawable.control_item_bg_white);
                return;
            }
            silentIcon.setImageResource(R.drawable.ic_silent);
            silentContainer.setBackgroundResource(R.drawable.control_item_bg);
        }
    }

}
