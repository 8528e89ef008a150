/*
 * Builds and immediately shows a platform alert dialog whose title, message and single button all
 * come from resource ids, with the button simply dismissing it.
 */
package com.privedex.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogHelper {
    public static void showAlert(Context context, int titleId, int contentId, int buttonId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(contentId)
                .setPositiveButton(buttonId, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
