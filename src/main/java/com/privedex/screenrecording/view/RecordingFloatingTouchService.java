/*
 * Keeps a floating start/stop control on screen from a foreground service, and updates it from
 * broadcasts about the recording state. onCreate builds the notification and puts the inflated
 * controls inside a RecordingFloatingView. Its click listener either opens the capture request
 * screen or sends a stop action to RecorderService. With overlay permission, onCreate also
 * registers ScreenRecordingReceiver. onStartCommand shows the view through
 * RecordingFloatingManager and enters the foreground. The receiver changes recordingState, the
 * button icon and the close container's visibility, and starts or stops a one-second timer that
 * writes the elapsed time into statusText.
 */
package com.privedex.screenrecording.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.center.controlcenter.R;
import com.privedex.activity.MainActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.lockscreen.ScreenOnOffReceiver;
import com.privedex.lockscreen.ScreenOnOffService;
import com.privedex.recorder.RecordingState;
import com.privedex.screenrecording.activity.ScreenRecordRequestActivity;
import com.privedex.screenrecording.service.RecorderService;
import com.privedex.util.DeviceUtil;
import com.privedex.util.ToastUtil;
import com.privedex.xhomebarview.floatingview.FloatingViewCallback;

public class RecordingFloatingTouchService extends Service implements FloatingViewCallback {
    public RecordingFloatingView floatingView;
    private LinearLayout controlsLayout;

    private RecordingFloatingManager floatingManager;
    private RecordingFloatingManager.FloatingConfig floatingConfig;
    public LinearLayout closeContainer;

    private WindowManager windowManager;
    private DisplayMetrics metrics;
    /**
     * Built once in onCreate and later passed to startForeground, so it must exist before the
     * first onStartCommand.
     */
    private Notification foregroundNotification;
    private ScreenRecordingReceiver screenRecordingReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start commands.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so foregroundNotification is ready before any onStartCommand can use it.
        initNotifications();

        // Inflated with a null parent because the layout is attached to floatingView just below,
        // not to a window.
        controlsLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_floating_controls, null, false);

        startStopButton = (ImageView) controlsLayout.findViewById(R.id.iv_start_stop);
        ImageView closeButton = (ImageView) controlsLayout.findViewById(R.id.iv_close);
        closeContainer = (LinearLayout) controlsLayout.findViewById(R.id.iv_close_container);
        statusText = (TextView) controlsLayout.findViewById(R.id.tv_status);


        floatingView = new RecordingFloatingView(this);
        floatingView.addView(controlsLayout);
        floatingView.setOnItemClickListener(new RecordingFloatingView.OnItemClickListener() {
            @Override
            public void onQuitClick(RecordingFloatingView view) {
                // stopSelf leads to onDestroy, which hides the floating view and unregisters the
                // receivers.
                stopSelf();
                ToastUtil.show(RecordingFloatingTouchService.this, "Quit Screen Recorder", 0);
            }

            @Override
            public void onRecordClick(RecordingFloatingView view) {
                Log.d("RECORD", "onRecordClick");
                // recordingState changes only when ScreenRecordingReceiver gets a broadcast, not
                // on the tap itself. STOPPED opens the request screen, and any other state sends
                // the stop action.
                if (recordingState == RecordingState.STOPPED) {
                    startScreenRecording();
                } else {
                    stopScreenRecording();
                }
            }
        });
        // The second argument is this service, acting as the FloatingViewCallback.
        floatingManager = new RecordingFloatingManager(this, this);
        floatingConfig = new RecordingFloatingManager.FloatingConfig();
        floatingConfig.scale = 1.0f;
        // Without the permission, handler and screenRecordingReceiver stay null, and
        // onStartCommand then stops the service.
        if (MainActivity.hasOverlayPermission(this)) {
            this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            this.metrics = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(this.metrics);
            // Created on the thread running onCreate, the main thread, so timer ticks can update
            // statusText directly.
            this.handler = new Handler();
            this.screenRecordingReceiver = new ScreenRecordingReceiver();
            registerRecordingReceiver();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the floating view while the manager reference is still set; the field is cleared
        // afterwards.
        releaseFloatingManager();
        floatingManager = null;
        // ScreenOnOffReceiver is unregistered only on Oreo or later. Any exception, such as the
        // one thrown when it is not registered on this context, is printed instead of ending
        // onDestroy.
        if (DeviceUtil.isOreoOrLater()) {
            try {
                unregisterReceiver(ScreenOnOffReceiver.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The handler and the recording receiver only exist when the overlay permission was
        // granted in onCreate
        if (this.handler != null) {
            // Removing the pending tick stops the timer from touching statusText after the service
            // is gone.
            this.handler.removeCallbacks(this.timerRunnable);
            unregisterReceiver(this.screenRecordingReceiver);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * ScreenOnOff Service
         */
        Intent screenOnOffIntent = new Intent(this, ScreenOnOffService.class);
        // ScreenOnOffService is started again on every start command, not only the first.
        startService(screenOnOffIntent);

        Log.i("TEST", "Received Start Foreground Intent ");

        // The permission is checked again on each start command, not just in onCreate.
        if (MainActivity.hasOverlayPermission(this)) {
            try {
                floatingManager.show(floatingView, floatingConfig);
                floatingView.setScale(1.0f);
            } catch (Exception e) {
                e.printStackTrace();
                floatingManager.hide();
                floatingManager.show(floatingView, floatingConfig);
                floatingView.setScale(1.0f);
            }
        } else {
            // Without overlay permission the service leaves the foreground and stops itself before
            // calling startForeground.
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }
        // 101 is the notification id used for the foreground notification.
        startForeground(101, foregroundNotification);
        // The stop action is handled only after the service has entered the foreground, so the
        // service starts and then stops in the same call.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.stopforeground")) {
            Log.i("TEST", "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    private void releaseFloatingManager() {
        if (floatingManager != null) {
            floatingManager.hide();
        }
    }

    /**
     * With z true, the text reads "is running" and a tap opens MainActivity on a cleared task.
     * With z false, the text reads "in here" and a tap opens ShowIconActivity. In both cases the
     * custom RemoteViews layout replaces the standard content after build.
     */
    private Notification buildNotification(boolean z) {
        String text;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Intent showIconIntent = new Intent(this, ShowIconActivity.class);
        showIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent iconIntent = PendingIntent.getActivity(this, 0, showIconIntent, 0);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp);
        // -2 is the minimum priority, which keeps the notification low in the shade on versions
        // that use priority instead of channels.
        builder.setPriority(-2);
        // The launcher image is scaled to a chathead_size square without filtering.
        builder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false));
        builder.setOngoing(true);
        if (!z) {
            builder.setContentTitle(new StringBuilder().append(getResources().getString(com.karumi.dexter.R.string.app_name)).append(" in here").toString());
            builder.setContentText((CharSequence) "Click here back to screen");
            builder.setTicker(getResources().getString(com.karumi.dexter.R.string.app_name) + " in here");
        } else {
            builder.setContentTitle(new StringBuilder().append(getResources().getString(com.karumi.dexter.R.string.app_name)).append(" is running").toString());
            builder.setTicker(getResources().getString(com.karumi.dexter.R.string.app_name) + " is running");
            builder.setContentText((CharSequence) "Notification keeps app always run properly");
        }
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        if (z) {
            contentView.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
            contentView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(com.karumi.dexter.R.string.app_name));
            text = "Touch to open";
        } else {
            contentView.setOnClickPendingIntent(R.id.notification_layout_main_container, iconIntent);
            contentView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(com.karumi.dexter.R.string.app_name) + " in here");
            text = "Tap here back to screen";
        }
        contentView.setTextViewText(R.id.notification_layout_tv_second, text);
        // On Oreo and later a notification needs a channel, so the channel is created, or updated
        // if it already exists, on every build.
        if (DeviceUtil.isOreoOrLater()) {
            createNotificationChannel();
            builder.setChannelId(CHANNEL_ID_02);
        }
        Notification build = builder.build();
        // Set after build, so the custom layout overrides the title and text given to the builder.
        build.contentView = contentView;
        return build;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = getString(com.karumi.dexter.R.string.app_name);
        // Importance 2 is the low level, which means no sound.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_02, name, 2);
        notificationChannel.setDescription(getString(com.karumi.dexter.R.string.app_name));
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);

        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static final String CHANNEL_ID_02 = "my_channel_02";

    private void initNotifications() {
        /*
         * Create Notifications
         */
        this.foregroundNotification = buildNotification(true);
        // The second notification is built but not stored; only foregroundNotification is kept.
        this.buildNotification(false);
    }

    public Handler handler;
    public TextView statusText;

    /**
     * Each run posts the next run 1000 ms later, so ticks continue until removeCallbacks is
     * called. Because the post sits in finally, ticking continues even if setText throws.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // The counter is pre-incremented before formatting, so after 65 ticks the text is
                // "01:05".
                statusText.setText(formatElapsed(++elapsedSeconds));
            } finally {
                handler.postDelayed(timerRunnable, 1000);
            }
        }
    };

    public void startScreenRecording() {
        Log.d("RECORD", "startScreenRecording ");
        // The request screen gets the capture grant and hands it to RecorderService.
        startActivity(new Intent(this, ScreenRecordRequestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void stopScreenRecording() {
        Log.d("RECORD", "stopScreenRecording");
        // The overlay's state does not change here; it resets only when the stop broadcast reaches
        // ScreenRecordingReceiver.
        startService(new Intent(this, RecorderService.class).setAction(RecorderService.ACTION_STOP));
    }

    /**
     * Hours appear only when nonzero. For example, 3725 gives 1 hour, (3725 % 3600) / 60 = 2
     * minutes and 5 seconds, so "01:02:05", while 59 gives "00:59".
     */
    public String formatElapsed(int secondsElapsed) {
        int hours = secondsElapsed / 3600;
        int minutes = (secondsElapsed % 3600) / 60;
        int seconds = secondsElapsed % 60;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * A registration failure is printed, and the service keeps running without state updates.
     */
    private void registerRecordingReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.assistivetouch.screenrecorder.services.action.startrecording");
            filter.addAction("com.assistivetouch.screenrecorder.services.action.stoprecording");
            registerReceiver(this.screenRecordingReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changed only by ScreenRecordingReceiver and read by the record click to choose between
     * starting and stopping.
     */
    public RecordingState recordingState = RecordingState.STOPPED;
    public ImageView startStopButton;
    /**
     * Set to zero on each start broadcast and incremented once per timer tick.
     */
    public int elapsedSeconds;


    class ScreenRecordingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered, so the else branch handles the stop action.
            if ("com.assistivetouch.screenrecorder.services.action.startrecording".equals(intent.getAction())) {
                recordingState = RecordingState.RECORDING;
                floatingView.setRecordingState(recordingState);
                // The close container is hidden while recording and shown again in the stop
                // branch.
                closeContainer.setVisibility(View.GONE);
                startStopButton.setImageResource(R.drawable.ic_stop_recording);
                // Pending ticks are removed and the count reset before calling run directly, which
                // shows the first value at once and schedules the following ticks.
                elapsedSeconds = 0;
                handler.removeCallbacks(timerRunnable);
                timerRunnable.run();
            } else {
                recordingState = RecordingState.STOPPED;
                floatingView.setRecordingState(recordingState);
                closeContainer.setVisibility(View.VISIBLE);
                startStopButton.setImageResource(R.drawable.ic_recording);
                handler.removeCallbacks(timerRunnable);
                // elapsedSeconds is left as it is here and reset on the next start broadcast.
                statusText.setText("Start");
            }
        }
    }
}
