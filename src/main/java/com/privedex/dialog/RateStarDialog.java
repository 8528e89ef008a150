/*
 * Shows a five-star rating prompt as an overlay window and records in AppPreferences under
 * "is_rate" whether the user dealt with it. Tapping a star sets rating and repaints the stars, and
 * the rate button then acts on that value: four or five stars open the app's store listing, lower
 * ratings open an email chooser for feedback, and no selection only plays a hint animation. Exit
 * closes without touching the flag, while never and any completed rate action set it to true. The
 * constructor wires every view and calls show() itself, so creating the object is enough to
 * display it.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.settings.AppPreferences;
import com.privedex.util.DeviceUtil;
import com.privedex.util.ToastUtil;

public class RateStarDialog extends Dialog {
    /**
     * Holds the star views in display order so setRating can paint them by index; the array is
     * filled near the end of the constructor.
     */
    private ImageView[] stars = new ImageView[5];
    public LinearLayout starContainer;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    public Context context;
    /**
     * -1 means no star has been picked yet; otherwise it is the number of stars chosen, 1 to 5
     * from the star taps.
     */
    public int rating = -1;

    public RateStarDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.context = context;

        SmartApplication application = ((SmartApplication) context
                .getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Overlay window types let the dialog appear from a non-activity Context: the system-alert
        // type is used below Oreo and the application-overlay type from Oreo on, and both need the
        // draw-over-other-apps permission.
        if (!DeviceUtil.isOreoOrLater()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        setContentView(R.layout.dialog_rate_star);
        setCanceledOnTouchOutside(true);

        starContainer = (LinearLayout) findViewById(R.id.iv_star_container);

        star1 = (ImageView) findViewById(R.id.iv_star_1);
        star2 = (ImageView) findViewById(R.id.iv_star_2);
        star3 = (ImageView) findViewById(R.id.iv_star_3);
        star4 = (ImageView) findViewById(R.id.iv_star_4);
        star5 = (ImageView) findViewById(R.id.iv_star_5);

        star1.setOnClickListener(clickListener);
        star2.setOnClickListener(clickListener);
        star3.setOnClickListener(clickListener);
        star4.setOnClickListener(clickListener);
        star5.setOnClickListener(clickListener);

        stars[0] = star1;
        stars[1] = star2;
        stars[2] = star3;
        stars[3] = star4;
        stars[4] = star5;

        TextView btNever = (TextView) findViewById(R.id.btNever);
        TextView btRate = (TextView) findViewById(R.id.btRate);
        TextView btExit = (TextView) findViewById(R.id.btExit);
        btExit.setOnClickListener(clickListener);
        btNever.setOnClickListener(clickListener);
        btRate.setOnClickListener(clickListener);

        show();
    }

    /**
     * One listener serves all five stars and the three buttons, branching on the clicked view's
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btExit:
                    dismiss();
                    break;
                case R.id.btNever:
                    AppPreferences.getInstance(context).putBoolean("is_rate", true);
                    dismiss();
                    break;
                case R.id.btRate:
                    // With no star chosen, the star row gets a zoom animation as a hint and the
                    // dialog stays open with the flag unchanged.
                    if (rating == -1) {
                        starContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in_out_no_loop));
                        break;
                    }
                    if (rating >= 4) {
                        String appID = context.getPackageName();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appID));
                        // The context may not be an activity, so a new task is required to start
                        // the store page from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RateStarDialog.this.context.startActivity(intent);

                        ToastUtil.showToast(RateStarDialog.this.context,
                                context.getString(R.string.rta_dialog_thank_you));
                    } else {
                        // Ratings below four send the user to write feedback by email, prefilled
                        // with a subject and a suggestions prompt.
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@mail.example", null));
                        email.putExtra(Intent.EXTRA_EMAIL, "support@mail.example");
                        email.putExtra(Intent.EXTRA_SUBJECT, "Control Center Issue");
                        email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.rta_dialog_suggestions) + '\n');
                        // If starting the chooser throws ActivityNotFoundException, an error toast
                        // replaces the suggestions toast, and the flag below is still set.
                        try {
                            context.startActivity(Intent.createChooser(email, "Send Email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            ToastUtil.showToast(RateStarDialog.this.context,
                                    context.getString(R.string.rta_dialog_suggestions));
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showErrorToast(RateStarDialog.this.context,
                                    "There are no email clients installed.");
                        }
                    }
                    // Reached after either branch, so a submitted rating, high or low, marks the
                    // prompt as handled before the dialog closes.
                    AppPreferences.getInstance(context).putBoolean("is_rate", true);
                    dismiss();
                    break;
                case R.id.iv_star_1:
                    setRating(1);
                    break;
                case R.id.iv_star_2:
                    setRating(2);
                    break;
                case R.id.iv_star_3:
                    setRating(3);
                    break;
                case R.id.iv_star_4:
                    setRating(4);
                    break;
                case R.id.iv_star_5:
                    setRating(5);
                    break;
            }
        }
    };

    /**
     * Fills the first r stars and blurs the rest. For r = 3, indexes 0 to 2 turn yellow and 3 to 4
     * blur. r must be 0 to 5, because a larger value runs past the five-element array.
     */
    public void setRating(int r) {
        this.rating = r;
        int i = 0;
        while (i < r) {
            stars[i].setImageResource(R.drawable.ic_star_yellow);
            i++;
        }
        for (i = r; i < stars.length; i++) {
            stars[i].setImageResource(R.drawable.ic_star_blur);
        }
    }
}
