/*
 * Sends ControlCenterService a start intent with is_show_icon true, then closes at once.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privedex.service.ControlCenterService;

/**
 * The notification's "show" button: has ControlCenterService show the floating bar, then closes.
 */
public class ShowIconActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.putExtra("is_show_icon", true);
        startService(intent);
        // Finishing inside onCreate means the activity never shows a window.
        finish();
    }
}
