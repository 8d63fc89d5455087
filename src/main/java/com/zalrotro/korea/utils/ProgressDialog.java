/*
 * Shows a translucent, dimmed progress dialog that cannot be cancelled, with a title and message
 * chosen by the mode given at construction. onCreate sets up the window before calling super and
 * loading the layout, then fills the two text views. Mode 0 shows the install texts and any other
 * value shows the search texts.
 */
package com.zalrotro.korea.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrotro.korea.phone.total.ia.R;

public class ProgressDialog extends Dialog {

    private int mode = 0;


    public ProgressDialog(Context context, int mode) {
        super(context, android.R.style.Theme_Translucent);
        this.mode = mode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this call comes
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Replaces the window attributes with fresh ones that only dim what is behind at half
        // strength. Every other attribute takes the LayoutParams defaults.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_copy_dialog);
        // Back presses and outside touches do not close the dialog, so its owner must dismiss it.
        setCancelable(false);

        TextView tvTitle = findViewById(R.id.progress_title);
        TextView tvMsg = findViewById(R.id.progress_msg);
        switch (mode){
            case 0:
                tvTitle.setText(R.string.dialog_install_title);
                tvMsg.setText(R.string.dialog_install_msg);
                break;
            default:
                tvTitle.setText(R.string.dialog_search_title);
                tvMsg.setText(R.string.dialog_search_msg);
                break;
        }

    }

}
