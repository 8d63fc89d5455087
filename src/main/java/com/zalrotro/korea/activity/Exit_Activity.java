/*
 * Shows a dimmed, title-less confirmation popup whose icon, title and message depend on an integer
 * dialog type passed in the launching intent. It reports the user's choice back through setResult
 * before finishing. onCreate sets up the window and decides from GamePrefs whether to load a
 * banner ad or show a placeholder text. It then reads the optional dictionary name and hands the
 * type to setupDialog. The banner's lifecycle is tied to the activity through onPause, onResume
 * and onDestroy, and each exit path plays the same slide animation.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.ViewRecycler;

public class Exit_Activity extends Activity {

	/**
	 * Banner taken from the layout in onCreate. It stays hidden and unloaded when GamePrefs turns
	 * ads off, but the lifecycle methods still pause, resume and destroy it.
	 */
	private AdView adView;
	/**
	 * Text from the dic_name extra, read in onCreate before setupDialog so that type 7 can show
	 * it; null when the extra is absent.
	 */
	private String dicName;

	/**
	 * Builds a request that passes a max_ad_content_rating of PG to the AdMob adapter as network
	 * extras, starts loading the banner, then attaches a listener. Only a network failure produces
	 * visible feedback, as a short toast; the other error codes and the click or open events are
	 * ignored.
	 */
	private void loadAd() {
		Bundle bundle = new Bundle();
		bundle.putString("max_ad_content_rating", "PG");
		AdRequest.Builder builder = new AdRequest.Builder();

		builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				switch (adError.getCode()) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
					break;
				} // 내부 오류
				case AdRequest.ERROR_CODE_INVALID_REQUEST: {
					break;
				} // Invalid request.
				case AdRequest.ERROR_CODE_NETWORK_ERROR: {
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
					break;
				} // 네트워크 오류
				case AdRequest.ERROR_CODE_NO_FILL: {
					break;
				} // ad 확보 실패
				}
			} // 광고 불러오는 중 에러 발생
		});
	}

	/**
	 * 모든 다이얼로그를 구현한다.
	 */
	private void setupDialog(final int dialogType) {
		// Cancel, OK and hint buttons all close the popup with the same slide animation. Only
		// cancel returns RESULT_CANCELED, so the caller sees a hint dismissal the same as OK.
		ImageButton cancelBtn = (ImageButton) findViewById(R.id.ib_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		ImageButton okBtn = (ImageButton) findViewById(R.id.ib_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		final ImageButton hintBtn = (ImageButton) findViewById(R.id.ib_hint);
		hintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		ImageView iconImage = (ImageView) findViewById(R.id.iv_exit_icon);

		ImageView titleImage = (ImageView) findViewById(R.id.iv_exit_title);

		TextView dialogMsgTextView = (TextView) findViewById(R.id.tv_exit_msg);
		TextView DicMsgTextView = (TextView) findViewById(R.id.tv_dic_msg);
		TextView ExitDicTextView = (TextView) findViewById(R.id.tv_dic_exit_msg);

		TextView hintTextView = (TextView) findViewById(R.id.tv_hint_msg);

		// Shared body text for the types other than 9 and 7; the cases below prefix it with one
		// space.
		String dialogMsg = getString(R.string.dialog_exit_msg);

		// Made visible up front because the hint and dictionary cases hide them; every other case
		// relies on this default.
		titleImage.setVisibility(View.VISIBLE);
		dialogMsgTextView.setVisibility(View.VISIBLE);

		// Unknown types fall to the default branch, which looks the same as type 0.
		switch (dialogType) {
		case 2: // 릴레이
			iconImage.setBackgroundResource(R.drawable.img_popup_relay_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_relay_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;
		case 1: // 퀴즈
			iconImage.setBackgroundResource(R.drawable.img_popup_quiz_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_quiz_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;
		case 0: // 학습
			iconImage.setBackgroundResource(R.drawable.img_popup_study_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_study_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;
		case 9: // 힌트
			cancelBtn.setVisibility(View.GONE);
			okBtn.setVisibility(View.GONE);
			titleImage.setVisibility(View.GONE);
			hintBtn.setVisibility(View.VISIBLE);
			hintTextView.setVisibility(View.VISIBLE);
			iconImage.setBackgroundResource(R.drawable.img_popup_relay_icn);
			// Hint text comes from the hint extra. Texts longer than 22 characters drop to size
			// 18, so a 30-character hint is shrunk while a 20-character one keeps the layout size.
			// The message line is reused to show the remaining relay points.
			String dialogMessage = getIntent().getExtras().getString("hint".trim());
			if (dialogMessage.length() > 22) {
				hintTextView.setTextSize(18);
			}
			hintTextView.setText(dialogMessage);
			dialogMsgTextView.setText("남은 포인트 " + AppPrefs.getRelayPoint());
			break;

		case 8: // 단어장
			iconImage.setBackgroundResource(R.drawable.img_popup_quiz_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_wordlist_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;

		case 4: // 바둑
			iconImage.setBackgroundResource(R.drawable.img_popup_baduk_icn);
				titleImage.setBackgroundResource(R.drawable.img_popup_scrabble_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;
		case 10: // 커플
			iconImage.setBackgroundResource(R.drawable.img_popup_quiz_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_quiz_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;

		case 3: // 퍼즐
			iconImage.setBackgroundResource(R.drawable.img_popup_puzzle_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_puzzle_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;

		// Dictionary layout swaps the shared message for two dedicated text views. One holds the
		// name from the dic_name extra, the other the exit text followed by the remaining relay
		// points on a new line.
		case 7: // 사전
			titleImage.setVisibility(View.GONE);
			hintTextView.setVisibility(View.GONE);
			dialogMsgTextView.setVisibility(View.GONE);
			DicMsgTextView.setVisibility(View.VISIBLE);
			ExitDicTextView.setVisibility(View.VISIBLE);
			iconImage.setBackgroundResource(R.drawable.img_popup_quiz_icn);
			DicMsgTextView.setText(dicName);
			ExitDicTextView.setText(getString(R.string.dialog_exit_dic) + "\n" + "남은 포인트 " + AppPrefs.getRelayPoint());
			break;
		default:
			iconImage.setBackgroundResource(R.drawable.img_popup_study_icn);
			titleImage.setBackgroundResource(R.drawable.img_popup_study_text);
			dialogMsgTextView.setText("" + " " + dialogMsg);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView. The new layout params dim
		// whatever is behind this popup to half brightness.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		TextView textView = (TextView) findViewById(R.id.ad_blank_msg);
		adView = (AdView) findViewById(R.id.adView);
		// When ads are off the placeholder text replaces the banner and no request is sent.
		boolean haveAd = GamePrefs.getDisplayAd();

		if (haveAd) {
			textView.setVisibility(View.GONE);
			loadAd();
		} else {
			textView.setVisibility(View.VISIBLE);

			adView.setVisibility(View.GONE);
		}

		dicName = getIntent().getStringExtra("dic_name");
		Bundle extras = getIntent().getExtras();
		// Missing extras, or extras without the key, both yield type 0, the study layout.
		int dialogType = extras != null ? extras.getInt("extras_dialog_type") : 0;
		setupDialog(dialogType);
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before onCreate assigned the view. The ad
		// is released before the view tree is recycled.
		if (adView != null) {
			adView.destroy();
		}
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses and resumed only after super.onResume,
		// mirroring the activity's own state.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

}
