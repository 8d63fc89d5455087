/*
 * Runs the app's start screen: an intro animation, the menu of study modes, installing the bundled
 * word data into the app's files folder, and the offer to update. onCreate binds the views,
 * disables the menu and starts playIntroAnimation. When the logo starts dropping, checkVersion
 * asks for the latest version number and the menu buttons slide in; when it lands, the point and
 * premium views are set up, checkDataFiles installs or refreshes the data, and the title fade
 * re-enables the menu. The mode buttons store their view id through GamePrefs.setLastRun, and
 * getSelectedActivityName and getIconForId map that same id to the activity to open and the image
 * to zoom. Every child activity returns through onActivityResult, which puts the animated views
 * back in their resting state.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.BackgroundTask;
import com.zalrotro.korea.utils.DownloadTask;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.SecurityStore;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Besides the views, it holds the point count, the sound flag and the two version numbers that
 * checkDataFiles compares.
 */
public class Start_Activity extends Activity {
	/**
	 * Set to the application context in onCreate and used by isTablet and shakeLogo.
	 */
	protected Context mContext;
	private ImageView mImgLogo = null;
	private ImageButton mBtnGuide = null;
	private ImageButton mBtnSetting = null;
	private ImageButton mBtnStudy = null;
	private ImageButton mBtnQuiz = null;
	private ImageButton mBtnWordList = null;
	private ImageButton mBtnRelay = null;
	private ImageButton mBtnPuzzle = null;
	private ImageButton mBtnBaduk = null;
	private ImageView mImgTitle = null;
	private ImageView mImgContainer = null;
	private ImageButton btn_sound;

	/**
	 * Created in onCreate before the intro starts, so it already exists when checkDataFiles calls
	 * copyAssetsInBackground at the end of the intro.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The update banner: checkDataFiles shows it when the stored data version is below latestVer,
	 * and the cancel button hides it again.
	 */
	private LinearLayout version_content;
	private ImageButton version_cancel;
	private ImageButton version_ok;
	
	/**
	 * Shows the relay point total kept in AppPrefs; points is loaded in bindViews and reloaded
	 * whenever a request-2345 activity returns.
	 */
	private Button tv_point;
	private int points = 0;
	
    /**
     * Starts false. While it stays false, checkDataFiles shows the update banner instead of the
     * exit help, and copyAssets skips helpused.dat.
     */
    private boolean help_used = false;
    
	/**
	 * onCreate only uses entry 0 of this list.
	 */
	private int logoId[] = {
            R.drawable.img_zalrotro_logo_spring,
            R.drawable.img_zalrotro_logo_summer,
            R.drawable.img_zalrotro_logo_fall,
            R.drawable.img_zalrotro_logo_winter,
            R.drawable.zalrotro_logo
	};
	private ImageView premiumLogo;
	private Button btn_free;
	
	/**
	 * Mirrors GamePrefs.getSoundOn, loaded in bindViews before soundListener can flip it.
	 */
	private boolean isSound = false;
	
	View.OnClickListener soundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The toggle is stored through setSoundOn and read back in bindViews, so the
			// button image survives restarts.
			if(!isSound)
			{
				isSound = true;
				btn_sound.setBackgroundResource(R.drawable.n_sound_main_on);
			}
			else
			{
				isSound = false;
				btn_sound.setBackgroundResource(R.drawable.n_sound_main_off);
			}
			
			GamePrefs.setSoundOn(isSound);
		}
	};
	
	/**
	 * Uses request code 2345, like the buy-coin and ad dictionary screens, so onActivityResult
	 * refreshes the point total when it returns.
	 */
	final View.OnClickListener freeCoinListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Start_Activity.this, FreeCoin_Activity.class);
			startActivityForResult(intent, 2345);
		}
	};
    View.OnClickListener staticListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			startActivityByName("com.zalrotro.korea.activity.Static_Activity");
		}
	};

	/**
	 * The transition override comes right after the launch, so the buy-coin screen slides in from
	 * the side instead of using the default animation.
	 */
	View.OnClickListener pointListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			Intent intent = new Intent(Start_Activity.this, BuyCoin_Activity.class);
			startActivityForResult(intent, 2345);
			overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
		}
	};
	
	/**
	 * Set on both the logo and the title, so tapping either shakes the logo and reopens whichever
	 * mode was last chosen.
	 */
	View.OnClickListener logoListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shakeLogo();
			startSelectedMode();
		}
	};
	
	View.OnClickListener settingListener = new View.OnClickListener() 
    {
		public void onClick(View v) {
			startActivityByName("com.zalrotro.korea.activity.Settings_Activity");
		}
	};
    
	View.OnClickListener searchListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityByName("com.zalrotro.korea.activity.Search_Activity");
		}
	};
	/**
	 * The clicked button's view id becomes the last-run value, and startSelectedMode turns it into
	 * an icon and an activity class.
	 */
	View.OnClickListener btnListener = new View.OnClickListener() 
    {
		public void onClick(View v) {
		    GamePrefs.setLastRun(v.getId());
			
			startSelectedMode();
		}
	};
	/**
	 * In ad mode the dictionary list is opened for a result (2345), so the points are refreshed on
	 * return; the premium list is started without a result and leaves the points alone.
	 */
	View.OnClickListener dicListener = new View.OnClickListener() 
    {
		public void onClick(View v) {
			if(GamePrefs.getDisplayAd()){
				Intent intent = new Intent();
				intent.setClass( Start_Activity.this, DictionaryList_Activity.class);
	            startActivityForResult(intent, 2345);
			}else{
				Intent intent = new Intent();
				intent.setClass( Start_Activity.this, DictionaryListPremium_Activity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * copyAssets runs in computeResult. The input 0 and the null result carry nothing; the dialog
	 * is shown in onPrepare and cancelled once onResult is reached.
	 */
	private void copyAssetsInBackground() {
		new BackgroundTask<Integer, Integer>() {

			@Override
			protected Integer computeResult(Integer param) {
				copyAssets();

				return null;
			}

			@Override
			protected void onPrepare() {
				progressDialog.show();
			}

			@Override
			protected void onResult(Integer result) {
				if (progressDialog != null)
					progressDialog.cancel();
			}
		}.execute(0);
	}
	
	/**
	 * Maps a mode button's view id to the figure drawn in the container before the zoom. Any other
	 * id gives 0, and setBackgroundResource(0) removes the container's background.
	 */
	private int getIconForId(final int selected) {
		switch(selected) {
		case R.id.ib_main_study: return R.drawable.n_img_main_figure_04_study;
		case R.id.ib_main_quiz: return R.drawable.n_img_main_figure_04_quiz;
		case R.id.ib_main_wordlist: return R.drawable.n_img_main_figure_04_wordlist;
		case R.id.ib_main_relay: return R.drawable.n_img_main_figure_04_relay;
		case R.id.ib_main_puzzle: return R.drawable.n_img_main_figure_04_puzzle;
		case R.id.ib_main_baduk: return R.drawable.n_img_main_figure_04_baduk;
		default: return 0;
		}
	}

	/**
	 * Fades a view in from fully transparent after a 555 ms delay over 1555 ms, so it ends about
	 * 2110 ms after the call. At the end the menu is enabled again, which is what lifts the
	 * setMenuEnabled(false) from onCreate.
	 */
	private void fadeInView(final View imgView) {
		try {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
	
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(1555);
			alphaAnimation.setStartOffset(555);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					setMenuEnabled(true);
					imgView.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});
			imgView.startAnimation(alphaAnimation);
		} catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Starts the view one parent height below its place and slides it up over 666 ms after
	 * startTime. The view becomes visible only when the animation actually starts, so it is not
	 * seen sitting in place during the delay; fillAfter keeps it at rest afterwards.
	 */
	private void slideInView(final View imgView, final int startTime) {
		TranslateAnimation transAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		transAnimation.setFillAfter(true);
		transAnimation.setDuration(666);
		transAnimation.setStartOffset(startTime);
		transAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
				imgView.setVisibility(View.VISIBLE);
			}
		});

		imgView.startAnimation(transAnimation);
	}
	
	/**
	 * The offset is the distance from the button's left and top to the container's. For example, a
	 * container at left 300 and a button at left 100 give xLocation 200, so the button glides onto
	 * the container. When the move ends, zoomThenOpen takes over.
	 */
	private void moveThenOpen(final View imgView, final String className) {
		int xLocation = mImgContainer.getLeft() - imgView.getLeft();
		int yLocation = mImgContainer.getTop() - imgView.getTop();
		
		TranslateAnimation transAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, xLocation,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, yLocation);
		transAnimation.setFillAfter(true);
		transAnimation.setDuration(666);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				  zoomThenOpen(className);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});

		imgView.startAnimation(transAnimation);
	}
	
	/**
	 * Launches with request code 999 and FLAG_ACTIVITY_CLEAR_TOP, using the application context.
	 * The container is then made visible so it stays on screen behind the new activity.
	 */
	private void startActivityByName(String className) {
		Class<?> activityClass = null;
	    // An empty or unknown name leaves activityClass null, and the intent is still built and started
	    // with it.
	    if( !TextUtils.isEmpty(className)) {
	        try {
				activityClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	    }
	    
        Intent intent = new Intent(App.getContext(),activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, 999);
        
        if(mImgContainer != null)
        {
        	mImgContainer.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Covers the guide, settings and logo controls and the six mode buttons. A null view, as after
	 * onDestroy, throws here and only the stack trace is printed.
	 */
	private void setMenuEnabled(boolean enabled) {
		try
		{
		    mBtnGuide.setEnabled(enabled);
		    mBtnSetting.setEnabled(enabled);
	
		    mImgLogo.setEnabled(enabled);
	
		    mBtnStudy.setEnabled(enabled);
		    mBtnQuiz.setEnabled(enabled);
		    mBtnWordList.setEnabled(enabled);
		    mBtnRelay.setEnabled(enabled);
		    
		    mBtnPuzzle.setEnabled(enabled);
		    mBtnBaduk.setEnabled(enabled);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	/**
	 * Screen-size bits of 3 or more (SCREENLAYOUT_SIZE_LARGE is 3) count as large, so both flags
	 * test the same thing. The device also needs exactly medium, high, TV or xhigh density; for
	 * example, a large screen at 480 dpi (xxhigh) returns false.
	 */
	private boolean isTablet(Context context) {
		try{
			boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3); 
			boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
			if (xlarge || large) {
				
				DisplayMetrics metrics = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				    
				if ((metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
						|| (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
						|| (metrics.densityDpi == DisplayMetrics.DENSITY_TV)
						|| (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) ) {
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Clearing the animations also drops the end positions that fillAfter held, so every view goes
	 * back to its laid-out place.
	 */
	private void clearAnimations() {
		mImgLogo.clearAnimation();
		mBtnStudy.clearAnimation();
		mBtnQuiz.clearAnimation();
		mBtnWordList.clearAnimation();
		mBtnRelay.clearAnimation();
		mBtnPuzzle.clearAnimation();
		mBtnBaduk.clearAnimation();
		mImgTitle.clearAnimation();
		mImgContainer.clearAnimation();
	}
	
	/**
	 * The last-run id picks the class name to open, and Study is the default for 0 or any
	 * unmatched id. Puzzle goes to the child puzzle activity when the puzzle word level is 0 and
	 * to the regular puzzle otherwise.
	 */
	private String getSelectedActivityName() {
        String className = "com.zalrotro.korea.activity.Study_Activity";
 
        switch(GamePrefs.getLastRun()) {
        case R.id.ib_main_quiz:
            className = "com.zalrotro.korea.activity.Quiz_Activity";
            break;
        case R.id.ib_main_wordlist:
            className = "com.zalrotro.korea.activity.Study_WordList_Activity";
            break;
        case R.id.ib_main_relay:
            className = "com.zalrotro.korea.activity.Relay_Activity";
            break;
        case R.id.ib_main_puzzle:
            if(GamePrefs.getPuzzleWordLevel() == 0){
            	className = "com.zalrotro.korea.activity.PuzzleChild_Activity";
            }else{
            	className = "com.zalrotro.korea.activity.Puzzle_Activity";
            }
            
            break;
        case R.id.ib_main_baduk:
            className = "com.zalrotro.korea.activity.Baduk_Activity";
            break;
        case 0: break;
        default: break;
        }
        return className;
	}
	/**
	 * The animation resource is loaded with the application context stored in mContext.
	 */
	private void shakeLogo() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.image_shake);
        mImgLogo.startAnimation(shake);
	}
	/**
	 * nextInt(333) gives 0..332, so the delay is 222..554 ms, and each button gets its own draw so
	 * they arrive staggered.
	 */
	private int randomDelay() {
		int low = 222;
		int high = 555;
		Random r = new Random();

		return r.nextInt(high-low) + low;
	}
	/**
	 * Drops the logo from two of its own heights above its place with an overshoot over 2333 ms.
	 * The start and end callbacks drive the rest of the startup sequence.
	 */
	private void playIntroAnimation() {
		TranslateAnimation transAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -2,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		transAnimation.setFillAfter(true);
		transAnimation.setDuration(2333);
		transAnimation.setInterpolator(this, android.R.anim.overshoot_interpolator);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				
				// Ad mode shows the free-coin button and the point count. Premium mode shows the
				// premium logo and fixes relay points at 50.
				if(GamePrefs.getDisplayAd()){
					premiumLogo.setVisibility(View.INVISIBLE);
					btn_free.setVisibility(View.VISIBLE);
					tv_point.setVisibility(View.VISIBLE);
					tv_point.setText(String.valueOf(points));
				}else{
					btn_free.setVisibility(View.INVISIBLE);
					tv_point.setVisibility(View.INVISIBLE);
					premiumLogo.setVisibility(View.VISIBLE);
					
					AppPrefs.setRelayPoint(50);
				}
				
				// Runs only after the logo lands, so the progress dialog and every view bound in
				// bindViews already exist.
				checkDataFiles();
				fadeInView(mImgTitle);
				if(!GamePrefs.getDisplayAd())
					fadeInView(premiumLogo);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
				
				// Read before checkDataFiles can run copyAssets, so this is the version stored
				// before any copy made during this launch.
				storedVersion = GamePrefs.getDataVersion();
				// Runs alongside the intro. latestVer stays 0 until the response callback sets it,
				// and checkDataFiles reads it at the end of the intro.
				checkVersion();
				
				mImgLogo.setVisibility(View.VISIBLE);
				slideInView(mBtnStudy, randomDelay());
				slideInView(mBtnQuiz, randomDelay());
				slideInView(mBtnWordList, randomDelay());
				slideInView(mBtnRelay, randomDelay());
				slideInView(mBtnPuzzle, randomDelay());
				slideInView(mBtnBaduk, randomDelay());
				slideInView(mImgContainer, randomDelay());
			}
		});
		mImgLogo.startAnimation(transAnimation);
	}
    /**
     * Needs WordUtils.checkWord to accept the chosen class name before any animation starts.
     */
    private void startSelectedMode() {
    	int selected = GamePrefs.getLastRun();
    	// A last-run value of 0 means nothing has been chosen yet, so Study is used.
    	// getSelectedActivityName gives the Study class for 0 as well.
    	if(selected == 0) selected = R.id.ib_main_study;
		
		if(WordUtils.checkWord(getSelectedActivityName())) {
			View imgView = findViewById(selected);
			mImgContainer.setBackgroundResource(getIconForId(selected));
			// The container fades in while the button moves onto it; both animations run at the
			// same time.
			fadeInContainer();
			
			moveThenOpen(imgView, getSelectedActivityName());
		}
    }
    /**
     * fillAfter is false, so the alpha is dropped at the end, and setting VISIBLE in
     * onAnimationEnd keeps the container shown.
     */
    private void fadeInContainer() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setFillAfter(false);
		alphaAnimation.setDuration(444);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mImgContainer.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		mImgContainer.startAnimation(alphaAnimation);
    }
	/**
	 * Scales the container from 1x to 9x about its centre over 333 ms; a 100 px wide container,
	 * for example, grows to 900 px. Only after that does the activity open.
	 */
	private void zoomThenOpen(final String className) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 9, 1, 9,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(333);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				startActivityByName(className);
                if(mImgContainer != null)
                {
                	mImgContainer.setVisibility(View.VISIBLE);
                }
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		if(mImgContainer != null) {
			mImgContainer.startAnimation(scaleAnimation);
		}
	}
	
	
	/**
	 * Only matters in ad mode. If the package manager has a launch intent for the package named by
	 * GamePrefs.getEventApp, ads are switched off. An exception, such as a null package name
	 * reaching trim, only shows a toast. showFirstRunSetup calls this only on tablets.
	 */
	private void checkLaunchPackage() {
    	 if(!GamePrefs.getDisplayAd()) return;
    	 
    	Intent intent;
		try {
			String packageName = GamePrefs.getEventApp();
			packageName = packageName.trim();
			intent = getPackageManager().getLaunchIntentForPackage(packageName);
			if(intent != null) {
				GamePrefs.setDisplayAd(false);
			}
			
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), "popup num---err", Toast.LENGTH_LONG).show() ;
		}
	}
    
    /**
     * Set only by responseListener, and set to 0 on a null response or a parse failure.
     */
    private int latestVer;
    /**
     * Captured at the start of the intro from GamePrefs.getDataVersion.
     */
    private int storedVersion;
    
    /**
     * Without a network connection nothing is requested and latestVer keeps 0, so the update
     * banner never appears.
     */
    private void checkVersion() {
    	if(!WordUtils.isNetworkConnected()) return;    	
    	
		try {			
			new DownloadTask(responseListener).execute("http://appversion.example/appVersion/version.main.txt");			
		} 
		catch (Exception e) {
			e.printStackTrace();	
		}
    }
    /**
     * Either prepares a first install or compares the bundled data version with the installed one,
     * then chooses between first-run setup, exit help, the update banner or a fresh copy.
     */
    private void checkDataFiles() {
    	String realDir, dataDir, wordDir, wordIdx, sound, wordImg;
    	
    	realDir = App.getContext().getFilesDir().getPath();
    	dataDir = realDir + "/Zalrotro";
    	wordDir = realDir + "/Zalrotro/wordDir";
    	wordIdx = realDir + "/Zalrotro/wordIdx";
    	sound = realDir + "/Zalrotro/sound";
    	wordImg = realDir + "/Zalrotro/wordImg";
    
    	File f = new File(dataDir);
    	
    	File wordDirFile, wordIdxFile, soundFile, wordImgFile;
    	
    	wordDirFile = new File(wordDir);
    	wordIdxFile = new File(wordIdx);
    	soundFile = new File(sound);
    	wordImgFile = new File(wordImg);
    	
    	boolean wordDirMade,wordIdxMade,soundMade,wordImgMade;
    	wordDirMade=wordIdxMade=soundMade=wordImgMade=true;
    	
    	// A missing Zalrotro folder marks a first run, and so does the launcher's "firstRun" extra
    	// when it has just installed the data. mkdirs on wordDir also creates Zalrotro itself, so
    	// this branch is not taken again once any subfolder exists.
    	boolean installed = getIntent().getBooleanExtra("firstRun", false);
    	if(!f.exists() || installed){

        	// Each folder is created only when the ones before it were created or already existed,
        	// so one failed mkdirs blocks both later folders and the copy.
        	if(!wordDirFile.exists()) {
        		wordDirMade = wordDirFile.mkdirs();
        	}
            
        	if(wordDirMade && !wordIdxFile.exists()) { 
        		wordIdxMade = wordIdxFile.mkdirs();
        	}
        	
        	if(wordDirMade && wordIdxMade && !soundFile.exists()) {
        		soundMade = soundFile.mkdirs();
        	}
        	
        	if(wordDirMade && wordIdxMade && soundMade && !wordImgFile.exists()) {
        		wordImgMade = wordImgFile.mkdirs();
        	}
        	
        	btn_free.setVisibility(View.INVISIBLE);
        	
        	// Setup runs even when a folder could not be made. Its result (request 9) sets up the
        	// point and premium views again.
        	showFirstRunSetup();
        	
        	// With the firstRun extra the data counts as already installed, so the copy is
        	// skipped.
        	if( wordDirMade && wordIdxMade && soundMade && wordImgMade && !installed) {
        		copyAssetsInBackground();
        	}
        		
        } else { 		
    		int dataVersion = 0;
    		// If the installed version.dat does not exist, dataVersion stays 0 and is compared as
    		// 0 with the stored version.
    		f = new File(dataDir+"/version.dat");
    		if(f.exists()){
    			try {
    				
    				InputStream is = App.getContext().getAssets().open("Zalrotro/version.dat");			
    				// The whole bundled version is read whatever the installed copy's length;
    				// trim drops the unused zero bytes.
    				byte[] buffer = new byte[1024];
    				
    				if(is.read(buffer) > 0) {
    					dataVersion = Integer.parseInt(new String(buffer).trim());
    				}			
    				is.close();
    			} catch(FileNotFoundException ex) {
    				ex.printStackTrace();
    			} catch (IOException | NumberFormatException e) {			
    				e.printStackTrace();
    			}
    		}
    		
     		// Equal versions mean the data is current. A different version triggers a full copy
     		// and a 20-point bonus: for example, 30 relay points become 50, and that same total
     		// goes to SecurityStore.saveSecurityState.
     		if(dataVersion == GamePrefs.getDataVersion()){
        		if(help_used) {
        			showExitHelp();
        		} else {
        			if(storedVersion < latestVer)
        			{
        				version_content.setVisibility(View.VISIBLE);
        			}
        		}
        	}else{
        		copyAssetsInBackground();
        		int relayPoint = AppPrefs.getRelayPoint();
        		AppPrefs.setRelayPoint(relayPoint +20);
        		int point = relayPoint + 20;
        		SecurityStore.saveSecurityState(point);
        	}
        }
    }
    
    /**
     * Copies version.dat and then the wordImg, wordDir, wordIdx and sound asset folders into the
     * matching subfolders. Each folder has its own try, so a failure stops only the remaining
     * files of that folder.
     */
    private void copyAssets() {
    	  String realDir, dataDir, wordDir, wordIdx, sound, wordImg;
    	  String[] files = null;
    	  int dataVersion = 1;
    	  boolean copied = true; // false once any copy below fails
    	  
    	  realDir = App.getContext().getFilesDir().getPath();
    	  dataDir = realDir + "/Zalrotro";
    	  wordDir = realDir + "/Zalrotro/wordDir";
    	  wordIdx = realDir + "/Zalrotro/wordIdx";
    	  sound = realDir + "/Zalrotro/sound";
    	  wordImg = realDir + "/Zalrotro/wordImg";
    	  try {
    		  InputStream _is = App.getContext().getAssets().open("Zalrotro/version.dat");
    		  OutputStream _os = new FileOutputStream(dataDir+"/version.dat");
    		  byte[] buffer = new byte[1024];
    		  int read;
    		  while((read = _is.read(buffer)) != -1) {    			  
    			  _os.write(buffer, 0, read);      		
    		}
			// After the loop the buffer holds the last chunk read. For a version file shorter than
			// 1024 bytes that is its whole text, followed by zero bytes that trim drops.
			dataVersion = Integer.parseInt(new String(buffer).trim());			
			_is.close();
			_os.close();
    	  } catch (IOException | NumberFormatException e) {
    		  e.printStackTrace();
    		  copied = false;
    	  }
    	  
      try {
          files = App.getContext().getAssets().list("Zalrotro/wordImg");
          for(String filename : files) {
        	  InputStream is = App.getContext().getAssets().open("Zalrotro/wordImg/"+filename);
        	  OutputStream os = new FileOutputStream(wordImg+"/"+filename);
        	  byte[] buffer = new byte[1024];
        	  int read;
        	  while((read = is.read(buffer)) != -1) {
        		  os.write(buffer, 0, read);        		  
        	  }
        	  is.close();
        	  os.close();
          }
      } catch (IOException e) {     	 
          e.printStackTrace();
          copied = false;
      }   
      
      try {
        	files = App.getContext().getAssets().list("Zalrotro/wordDir");
        	for(String filename : files) {
        		// once data is installed, the user's own progress files are kept
             	if(GamePrefs.getDataVersion() != 0 && (
              			filename.equals("bookmarknumber.dat") ||
              			filename.equals("continueaddr.idx") ||
              			filename.equals("continuequizaddr.idx") ||
              			filename.equals("continuepuzzleaddr.idx") ||
              			filename.equals("puzzlesave.idx") ||
              			filename.equals("puzzleused.idx") ||
              			filename.equals("score.dat") ||
              			filename.equals("bookmark.idx") ||
              			filename.equals("mywordchk.idx")))
              		continue;
           	  InputStream is = App.getContext().getAssets().open("Zalrotro/wordDir/"+filename);
           	  OutputStream os = new FileOutputStream(wordDir+"/"+filename);
           	  byte[] buffer = new byte[1024];
           	  int read;
           	  while((read = is.read(buffer)) != -1) {
           		  os.write(buffer, 0, read);        		  
           	  }
           	  is.close();
           	  os.close();
         }
     } catch (IOException e) {     	 
         e.printStackTrace();
         copied = false;
     }
      
      try {
        	files = App.getContext().getAssets().list("Zalrotro/wordIdx");
        	for(String filename : files) { 

         		// A stored data version of 0 means nothing is installed yet, so on the first copy
         		// these three files are written as well.
         		if(GamePrefs.getDataVersion() != 0 && 
         				(filename.equals("myword.idx") ||
         				filename.equals("ischeckdic.dat") ||
         				filename.equals("isusedic.dat")))
         			continue;
           	  InputStream is = App.getContext().getAssets().open("Zalrotro/wordIdx/"+filename);
           	  OutputStream os = new FileOutputStream(wordIdx+"/"+filename);
           	  byte[] buffer = new byte[1024]; 
           	  int read;
           	  while((read = is.read(buffer)) != -1) {
           		  os.write(buffer, 0, read);        		  
           	  }
           	  is.close();
           	  os.close();
        	}
      } catch (IOException e) {     	 
          e.printStackTrace();
          copied = false;
      }
      
        try {
          	files = App.getContext().getAssets().list("Zalrotro/sound");
          	for(String filename : files) {          		
        		// helpused.dat is copied only while help_used is true.
        		if(!help_used && filename.equals("helpused.dat"))
        			continue;
         	  InputStream is = App.getContext().getAssets().open("Zalrotro/sound/"+filename);
         	  OutputStream os = new FileOutputStream(sound+"/"+filename);
         	  byte[] buffer = new byte[1024]; 
         	  int read;
         	  while((read = is.read(buffer)) != -1) {
         		  os.write(buffer, 0, read);      		  
         	  }
         	  is.close();
         	  os.close();
        	}
        } catch (IOException e) {     	 
            e.printStackTrace();
            copied = false;
        }
    	
    	// The data version is recorded only when every folder was copied without error, so a copy
    	// that failed leaves the old version stored and the mismatch triggers a full copy again on the
    	// next launch.
    	if (copied)
    		GamePrefs.setDataVersion(dataVersion);
	}
    /**
     * Builds a 200-byte flag array with entries 1 and 6 set, saves it through
     * WordUtils.saveDicFlags, and opens the settings screen with request code 9.
     */
    private void showFirstRunSetup() {
        byte[] isdic = new byte[200];
        
        for(int i = 0 ; i < 200 ; i++) isdic[i] = 0;
        
        isdic[1] = 1; isdic[6] = 1;
        
        if(isTablet(mContext)) checkLaunchPackage();
        
        WordUtils.saveDicFlags(isdic, 1);
        
        Intent intent = new Intent();
        intent.setClass( App.getContext(), Main_Setting_Activity.class);
        startActivityForResult(intent, 9);   
    }
	/**
	 * Must run before setMenuEnabled and playIntroAnimation, which use the fields set here. It
	 * ends by clearing any animations left on the views.
	 */
	private void bindViews() {
		version_content = (LinearLayout)findViewById(R.id.version_content);
		version_cancel = (ImageButton)findViewById(R.id.version_cancel);
		TextView is_explain = (TextView)findViewById(R.id.is_explain);
		is_explain.setText(getString(R.string.newversion));
		version_ok = (ImageButton)findViewById(R.id.version_ok);
		
		ImageButton btn_voca = (ImageButton)findViewById(R.id.g_dic_record);
		btn_voca.setOnClickListener(staticListener);
		
		premiumLogo = (ImageView)findViewById(R.id.iv_main_zalrotro_premium_logo);
		mImgTitle = (ImageView)findViewById(R.id.iv_main_zalrotro_text);	
		mImgTitle.setOnClickListener(logoListener);
		mImgLogo = (ImageView)findViewById(R.id.iv_main_zalrotro);
		mBtnGuide = (ImageButton)findViewById(R.id.ib_main_guide);
		mBtnSetting = (ImageButton)findViewById(R.id.ib_main_setting);
		mBtnStudy = (ImageButton)findViewById(R.id.ib_main_study);
		mBtnQuiz = (ImageButton)findViewById(R.id.ib_main_quiz);
		mBtnWordList = (ImageButton)findViewById(R.id.ib_main_wordlist);
		mBtnRelay = (ImageButton)findViewById(R.id.ib_main_relay);
		mBtnPuzzle = (ImageButton)findViewById(R.id.ib_main_puzzle);
		mBtnBaduk = (ImageButton)findViewById(R.id.ib_main_baduk);
		mImgContainer = (ImageView)findViewById(R.id.iv_main_container);
		btn_sound = (ImageButton)findViewById(R.id.g_dic_sound);
		btn_free = (Button)findViewById(R.id.freecoin);
		Button btn_dic = (Button)findViewById(R.id.btn_dic);
	
			// Loaded here but shown only at the end of the intro.
			points = AppPrefs.getRelayPoint();
			tv_point = (Button)findViewById(R.id.tv_point);
			
			mBtnGuide.setVisibility(View.VISIBLE);
			mBtnGuide.setEnabled(true);
			
			btn_dic.setVisibility(View.VISIBLE);
			btn_dic.setEnabled(true);
		
		 mImgLogo.setOnClickListener(logoListener);
		 mBtnGuide.setOnClickListener(searchListener);
		 mBtnSetting.setOnClickListener(settingListener);
		 mBtnStudy.setOnClickListener(btnListener);
		 mBtnQuiz.setOnClickListener(btnListener);
		 mBtnWordList.setOnClickListener(btnListener);
		 mBtnRelay.setOnClickListener(btnListener);
		 mBtnPuzzle.setOnClickListener(btnListener);
		 mBtnBaduk.setOnClickListener(btnListener);
		 
		 btn_dic.setOnClickListener(dicListener);
		 
		 tv_point.setOnClickListener(pointListener);
		 
		 btn_free.setOnClickListener(freeCoinListener);
		 
		 // The stored sound flag picks the first button image before the toggle listener is
		 // attached.
		 isSound = GamePrefs.getSoundOn();
		 
		 if(isSound){
			 btn_sound.setBackgroundResource(R.drawable.n_sound_main_on);
		 }else{
			 btn_sound.setBackgroundResource(R.drawable.n_sound_main_off);
		 }
		 
		 btn_sound.setOnClickListener(soundListener);
		 
		 clearAnimations();
	}
	/**
	 * The exit help opens at most once: it is skipped once all help has been shown or the help
	 * state already reads 1, and that state is set before the activity starts.
	 */
	private void showExitHelp() {
		if(GamePrefs.getAllHelpShown())
			return;
		if(WordUtils.helpUsed(0, 0) == 1)
			return;
		WordUtils.helpUsed(2, 1);
        Intent intent = new Intent();
        intent.setClass( App.getContext(), ExitHelp_Activity.class);
        intent.putExtra("select", 0);
        startActivity(intent);
	}
	
	/**
	 * Only passes the call on to Activity.finish.
	 */
	@Override
    public void finish() {
		super.finish();
	}
	
	/**
	 * For every request code, the container goes back to its default figure and the fillAfter
	 * movements from moveThenOpen and zoomThenOpen are cleared, so the menu looks as before the
	 * launch. Request 2345 refreshes points, playing the point animation once if a purchase flag
	 * was set; request 9 applies the ad or premium layout chosen in setup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mImgContainer.setBackgroundResource(R.drawable.n_img_main_figure_04);
		mBtnStudy.clearAnimation();
		mBtnQuiz.clearAnimation();
		mBtnWordList.clearAnimation();
		mBtnRelay.clearAnimation();
		mBtnPuzzle.clearAnimation();
		mBtnBaduk.clearAnimation();
		mImgContainer.clearAnimation();
		
		
		if(requestCode == 2345){
			if(GamePrefs.getBuyCoin()){
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.point_ani);
				tv_point.startAnimation(anim);
				GamePrefs.setBuyCoin(false);
			}
			
			points = AppPrefs.getRelayPoint();
			
			tv_point.setText(String.valueOf(points));
		}else if(requestCode == 9){
			if(!GamePrefs.getDisplayAd()){
				btn_free.setVisibility(View.GONE);
				tv_point.setVisibility(View.GONE);
				premiumLogo.setVisibility(View.VISIBLE);
				
				AppPrefs.setRelayPoint(50);
			}else{
				btn_free.setVisibility(View.VISIBLE);
				tv_point.setVisibility(View.VISIBLE);
				tv_point.setText(String.valueOf(points));
				premiumLogo.setVisibility(View.INVISIBLE);
			}
		}
	}
    /**
     * Finishes the activity and then lets the default back handling run.
     */
    @Override
    public void onBackPressed() {
    	this.finish();
        super.onBackPressed();
    }
	
	/**
	 * Takes characters 7 to 9 of the response as an integer; for example, if they are "012",
	 * latestVer becomes 12. A response shorter than 10 characters or with non-digits there throws,
	 * and latestVer becomes 0.
	 */
	DownloadTask.ResponseCallback responseListener = new DownloadTask.ResponseCallback() {
		
		@Override
		public void onResponse(String responseString) {
			try {
				
				if(responseString != null){
					// the version number sits at characters 7..9 of the response
					responseString = responseString.substring(7, 10);
					latestVer = Integer.parseInt(responseString);		
				}else{
					latestVer = 0;
				}
	        } catch (Exception e) {
	            e.printStackTrace();
	            latestVer = 0;
	        }
			
		}
	};
	
	/**
	 * The theme is set before super.onCreate so it applies to the layout. Ads are initialised only
	 * in ad mode, and the tablet flag is stored only when it is true. The order bindViews, logo
	 * image, disabled menu, progress dialog, intro lets the intro callbacks find everything they
	 * use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		if(GamePrefs.getDisplayAd()){
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
	              
				@Override
	            public void onInitializationComplete(InitializationStatus initializationStatus) {
	  
	            }
	        });
		}
		mContext = App.getContext();
		if(GamePrefs.getDisplayAd()){
			if(isTablet(mContext)){
				GamePrefs.setTabletIs(isTablet(mContext));
			}
		}
		
		bindViews();
		mImgLogo.setBackgroundResource(logoId[0]);
		
		setMenuEnabled(false);
				
		progressDialog = new ProgressDialog(this, 0);		
		playIntroAnimation();
        
        version_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				version_content.setVisibility(View.INVISIBLE);
			}
		});
        
        version_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Opens this package's store page if something can handle it, then finishes
					// the start screen whether or not that worked.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}
	/**
	 * Clears animations before the view fields are nulled, because clearAnimations uses them. The
	 * decor view tree is then handed to ViewRecycler.recycle.
	 */
	@Override
	protected void onDestroy() {
		clearAnimations();
		mImgLogo = null;
		mBtnGuide = null;
		mBtnSetting = null;
		mBtnStudy = null;
		mBtnQuiz = null;
		mBtnWordList = null;
		mBtnRelay = null;
		mBtnPuzzle = null;
		mBtnBaduk = null;
		mImgTitle = null;
		mImgContainer = null;				
		
		ViewRecycler.recycle(getWindow().getDecorView());
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        this.finish();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
