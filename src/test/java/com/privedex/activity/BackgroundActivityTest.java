/*
 * Exercises the custom background screen: picking an image, blurring, saving and leaving. Before
 * each test, AsyncTask work runs inline and the screen is built with nothing stored, so its first
 * act is a GET_CONTENT request that the tests answer through receiveResult. pickPhoto writes a
 * real JPEG with an EXIF orientation tag, so the size of the shown bitmap proves the image was
 * both rotated and scaled. Stored images are read back through WallpaperStorage, where the boolean
 * chooses the blurred or plain copy.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.settings.WallpaperStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** J35: the custom background screen. */
public class BackgroundActivityTest extends AppTest {
    private BackgroundActivity activity;

    /** Opens the screen with nothing stored: it asks for an image at once. */
    @Before
    public void open() {
        // Running AsyncTask bodies on the calling thread makes decoding and encoding finish inside
        // the click or result call, so the assertions need no extra waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
    }

    private ShadowActivity.IntentForResult pickRequest() {
        // Takes the next for-result start and fails unless it is the content request. Each call
        // consumes one request, so a test can answer only once per request made.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        return request;
    }

    /** Picks a 2400x1000 JPEG whose EXIF says "rotate 90". */
    private void pickPhoto() throws Exception {
        File file = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 2400x1000 bitmap saved as JPEG at quality 90 gives a real file for the
            // screen to decode.
            Bitmap.createBitmap(2400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // "6" is the string form of ExifInterface.ORIENTATION_ROTATE_90; saveAttributes writes it
        // into the file before the pick.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The answer carries the file URI as its data, the way a picker reply would.
        shadowOf(activity).receiveResult(pickRequest().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void pickBlurAndSave() throws Exception {
        grantOverlayAndWriteSettings();
        pickPhoto();
        ImageView view = activity.findViewById(R.id.iv_wallpaper);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Rotating 2400x1000 gives 1000x2400. The shown 800x1920 is that size scaled by 0.8 on
        // both sides, so the aspect ratio is kept.
        assertEquals(800, shown.getWidth());
        assertEquals(1920, shown.getHeight());

        activity.findViewById(R.id.bt_blur_container).performClick();
        // The blur row flips "is_blur" before saving.
        assertTrue(prefs().getBoolean("is_blur", false));
        activity.findViewById(R.id.bt_save_container).performClick();
        // Saving a custom image stores wallpaper_type 2.
        assertEquals(2, prefs().getInt("wallpaper_type", 0));
        // The plain copy is stored as the activity's Base64 string with its line breaks removed.
        assertEquals(activity.wallpaperBase64.replace("\n", ""), WallpaperStorage.loadWallpaper(app(), false));
        assertTrue(activity.isFinishing());
        // The blurred copy replaces the image; it is stored 200 ms later.
        assertNotSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // Right after saving, the blurred copy is not stored yet; advancing the looper by 200 ms
        // runs the delayed store, and only then is it non-empty.
        assertEquals("", WallpaperStorage.loadWallpaper(app(), true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(WallpaperStorage.loadWallpaper(app(), true).isEmpty());
        // After storing, the service is told to update the wallpaper, and a "Saved" toast confirms
        // it.
        assertEquals("com.cc.foregroundservice.action.updatewallapper", shadowOf(app()).getNextStartedService().getAction());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAsksWhetherToSave() throws Exception {
        pickPhoto();
        // Back after a pick, with the image unsaved, shows a confirmation dialog instead of
        // closing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Here no overlay or write-settings grant was given, and after the positive answer the
        // screen finishes with no plain copy stored.
        assertEquals("", WallpaperStorage.loadWallpaper(app(), false));
    }

    @Test
    public void cancelledPickWithNothingStoredCloses() {
        // A cancelled pick carries no data, and with nothing stored the screen has nothing to
        // show, so it closes.
        shadowOf(activity).receiveResult(pickRequest().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
