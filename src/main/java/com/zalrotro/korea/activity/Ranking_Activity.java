/*
 * Shows the end-of-game popup with a win, lose or ranking title, the player's score and, unless
 * hidden, a five-row ranking list. All of these come from intent extras. The popup can also offer
 * a one-time rating button that opens the store page. It closes with RESULT_CANCELED plus
 * relay_finish 0 to finish, or with RESULT_OK to restart. Each close uses the same slide
 * transition.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;

public class Ranking_Activity extends Activity {

	/**
	 * The rating button is shown only when the ranking list is shown and GamePrefs still holds a
	 * rating number of 0.
	 */
	private Button meritButton;

	/**
	 * Back gives the same result as the finish button: RESULT_CANCELED with relay_finish set to 0.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("relay_finish", 0);
		setResult(RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window behind the popup is dimmed to half strength before the content is set.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		meritButton = (Button) findViewById(R.id.merit);

		ImageView gameResult = (ImageView) findViewById(R.id.iv_game_result);
		TextView score = (TextView) findViewById(R.id.tv_game_score);

		ImageButton finish = (ImageButton) findViewById(R.id.ib_finish);
		ImageButton restart = (ImageButton) findViewById(R.id.ib_restart);

		int gameResultId;

		// Result code 1 picks the lose title and 0 the win title; any other value picks the plain
		// ranking title. Extras must be present, since getExtras() is dereferenced directly.
		switch (getIntent().getExtras().getInt("extras_game_result")) {
		case 1:
			gameResultId = R.drawable.img_popup_ranking_title_lose;
			break;

		case 0:
			gameResultId = R.drawable.img_popup_ranking_title_win;
			break;

		default:
			gameResultId = R.drawable.img_popup_ranking_title_ranking;
		}

		gameResult.setBackgroundResource(gameResultId);
		// String.valueOf turns a missing score extra into the text "null" rather than throwing.
		score.setText(String.valueOf(getIntent().getExtras().getString(
				"extras_game_myscore")));

		// Mode 1 hides the whole ranking block and leaves the rating button hidden; any other
		// value fills the five rows.
		int rankingMode = getIntent().getExtras().getInt("extras_dialog_ranking_mode");

		if (rankingMode == 1) {
			((LinearLayout) findViewById(R.id.ll_ranking_content))
					.setVisibility(View.GONE);
		} else {

			RelativeLayout[] btnRankings = new RelativeLayout[5];
			TextView[] rankingNames = new TextView[5];
			TextView[] rankingScores = new TextView[5];

			for (int j = 0; j < 5; ++j) {

				String rlRankingTxt = "rl_ranking_" + j;
				String txtRankingNameId = "tv_ranking_name_" + j;
				String txtRankingScoreId = "tv_ranking_score_" + j;

				// Row views are found by name at run time, so the layout must define
				// rl_ranking_0..4, tv_ranking_name_0..4 and tv_ranking_score_0..4. getIdentifier
				// returns 0 for an unknown name, and findViewById then gives null.
				int rlRankingId = getResources().getIdentifier(rlRankingTxt,
						"id", getPackageName());
				int txtRankingNameField = getResources().getIdentifier(
						txtRankingNameId, "id", getPackageName());
				int txtRankingScoreField = getResources().getIdentifier(
						txtRankingScoreId, "id", getPackageName());

				btnRankings[j] = ((RelativeLayout) findViewById(rlRankingId));
				btnRankings[j].setVisibility(View.VISIBLE);
				rankingNames[j] = ((TextView) findViewById(txtRankingNameField));
				rankingScores[j] = ((TextView) findViewById(txtRankingScoreField));
			}

			// All ten rank name and score extras must be present, because trim() is called on each
			// returned string.
			rankingNames[0].setText(getIntent().getExtras()
					.getString("rank_0_name").trim());
			rankingScores[0].setText(getIntent().getExtras()
					.getString("rank_0_score").trim());
			rankingNames[1].setText(getIntent().getExtras()
					.getString("rank_1_name").trim());
			rankingScores[1].setText(getIntent().getExtras()
					.getString("rank_1_score").trim());
			rankingNames[2].setText(getIntent().getExtras()
					.getString("rank_2_name").trim());
			rankingScores[2].setText(getIntent().getExtras()
					.getString("rank_2_score").trim());
			rankingNames[3].setText(getIntent().getExtras()
					.getString("rank_3_name").trim());
			rankingScores[3].setText(getIntent().getExtras()
					.getString("rank_3_score").trim());
			rankingNames[4].setText(getIntent().getExtras()
					.getString("rank_4_name").trim());
			rankingScores[4].setText(getIntent().getExtras()
					.getString("rank_4_score").trim());

			if (GamePrefs.getRatingNumber() == 0) {
				meritButton.setVisibility(View.VISIBLE);
			}
		}

		meritButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the store details page for this app's own package name. If no app handles
				// the market scheme, the exception is only logged.
				Intent marketIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id="
								+ getPackageName()));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				meritButton.setVisibility(View.INVISIBLE);
				// Set to 1 once tapped, even when no app opens the store page, so the button is not shown again.
				GamePrefs.setRatingNumber(1);
			}
		});

		// Finish gives the same result as the back key, so the caller treats both alike.
		finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("relay_finish", 0);
				setResult(RESULT_CANCELED, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_up);
			}
		});
		restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// RESULT_OK asks the caller to restart.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_up);
			}
		});

	}
}
