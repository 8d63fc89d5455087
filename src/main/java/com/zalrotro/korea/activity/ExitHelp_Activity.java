/*
 * Opened with an int extra "select" that picks one help image, shown on a half-dimmed window with
 * a vertical slide transition. The tap handler records the page through WordUtils.helpUsed,
 * returns RESULT_OK and closes with the same slide.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.WordUtils;

/**
 * Shows one help image as a dimmed dialog; tapping the image closes it
 */
public class ExitHelp_Activity extends Activity
	{
		/**
		 * Indexed by the "select" extra, 0 to 7; a value outside that range throws when the image
		 * is set.
		 */
		private int[] images = {			R.drawable.helpmain0,
															R.drawable.help_study,
															R.drawable.help_words,
															R.drawable.help_quiz,
															R.drawable.help_relay,
															R.drawable.help_puzzle,
															R.drawable.help_scrabble,
															R.drawable.help_setting
		};

		private int imageIndex = 0;

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
				wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				wmlp.dimAmount = 0.5f; //dim : 0(원래의 화면) ~ 1(까만 화면)

				getWindow().setAttributes( wmlp );
				super.onCreate(savedInstanceState);
				setContentView(R.layout.exit_help_activity);
				// enable slide animation for this activity
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

				Bundle bundle = getIntent().getExtras();
				// Without extras, or without a "select" key, the index stays 0 and helpmain0 is
				// shown.
				if (bundle != null)
					imageIndex = bundle.getInt("select");

				ImageView image = (ImageView) findViewById(R.id.select_image);
				image.setImageResource(images[imageIndex]);

				image.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
							{
								// RESULT_OK is set before finish so a caller that used
								// startActivityForResult receives it.
								setResult(RESULT_OK);
								// Usage is recorded under two keys: type 1 with the shown image
								// index, then type 2 with a fixed 1.
								WordUtils.helpUsed(1, imageIndex);
								WordUtils.helpUsed(2, 1);
								finish();
								overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
							}
					});
			}
	}
