/*
 * Shows a titleless permission reminder over MainActivity with Cancel and OK buttons. OK asks that
 * activity to request overlay permissions and then closes the dialog, while Cancel only closes it.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.activity.MainActivity;

public class DeactivateDialog extends Dialog {
    public MainActivity activity;

    public DeactivateDialog(MainActivity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_deactive);
        // Neither back presses nor touches outside close it, so the user has to pick one of the
        // two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView btCancel = (TextView) findViewById(R.id.btCancel);
        TextView btOK = (TextView) findViewById(R.id.btOK);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtTitle.setText(R.string.str_permission_remind);
        btOK.setText(android.R.string.ok);

        btCancel.setText(R.string.str_cancel);
        btCancel.setOnClickListener(v -> dismiss());
        btOK.setOnClickListener(v -> {
            activity.requestOverlayPermissions();
            dismiss();
        });

    }
}
