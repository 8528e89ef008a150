package com.privedex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.activity.BackgroundActivity;
import com.privedex.activity.RequestPermissionActivity;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.activity.ScreenShotWallpaperActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.service.ControlCenterService;
import com.privedex.settings.WallpaperStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** J30 panel background by type, J36 screenshot, J37 screen-capture background. */
@Config(shadows = {CaptureTest.Grant.class, CaptureTest.Projection.class, CaptureTest.Frame.class,
        CaptureTest.SystemWallpaper.class})
public class CaptureTest extends AppTest {

    /** A granted capture gives a projection (Robolectric gives none). */
    @Implements(MediaProjectionManager.class)
    public static class Grant {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** The mirrored screen sends one frame into the reader's surface. */
    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        @Implementation
        protected void stop() {
        }
    }

    /** The frame's pixels: opaque, with padded rows as a device gives them. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            ImageReader reader = ReflectionHelpers.callInstanceMethod(image, "getReader");
            int rowStride = reader.getWidth() * 4 + 16;
            ByteBuffer buffer = ByteBuffer.allocate(rowStride * reader.getHeight());
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() { return rowStride; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    /** Robolectric's own wallpaper shadow does not load on SDK 35. */
    @Implements(android.app.WallpaperManager.class)
    public static class SystemWallpaper {
        static final Bitmap BITMAP = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(BITMAP);
        }
    }

    private ControlCenterService service;

    @Before
    public void startService() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        grantOverlayAndWriteSettings();
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "com.center.controlcenter/com.privedex.receiver.NotificationListener");
        prefs().putString("list_key_app", "[{\"id\":1021,\"label\":\"\",\"extra\":\"\"}]");
    }

    private void runService() {
        service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1).get();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Pulls the panel up from the bar; returns its background. */
    private Drawable openPanel() {
        View bar = ReflectionHelpers.getField(service, "floatingView");
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
        idle();
        return service.controlCenterView.wallpaperView.getDrawable();
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** Builds the next started activity, which must be of the given type. */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Answers the activity's screen-capture request. */
    private static void answerCaptureRequest(Activity activity, int requestCode, int resultCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
        idle();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The activities started since the last look, as class names. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void panelShowsTheBackgroundOfTheStoredType() {
        Bitmap image = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        WallpaperStorage.saveWallpaper(app(), BackgroundActivity.encodeBase64(image), false);
        WallpaperStorage.saveWallpaper(app(), BackgroundActivity.encodeBase64(image), true);
        runService();

        assertEquals(R.drawable.wallpaper, shadowOf(openPanel()).getCreatedFromResId());
        prefs().putInt("wallpaper_type", 1);
        Bitmap blurred = bitmapOf(openPanel());
        assertNotSame(SystemWallpaper.BITMAP, blurred);
        assertEquals(160, blurred.getHeight());
        prefs().putInt("wallpaper_type", 2);
        assertSame(service.getBackgroundBitmap(), bitmapOf(openPanel()));
        assertEquals(80, service.getBackgroundBitmap().getHeight());
        prefs().putBoolean("is_blur", true);
        assertSame(service.getBlurredBitmap(), bitmapOf(openPanel()));
        prefs().putInt("wallpaper_type", 3);
        assertEquals(R.drawable.transparent_wallpaper, shadowOf(openPanel()).getCreatedFromResId());
    }

    @Test
    public void captureBackgroundAsksForTheGrantThenShowsTheFrameBlurred() {
        prefs().putInt("wallpaper_type", 4);
        runService();
        openPanel();

        ScreenShotWallpaperActivity grant = next(ScreenShotWallpaperActivity.class);
        answerCaptureRequest(grant, 1004, Activity.RESULT_OK);
        assertNotNull(ScreenCapture.getInstance(app()).getResultData());
        assertTrue(grant.isFinishing());
        Bitmap shown = bitmapOf(service.controlCenterView.wallpaperView.getDrawable());
        assertEquals(320, shown.getWidth());
        assertEquals(470, shown.getHeight());

        // With the grant held, the next opening grabs a new frame at once.
        Drawable before = service.controlCenterView.wallpaperView.getDrawable();
        assertNotSame(before, openPanel());
        assertTrue(started().isEmpty());
    }

    private ByteArrayOutputStream expectImageSave(Activity activity, int id) {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setNextDatabaseIdForInserts(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build(), out);
        return out;
    }

    @Test
    public void screenshotTileAndBarActionSaveAFrame() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runService();
        openPanel();
        service.controlCenterView.findViewById(R.id.bottom_container_11).performClick();

        ScreenShotActivity shot = next(ScreenShotActivity.class);
        ByteArrayOutputStream out = expectImageSave(shot, 1);
        answerCaptureRequest(shot, 1005, Activity.RESULT_OK);
        assertEquals("image/png", shadowOf(app().getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("\u0089PNG", new String(out.toByteArray(), 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1));
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shot.isFinishing());

        // The bar action; the grant is held now, so nothing is asked.
        service.handleAction(1021);
        ActivityController<ScreenShotActivity> second = Robolectric.buildActivity(ScreenShotActivity.class,
                shadowOf(app()).getNextStartedActivity()).create();
        ByteArrayOutputStream out2 = expectImageSave(second.get(), 2);
        second.start().resume();
        idle();
        assertTrue(started().isEmpty());
        assertTrue(out2.size() > 0);
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void screenshotAsksForStorageFirst() {
        runService();
        openPanel();
        service.controlCenterView.findViewById(R.id.bottom_container_11).performClick();
        RequestPermissionActivity ask = next(RequestPermissionActivity.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ask).getLastRequestedPermission()
                .requestedPermissions[0]);
        ask.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(started().contains(ScreenShotActivity.class.getName()));

        service.controlCenterView.findViewById(R.id.bottom_container_11).performClick();
        ask = next(RequestPermissionActivity.class);
        ask.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
        assertTrue(started().contains(ShowIconActivity.class.getName()));
    }

    @Test
    public void refusedCaptureSavesNothing() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runService();
        service.handleAction(1021);
        ScreenShotActivity shot = next(ScreenShotActivity.class);
        answerCaptureRequest(shot, 1005, Activity.RESULT_CANCELED);
        assertTrue(shot.isFinishing());
        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(null, ScreenCapture.getInstance(app()).getResultData());
    }
}
