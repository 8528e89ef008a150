/*
 * Offers a rewarded video in a titleless dialog over MainActivity. The main button closes it and
 * starts a rewarded video through RewardedVideoUtils, while the exit button closes it and sends
 * the click to the activity's upgrade handler.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.activity.MainActivity;
import com.privedex.util.RewardedVideoUtils;

public class RewardVideoDialog extends Dialog {
    public MainActivity activity;

    public RewardVideoDialog(MainActivity activity) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_reward_video);
        setCanceledOnTouchOutside(true);
        // Back presses and outside touches both close it without invoking either action.
        setCancelable(true);

        TextView btExit = (TextView) findViewById(R.id.btExit);
        View btRate = findViewById(R.id.btRate);
        btRate.setOnClickListener(v -> {
            dismiss();
            RewardedVideoUtils.showRewardedVideo();
        });
        btExit.setOnClickListener(v -> {
            dismiss();
            activity.onUpgradeAppButtonClicked(v);
        });

    }
}
