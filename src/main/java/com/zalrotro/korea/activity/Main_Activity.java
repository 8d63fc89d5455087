package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.PrefStore;
import com.zalrotro.korea.utils.FeatureCheck;
import com.zalrotro.korea.utils.DownloadTask;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.WordUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  this app's main activity
 *  1. application init 를 한다
 *  2. data file 을 확인하고 ver check 해서 안내창을 띄운다
 *  3. start activity 로 이동한다
 */
public class Main_Activity extends Activity {

	protected Context appContext; // app main context
	
	private ImageView zalrotroLogo;
	private LinearLayout contentLayout;
	
	// ver 검사 안내창
	private TextView explainText;
	private ImageButton cancelButton;
	private ImageButton okButton;
	
	private ProgressDialog progressDialog;

	// TTS install 화면을 건너뛸지 여부
	private boolean skipTtsInstall = false;
	private int sdkVersion = 0;
	private int localVersion, remoteVersion;
	private boolean firstRun = false; // data 경로가 없어서 새로 만들었을 때 true
	private int[] logoImages = {R.drawable.img_zalrotro_logo_spring,
			R.drawable.img_zalrotro_logo_summer,
			R.drawable.img_zalrotro_logo_fall,
			R.drawable.img_zalrotro_logo_winter };

	// 첫 실행시 기본 설정값을 저장한다
	private void markInitialSettings() {
		
		// A fresh 200-byte array already holds zeros; only bytes 1 and 6 get a non-zero default.
		byte[] settings = new byte[200];

		for (int i = 0; i < 200; i++) {
			settings[i] = 0;
		}

		settings[1] = 0x1;
		settings[6] = 0x1;

		WordUtils.saveDicFlags(settings, 0x1);
	}
	
	// 필요하면 사용법 안내 화면을 띄운다
	private void showExitHelpIfNeeded() {
		if( GamePrefs.getAllHelpShown() )return;

		// helpUsed(0, 0) returning 1 means the help was already shown; helpUsed(2, 1) then records
		// it so it appears only once.
		if( WordUtils.helpUsed( 0 , 0)==1) return;

		WordUtils.helpUsed( 2 , 1);

		Intent intent = new Intent();
		intent.setClass(App.getContext(), ExitHelp_Activity.class);
		intent.putExtra("select", 0);

		startActivity(intent);
	}
	

	private void openTtsInstall() {
		// SDK 15 미만이면 tts install 화면을 띄우지 않는다
		if (sdkVersion < 15)
			return;

		Intent intent = new Intent();
		// ttsInstall Activity
		intent.setClass(App.getContext(), TTSInstall_Activity.class);

		startActivity(intent);
	}

	private void startLogoAnimation() {
		// activity 가 실행되었을때 우선 zalrotro logo animation 을 구현한다
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		anim.setFillAfter(true);
		anim.setDuration(2333L);

		anim.setInterpolator(this, android.R.anim.overshoot_interpolator);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// local version 을 읽고 remote version 검사를 시작한다
				localVersion = GamePrefs.getDataVersion();

				// The remote check starts with the animation so the 2333 ms run gives the fetch
				// time to answer before showUpdatePrompt reads remoteVersion.
				checkRemoteVersion();
				zalrotroLogo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// data 파일들을 검사한 후 다음 화면으로 이동시킨다
				checkDataFiles();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}
		});

		// animation 을 시작시켜준다
		zalrotroLogo.startAnimation(anim);
	}
	
	// version 을 비교한다
	private void showUpdatePrompt() {
		// remoteVersion stays 0 when offline, when checkFlag(1) is false or when the fetch has not
		// answered yet, so the prompt only shows once a larger remote number has arrived.
		if (localVersion < remoteVersion) {
			// 차이가 있다면 대화창을 펼쳐준다
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			// 차이가 없다면 시작 activity 로 이동시켜준다
			openStartActivity();
		}
	}
	
	// 데이터 경로들을 검사한다
	private void checkDataFiles() {
		String pathString = App.getContext().getFilesDir().getPath();
		String wordDir = pathString + "/Zalrotro/wordDir";
		String wordIdx = pathString + "/Zalrotro/wordIdx";
		String sound = pathString + "/Zalrotro/sound";
		String wordImg = pathString + "/Zalrotro/wordImg";

		File wordDirF = new File(wordDir);
		File wordIdxF = new File(wordIdx);
		File soundF = new File(sound);
		File wordImgF = new File(wordImg);
		

		// A missing wordDir marks a first run; all four data folders are created before the copy
		// so the FileOutputStreams in copyAssets have a parent directory.
		if (!wordDirF.exists()) {
			// 데이터 경로가 없으면 만들고 data 복사를 시작한다
			firstRun = true;
			wordDirF.mkdirs();
			soundF.mkdirs();
			wordImgF.mkdirs();
			wordIdxF.mkdirs();

			new AssetCopyTask().execute(0);
		} else {

			String versionDatPath = pathString + "/Zalrotro/version.dat";

			File versionDatFile = new File(versionDatPath);
			
	        InputStream is;
	        int dataVersion = 0;

			if (versionDatFile.exists()) {
				try {
					// asset 의 version.dat 을 읽는다
					is = App.getContext().getAssets().open("Zalrotro/version.dat");

					// The whole asset version is read whatever the on-device file's length; trim drops
					// the unused zero bytes. An unreadable version leaves dataVersion at 0, so no
					// recopy happens.
					byte[] buffer = new byte[1024];
					is.read(buffer);

					dataVersion = Integer.valueOf(new String(buffer).trim());

					is.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException | NumberFormatException e) {
					e.printStackTrace();
				}

			}

			// Recopy runs only when the asset version is strictly newer than the stored one; equal
			// or unreadable versions fall through to the help or update path.
			if (dataVersion > GamePrefs.getDataVersion()) {
				// asset data 가 더 새로우면 다시 복사한다
				new AssetCopyTask().execute(0);
				
				// The copy task is still running when this activity finishes, so the copy
				// continues in the background while the start screen opens.
				openStartActivity();

			} else {
				if (firstRun) {
					showExitHelpIfNeeded();
				} else {
					showUpdatePrompt(); // version 을 검사한다
				}
			}
		}

	}
	
	// asset 의 data 파일들을 장치에 복사한다
	private void copyAssets() {
		String pathString = App.getContext().getFilesDir().getPath();
		String wordDir = pathString + "/Zalrotro/wordDir";
		String wordIdx = pathString + "/Zalrotro/wordIdx";
		String sound = pathString + "/Zalrotro/sound";
		String wordImg = pathString + "/Zalrotro/wordImg";

        InputStream is;
        OutputStream os;
        byte[] buffer = new byte[1024];
        int len = 0;
        int dataVersion = 1;
        boolean copied = true; // false once any copy below fails

		try {
			is = App.getContext().getAssets().open("Zalrotro/version.dat");
			os = new FileOutputStream(pathString + "/Zalrotro/version.dat");

			while (true) {
				len = is.read(buffer);

				if (len == -1)
					break;

				os.write(buffer, 0, len);
			}

			// The parse uses the whole 1024-byte buffer, so it is only right when version.dat fits
			// in one read; trim drops the trailing zero bytes.
			dataVersion = Integer.valueOf(new String(buffer).trim());

			is.close();
			os.close();

		} catch (IOException | NumberFormatException e1) {
			e1.printStackTrace();
			copied = false;
		}

		// 파일 복사 : wordImg
		try {
			String[] dirs = App.getContext().getAssets().list("Zalrotro/wordImg");

			for (String fileName : dirs) {
				is = App.getContext().getAssets().open("Zalrotro/wordImg/" + fileName);
				os = new FileOutputStream(wordImg + "/" + fileName);
				len = 0;

				while (true) {
					len = is.read(buffer);

					if (len == -1)
						break;

					os.write(buffer, 0, len);
				}

				is.close();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			copied = false;
		}

		// 파일 복사 : wordDir
		try {
			String[] dirs = App.getContext().getAssets().list("Zalrotro/wordDir");

			for (String fileName : dirs) {

				// 저장된 version 이 있으면 사용자 data 파일은 덮어쓰지 않는다
				if (GamePrefs.getDataVersion() == 0
						|| (	!fileName.equals("bookmarknumber.dat")
	     				&& !fileName.equals("continueaddr.idx")
	     				&& !fileName.equals("continuequizaddr.idx")
	     				&& !fileName.equals("continuepuzzleaddr.idx")
	     				&& !fileName.equals("puzzlesave.idx")
	     				&& !fileName.equals("puzzleused.idx")
	     				&& !fileName.equals("score.dat")
	     				&& !fileName.equals("bookmark.idx")
	     				&& !fileName.equals("mywordchk.idx"))){
					is = App.getContext().getAssets().open("Zalrotro/wordDir/" + fileName);
					os = new FileOutputStream(wordDir + "/" + fileName);

					len = 0;
					while (true) {
						len = is.read(buffer);

						if (len == -1)
							break;

						os.write(buffer, 0, len);
					}

					is.close();
					os.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			copied = false;
		}

		// 파일 복사 : wordIdx
		try {
			String[] dirs = App.getContext().getAssets().list("Zalrotro/wordIdx");

			for (String fileName : dirs) {

				// 저장된 version 이 있으면 사용자 data 파일은 덮어쓰지 않는다
				if (GamePrefs.getDataVersion() == 0
						|| (  !fileName.equals("myword.idx")        
	     				&& !fileName.equals("ischeckdic.dat")
	     				&& !fileName.equals("isusedic.dat"))){
					is = App.getContext().getAssets().open("Zalrotro/wordIdx/" + fileName);
					os = new FileOutputStream(wordIdx + "/" + fileName);

					len = 0;
					while (true) {
						len = is.read(buffer);

						if (len == -1)
							break;

						os.write(buffer, 0, len);
					}

					is.close();
					os.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			copied = false;
		}

		// 파일 복사 : sound
		try {
			String[] dirs = App.getContext().getAssets().list("Zalrotro/sound");

			for (String fileName : dirs) {

				// helpused.dat 은 첫 실행일 때만 복사한다
				if( !firstRun && fileName.equals("helpused.dat"))continue;

				is = App.getContext().getAssets().open("Zalrotro/sound/" + fileName);
				os = new FileOutputStream(sound + "/" + fileName);

				len = 0;
				while (true) {
					len = is.read(buffer);

					if (len == -1)
						break;

					os.write(buffer, 0, len);
				}

				is.close();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			copied = false;
		}

		// 복사한 data version 을 저장한다; a failed copy leaves the old version, so the next start copies again
		if (copied)
			GamePrefs.setDataVersion(dataVersion);
	}

	// 시작 activity 로 이동한다
	private void openStartActivity() {
		Intent startActivity = new Intent(this, Start_Activity.class);
		startActivity.putExtra("version", sdkVersion);
		startActivity.putExtra("firstRun", firstRun);

		// The activity finishes right after this call, so no result for request 1024 is ever
		// delivered here.
		startActivityForResult(startActivity, 1024);

		// The TTS install screen opens after the start activity, so it sits above it.
		if (!skipTtsInstall)
			openTtsInstall();

		finish();
	}

	DownloadTask.ResponseCallback versionCallback
		= new DownloadTask.ResponseCallback() {

		@Override
		public void onResponse(String result) {

			try {
				if (result != null) {
					// The remote text must hold a three-digit version at characters 7 to 9; a
					// shorter string or non-digits throw and are treated as version 0, which never
					// prompts for an update.
					remoteVersion = Integer.parseInt(result.substring(7, 10));
				} else {
					remoteVersion = 0;
				}
			} catch(Exception e) {
				e.printStackTrace();
				remoteVersion = 0;
			}
		}
	};

	private void checkRemoteVersion() {

		if( !WordUtils.isNetworkConnected() ) return;
		
		if(WordUtils.checkFlag(1))  {
   			try {
   				new DownloadTask(versionCallback)
   					.execute(new String[]{"http://updates.example/adData/version.main.txt"});
	        }
	        catch( Exception e ) {
	        	e.printStackTrace();
	        }
        } else {
        	remoteVersion = 0;
        }
		
	}
	
	class AssetCopyTask extends AsyncTask<Integer, Void, Integer> {
		protected Integer doInBackground(Integer... v) {
			return copyInBackground(v);
		}

		protected Integer copyInBackground(Integer... v) {

			copyAssets();
			
			return null;
		}

		protected void onPostExecute(Integer result) {
			finishCopy(result);
		}

		protected void finishCopy(Integer result) {
			// The dialog is cancelled before the next screen opens; firstRun settings are saved
			// only after the copy so they are not written over by it.
			// onDestroy clears the dialog, and a finishing activity has opened the start screen already.
			if (progressDialog != null)
				progressDialog.cancel();
			
			if (firstRun)
				markInitialSettings();
			
			if (!isFinishing())
				openStartActivity();

			// Callbacks run on the main thread, so finishCopy may touch the dialog and start
			// activities.
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			//Show the dialog
			progressDialog.show();
			
			super.onPreExecute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.Theme_MainA);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		
		// init layout
		sdkVersion = Build.VERSION.SDK_INT;
		appContext = App.getContext();

		contentLayout = (LinearLayout) findViewById(R.id.ll_content);

		cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
		explainText = (TextView) findViewById(R.id.is_explain);
		okButton = (ImageButton) findViewById(R.id.ib_ok);
		zalrotroLogo = (ImageView) findViewById(R.id.iv_main_zalrotro);
		
		explainText.setText(getString(R.string.newversion));
		
		progressDialog = new ProgressDialog(this, 0);
		
		// admob reward 
		MobileAds.initialize(this, getResources().getString(R.string.admob_reward_id) );
		MobileAds.initialize(this, getString(R.string.banner_ad));
		
		// Only the first logo image is used.
		zalrotroLogo.setBackgroundResource(logoImages[0]);
        
        PrefStore.getInstance();
        
        // TTS handling needs SDK 15 or later, matching the check in openTtsInstall.
        if( Build.VERSION.SDK_INT > 14 ) {
        	
    		if( FeatureCheck.shouldSkipTts() ){
    			skipTtsInstall = true;
    			App.getContext().initTts();
    		}else{
    			skipTtsInstall = false;
			}
    	}
        
        
        // 로고 애니메이션을 시작한다
        startLogoAnimation();
        
		// Tapping the logo, or Cancel on the update prompt, skips ahead to the start screen at
		// once.
		zalrotroLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStartActivity();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openStartActivity();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// market 의 app 페이지를 연다
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName() ));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        // The dialog is dismissed here so a copy still running when the activity is destroyed does
        // not leave it attached to a dead window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

		finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
