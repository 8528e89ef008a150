/*
 * Wraps a ColorPicker, preset to the given color, in an AlertDialog whose two buttons share one
 * click listener. The button registered as -1 passes the picker's current color to the
 * ColorSelectedListener, and the one registered as -2 dismisses the dialog.
 */
package com.privedex.view.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {
    private DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the id given to setButton in the constructor; any other id falls through
            // with no action.
            switch (which) {
                case -2:
                    dialog.dismiss();
                    break;
                case -1:
                    ColorPickerDialog.this.colorSelectedListener.onColorSelected(ColorPickerDialog.this.colorPicker.getColor());
                    break;
            }
        }
    };
    public ColorPicker colorPicker;
    public final ColorSelectedListener colorSelectedListener;

    public interface ColorSelectedListener {
        void onColorSelected(int i);
    }

    public ColorPickerDialog(Context context, int selectedColor, ColorSelectedListener colorSelectedListener) {
        super(context);
        this.colorSelectedListener = colorSelectedListener;
        // The picker sits in a RelativeLayout container so the layout rule added below can place
        // it within the dialog's content view.
        RelativeLayout view = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(13);
        this.colorPicker = new ColorPicker(context);
        this.colorPicker.setColor(selectedColor);
        view.addView(this.colorPicker, params);
        setButton(-1, context.getString(17039370), this.buttonClickListener);
        setButton(-2, context.getString(17039360), this.buttonClickListener);
        setView(view);
    }
}
