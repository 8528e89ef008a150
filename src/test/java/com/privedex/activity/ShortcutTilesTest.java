/*
 * Checks what the panel's bottom tiles do when tapped: flashlight and camera, a slot left after
 * its app disappeared, and the clock tile's app picker. Each test opens the panel through
 * MusicCardTest.openPanel and reads the Intents Robolectric records, the shadow CameraManager's
 * torch state or the icon resource ids. The clock test delivers the picker's update intent to
 * ControlCenterService by hand, so the chosen app is in place for the next tap. It also makes
 * RxJava's io scheduler synchronous, which the @After method undoes.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.center.controlcenter.R;
import com.google.gson.Gson;
import com.privedex.AppTest;
import com.privedex.datamodel.KeyedItem;
import com.privedex.service.ControlCenterService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Duration;
import java.util.Arrays;

/** J29 and J33: the panel's bottom tiles (default list: flashlight, clock, calculator, camera). */
public class ShortcutTilesTest extends AppTest {

    @After
    public void resetRx() {
        // Removes the io scheduler override so later tests get the normal scheduler.
        RxJavaPlugins.reset();
    }

    private static ShadowCameraManager cameras() {
        return shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE));
    }

    private static int iconRes(ControlCenterView view, int id) {
        // Reads the resource id the drawable was created from, which tells ic_flash and
        // ic_flash_on apart.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Flashlight asks for the camera permission first, then switches the torch; camera opens the camera. */
    @Test
    public void flashlightAndCameraTiles() {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 reports a flash, so the shadow CameraManager has a torch to switch.
        cameras().addCamera("0", flash);
        ControlCenterView view = MusicCardTest.openPanel();
        // Activities started while opening the panel are dropped so the next lookup sees only the
        // tap's Intent.
        shadowOf(app()).clearNextStartedActivities();

        view.findViewById(R.id.bottom_container_11).performClick();
        Intent request = shadowOf(app()).getNextStartedActivity();
        // Without CAMERA the tile leaves the torch alone and starts RequestPermissionActivity with
        // the permission in permission_extra.
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Manifest.permission.CAMERA, request.getStringExtra("permission_extra"));
        // The camera tile needs no permission: it starts the still-image camera action.
        view.findViewById(R.id.bottom_container_14).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app()).getNextStartedActivity().getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        view.findViewById(R.id.bottom_container_11).performClick();
        // After the grant the same tap switches camera 0's torch on and swaps the icon; a second
        // tap reverses both.
        assertTrue(cameras().getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_on, iconRes(view, R.id.bottom_iv_11));
        view.findViewById(R.id.bottom_container_11).performClick();
        assertFalse(cameras().getTorchMode("0"));
        assertEquals(R.drawable.ic_flash, iconRes(view, R.id.bottom_iv_11));
    }

    /** Issue 10: a tap on slot 1 when only one tile is left (the other apps were removed). */
    @Test
    public void anEmptySlotClosesThePanel() {
        // Two saved items: one with empty package fields and one whose package is not installed.
        prefs().putString("list_key_app", new Gson().toJson(Arrays.asList(
                new KeyedItem(1028, "", ""), new KeyedItem(2000, "com.gone", "com.gone.Main"))));
        ControlCenterView view = MusicCardTest.openPanel();
        assertTrue(view.isShowing());

        view.findViewById(R.id.bottom_container_12).performClick();
        // Advances the main looper by two seconds so delayed work posted by the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(view.isShowing());
    }

    /** J33: the clock tile with no app opens the picker; the app picked there launches next time. */
    @Test
    public void clockTilePicksAnAppThenLaunchesIt() throws Exception {
        // Work scheduled on RxJava's io scheduler now runs at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MusicCardTest.installApp("com.clock", "com.clock.Alarms", "Alarms");
        ControlCenterView view = MusicCardTest.openPanel();
        shadowOf(app()).clearNextStartedActivities();

        view.findViewById(R.id.bottom_container_12).performClick();
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        // Built from the Intent the tile started, then idled so its app list loads.
        AllAppActivity picker = Robolectric.buildActivity(AllAppActivity.class, pick).setup().get();
        idle();
        RecyclerView grid = picker.findViewById(R.id.app_app_gv_icon);
        // Measuring with zero specs, then laying out at 1000 by 1000, makes the grid create child
        // views that can be clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // Clears service starts so the next one read is the picker's update.
        shadowOf(app()).clearStartedServices();
        // The Alarms cell is found by its label, not by position, since the order depends on the
        // installed apps.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.all_app_name);
            if (name.getText().toString().equals("Alarms")) {
                grid.getChildAt(i).performClick();
            }
        }
        assertTrue(picker.isFinishing());

        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals("com.cc.foregroundservice.action.updatedata", update.getAction());
        ControlCenterService service = (ControlCenterService) view.getContext();
        // Delivering the update with start id 2 gives the clock slot the picked app.
        service.onStartCommand(update, 0, 2);
        view.findViewById(R.id.bottom_container_12).performClick();
        Intent launched = shadowOf(app()).getNextStartedActivity();
        // A second tap on the same slot launches the picked component directly.
        assertEquals(new ComponentName("com.clock", "com.clock.Alarms"), launched.getComponent());
    }
}
