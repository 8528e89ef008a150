/*
 * Shows a titleless upgrade prompt over MainActivity using the rate layout, with its texts
 * replaced by upgrade strings. The upgrade button closes the dialog and passes the click to the
 * activity's upgrade handler, while the cancel button only closes it.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.activity.MainActivity;

public class RateDialog extends Dialog {
    public MainActivity activity;

    public RateDialog(MainActivity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_rate);
        setCanceledOnTouchOutside(true);

        TextView tvRateContent = (TextView) findViewById(R.id.tvRateContent);
        TextView tvRateTitle = (TextView) findViewById(R.id.tvRateTitle);
        TextView btExit = (TextView) findViewById(R.id.btExit);
        TextView btRate = (TextView) findViewById(R.id.btRate);
        TextView btNever = (TextView) findViewById(R.id.btNever);
        // The layout's third button has no role in this prompt, so it is set to GONE and takes no
        // space rather than leaving a gap.
        btNever.setVisibility(View.GONE);

        tvRateTitle.setText(activity.getString(R.string.str_vip_upgrade));
        tvRateContent.setText(activity.getString(R.string.str_vip_content));
        btRate.setText(activity.getString(R.string.str_upgrade));
        btRate.setOnClickListener(v -> {
            dismiss();
            // The clicked view is forwarded, so the handler receives this dialog's button rather
            // than a view from the activity.
            activity.onUpgradeAppButtonClicked(v);
        });
        btExit.setText(activity.getString(R.string.str_cancel));
        btExit.setOnClickListener(v -> {
            dismiss();
        });

    }
}
