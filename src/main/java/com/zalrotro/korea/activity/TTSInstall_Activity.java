/*
 * Shows a dimmed, title-less confirmation screen that offers to install a text-to-speech engine.
 * The OK button notifies the app, opens the store page for the engine and closes the screen, while
 * Cancel only closes it.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;

public class TTSInstall_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Removing activity title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams replaces the window's attributes, so only the dim-behind flag and a
        // half-strength dim (0.5) are set, and this is done before super.onCreate and
        // setContentView.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ttsinstall_activity);
        
        ImageButton ibCancel = (ImageButton)this.findViewById(R.id.ib_cancel);
        ImageButton ibOk = (ImageButton)this.findViewById(R.id.ib_ok);
        ibOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app is notified before the store is opened, so this call runs even when the
				// store launch below fails.
				App.getContext().onTtsInstallRequested();
				
				// Google TTS 설치 페이지를 마켓에서 열기
				Intent intent = new Intent();
	           	intent.setAction(Intent.ACTION_VIEW);
	           	// NEW_TASK makes the store page open in its own task instead of on top of this
	           	// screen's stack.
	           	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           	intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
	           	try {
	           		// If no app handles the market: link, the exception is only logged; the screen
	           		// still closes on the next step.
	           		startActivity(intent);
	           	} catch (ActivityNotFoundException e) {
	           		e.printStackTrace();
	           	}
	           	// The screen closes whether or not the store page opened.
	           	TTSInstall_Activity.this.finish();
			}
		});
        
        ibCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TTSInstall_Activity.this.finish();
			}
		});
	}

}
