/*
 * Each call to toggle starts the home screen in a new task; there is no state to switch.
 */
package com.privedex.device;

import android.content.Context;
import android.content.Intent;

/**
 * The 1030 "Home" bar action: brings up the home screen.
 */
public class HomeController {

    private Context context;

    HomeController(Context context) {
        this.context = context;
    }

    public void toggle() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
