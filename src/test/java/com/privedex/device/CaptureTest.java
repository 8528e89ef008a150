/*
 * Covers the panel background, the screenshot action and the screen-capture background by running
 * ControlCenterService with shadows. The shadows turn a capture grant into a MediaProjection, emit
 * one padded frame into an ImageReader and stand in for the system wallpaper. @Before starts the
 * service with overlay, settings and notification access and a one-tile list, and each test opens
 * the panel with a swipe on the bar. Activities the service starts are built with next(), capture
 * requests are answered with answerCaptureRequest(), and started() drains anything else that was
 * launched, so each check sees only Intents issued since the last look.
 */
package com.privedex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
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
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** J30 panel background by type, J36 screenshot, J37 screen-capture background. */
@Config(shadows = {CaptureTest.Grant.class, CaptureTest.Projection.class, CaptureTest.Frame.class,
        CaptureTest.SystemWallpaper.class})
public class CaptureTest extends AppTest {

    /** A grant gives a projection (Robolectric gives none). */
    @Implements(MediaProjectionManager.class)
    public static class Grant {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Only RESULT_OK yields a projection; any other result code gives null, which is how a
            // refused grant reaches the app.
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** The mirrored screen sends one frame into the reader's surface, none while dark. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Static and shared by every projection, and reset to false before each test; while true,
         * no frame is sent.
         */
        static boolean dark;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Locking and posting a canvas queues one frame on the surface the app passed, which
            // the ImageReader behind it receives.
            if (!dark) surface.unlockCanvasAndPost(surface.lockCanvas(null));
            // A display is returned even while dark, so the no-frame test can check that the app
            // releases it.
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        @Implementation
        protected void stop() {
        }
    }

    /** The frame's pixels, with padded rows as a device gives them. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The Image this shadow stands behind, used to reach its ImageReader for the frame size.
         */
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // getReader is not public, so it is called by reflection.
            ImageReader reader = ReflectionHelpers.callInstanceMethod(image, "getReader");
            // Every row carries 16 padding bytes after its pixels; for a reader 320 pixels wide,
            // rows are 320 * 4 + 16 = 1296 bytes, of which 1280 are pixels.
            int rowStride = reader.getWidth() * 4 + 16;
            // A zero-filled buffer of rowStride * height, so padding follows every row, the last
            // one included.
            ByteBuffer buffer = ByteBuffer.allocate(rowStride * reader.getHeight());
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() { return rowStride; }
                // Four bytes per pixel, matching the 4 in the stride.
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    /** Robolectric's own wallpaper shadow does not load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * One shared 90 by 160 bitmap, so tests can tell by identity or height whether a shown
         * bitmap came from it.
         */
        static final Bitmap BITMAP = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(BITMAP);
        }
    }

    // Created in @Before; tests reach its panel through controlCenterView.
    private ControlCenterService service;

    /** Starts the bar's service with what it needs, and the screenshot tile in the panel. */
    @Before
    public void startService() {
        // AsyncTask work runs on the calling thread, so background loading ends before the next
        // line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Resets the static flag a previous test may have set.
        Projection.dark = false;
        grantOverlayAndWriteSettings();
        // Lists the app's notification listener as enabled in the secure setting.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "com.center.controlcenter/com.privedex.receiver.NotificationListener");
        // A one-item tile list with id 1021, so the first slot, bottom_container_11, holds that
        // tile.
        prefs().putString("list_key_app", "[{\"id\":1021,\"label\":\"\",\"extra\":\"\"}]");
        // Creates the service and delivers a first start command with start id 1.
        service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1).get();
        // Drops activities started during startup so each test's next() sees only its own.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Pulls the panel up from the bar; returns its background. */
    private Drawable openPanel() {
        // floatingView is private, so the bar is read by reflection.
        View bar = ReflectionHelpers.getField(service, "floatingView");
        // An upward drag on the bar, down at y 400 and moved to 200, opens the panel; idle() lets
        // posted work run before the background is read.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
        idle();
        return service.controlCenterView.wallpaperView.getDrawable();
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** Builds the next started activity, of the given type. */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails unless the next started activity is of the expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Answers the activity's screen-capture request. */
    private static void answerCaptureRequest(Activity activity, int requestCode, int resultCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must have started exactly this request code before it is answered.
        assertEquals(requestCode, request.requestCode);
        // The empty Intent serves as grant data; the Grant shadow looks only at resultCode.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
        idle();
        // Drops activities launched while the result was handled, so a later started() check
        // begins empty.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The components started since the last look. */
    private static String started() {
        StringBuilder names = new StringBuilder();
        // Drains the queue; an empty result means nothing was launched.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            names.append(i.getComponent());
        }
        return names.toString();
    }

    @Test
    public void panelShowsTheBackgroundOfTheStoredType() {
        // A saved custom background, as BackgroundActivity leaves it.
        String image = BackgroundActivity.encodeBase64(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        // Saved once with false and once with true, so both stored forms exist.
        WallpaperStorage.saveWallpaper(app(), image, false);
        WallpaperStorage.saveWallpaper(app(), image, true);
        // The update intent makes the service load the saved images before the panel opens.
        service.onStartCommand(new Intent("com.cc.foregroundservice.action.updatewallapper"), 0, 2);

        // With no wallpaper_type stored, the panel shows the built-in wallpaper drawable.
        assertEquals(R.drawable.wallpaper, shadowOf(openPanel()).getCreatedFromResId());
        prefs().putInt("wallpaper_type", 1);
        // Type 1 gives a new bitmap made from the system wallpaper: not the shadow's bitmap
        // itself, but with the same 160-pixel height.
        Bitmap blurred = bitmapOf(openPanel());
        assertNotSame(SystemWallpaper.BITMAP, blurred);
        assertEquals(160, blurred.getHeight());
        prefs().putInt("wallpaper_type", 2);
        // Type 2 shows the service's background bitmap, decoded from the saved 60 by 80 image.
        assertSame(service.getBackgroundBitmap(), bitmapOf(openPanel()));
        assertEquals(80, service.getBackgroundBitmap().getHeight());
        prefs().putBoolean("is_blur", true);
        // is_blur switches type 2 to the service's blurred bitmap.
        assertSame(service.getBlurredBitmap(), bitmapOf(openPanel()));
        prefs().putInt("wallpaper_type", 3);
        // Type 3 shows the transparent drawable.
        assertEquals(R.drawable.transparent_wallpaper, shadowOf(openPanel()).getCreatedFromResId());
    }

    @Test
    public void captureBackgroundAsksForTheGrantThenShowsTheFrameBlurred() {
        prefs().putInt("wallpaper_type", 4);
        // Type 4 with no grant yet makes opening the panel start ScreenShotWallpaperActivity.
        openPanel();

        ScreenShotWallpaperActivity grant = next(ScreenShotWallpaperActivity.class);
        // Request code 1004 is answered with RESULT_OK; the shadowed display then sends its one
        // frame.
        answerCaptureRequest(grant, 1004, Activity.RESULT_OK);
        assertTrue(grant.isFinishing());
        Drawable shown = service.controlCenterView.wallpaperView.getDrawable();
        // The captured frame is shown at 320 by 470.
        assertEquals(320, bitmapOf(shown).getWidth());
        assertEquals(470, bitmapOf(shown).getHeight());

        // With the grant held, the next opening grabs a new frame at once.
        assertNotSame(shown, openPanel());
        // A new drawable with no started activity shows that the held grant was reused.
        assertTrue(started().isEmpty());
    }

    @Test
    public void aCaptureWithNoFrameReleasesTheDisplay() {
        // With no frame sent, the capture has nothing to read.
        Projection.dark = true;
        ScreenCapture capture = ScreenCapture.getInstance(service);
        // The grant is set on the capture directly, without any activity.
        capture.setProjectionResult(Activity.RESULT_OK, new Intent());
        capture.startCapture();
        // The display made for the capture must have been released and its field set back to null.
        assertNull(ReflectionHelpers.getField(capture, "virtualDisplay"));
    }

    @Test
    public void screenshotTileAndBarActionSaveAFrame() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int id = 1; id <= 2; id++) {
            // The row Uris for ids 1 and 2 both write into the same stream, so every saved image
            // adds to out and two equal saves double its size.
            shadowOf(app().getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), out);
        }
        // The bar action; a refused grant saves nothing.
        service.handleAction(1021);
        // The bar action for tile 1021 starts ScreenShotActivity; answering request 1005 with
        // RESULT_CANCELED must finish it without writing anything.
        ScreenShotActivity shot = next(ScreenShotActivity.class);
        answerCaptureRequest(shot, 1005, Activity.RESULT_CANCELED);
        assertTrue(shot.isFinishing());
        assertEquals(0, out.size());

        openPanel();
        // The same action through the panel's first slot, granted this time.
        service.controlCenterView.findViewById(R.id.bottom_container_11).performClick();
        shot = next(ScreenShotActivity.class);
        answerCaptureRequest(shot, 1005, Activity.RESULT_OK);
        // The first four bytes are the PNG signature, so a PNG file was written.
        assertEquals("\u0089PNG", new String(out.toByteArray(), 0, 4, StandardCharsets.ISO_8859_1));
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shot.isFinishing());

        // With the grant held, the bar action saves at once.
        int size = out.size();
        // With the grant held, the second save writes a PNG of the same size again, with no
        // further capture request.
        service.handleAction(1021);
        assertTrue(next(ScreenShotActivity.class).isFinishing());
        // started() empties the queue, so this shows nothing else was launched.
        assertTrue(started().isEmpty());
        assertEquals(2 * size, out.size());
    }

    @Test
    public void screenshotAsksForStorageFirst() {
        // WRITE_EXTERNAL_STORAGE is not granted here, so each tap goes to
        // RequestPermissionActivity first.
        openPanel();
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            service.controlCenterView.findViewById(R.id.bottom_container_11).performClick();
            RequestPermissionActivity ask = next(RequestPermissionActivity.class);
            String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
            // The result is delivered with request code 15, granted on the first pass and denied
            // on the second.
            ask.onRequestPermissionsResult(15, asked, new int[]{result});
            // Both end by bringing the bar back; only a grant goes on to the screenshot.
            String started = started();
            assertTrue(started.contains(ShowIconActivity.class.getName()));
            assertEquals(result == PackageManager.PERMISSION_GRANTED,
                    started.contains(ScreenShotActivity.class.getName()));
        }
        // The denial, last in the loop, leaves this toast.
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
    }
}
