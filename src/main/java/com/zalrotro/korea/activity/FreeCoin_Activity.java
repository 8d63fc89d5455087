/*
 * Runs a two-stage free-coin popup: a first message with cancel and OK, then after OK an offer
 * panel with a rewarded-video tile, up to two tiles promoting apps not yet installed, and a tile
 * that opens BuyCoin_Activity. The balance is read into coins from AppPrefs when views are bound
 * and written back to AppPrefs and SecurityStore whenever a reward is granted. Install state is
 * kept in GamePrefs as a string of digits, parsed by setupOffers and rebuilt in onActivityResult
 * after a store visit. A watched video adds 50 coins and a newly launchable promoted app adds 20.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityStore;

import java.util.Locale;

public class FreeCoin_Activity extends Activity {

    /**
     * Rewarded video. When a tile click finds it not loaded, it is replaced by createRewardAd, up
     * to three times.
     */
    private RewardedAd rewardAd;

    private LinearLayout freePointLayout;
    private TextView messageView;
    private ImageView inAppImage;
    /**
     * Only slots 0 to 5 are bound and used. Slot 0 is the rewarded-video tile, and slots 1 to 5
     * line up with packageNames.
     */
    private final ImageView[] fileImages = new ImageView[10];
    private ImageButton cancelButton;
    private ImageButton okButton;
    private ImageButton oneOkButton;

    /**
     * Tile images indexed like packageNames, so tile i shows iconResIds[i] for the app
     * packageNames[i].
     */
    public final int[] iconResIds = {
            R.drawable.ad_kor_normal0jmiro,
            R.drawable.ad_wordchain,
            R.drawable.ad_chosheng,
            R.drawable.ad_speedrelay,
            R.drawable.ad_couple,
            R.drawable.ad_hanjarelay
    };

    // 광고 패키지들
    private String[] packageNames = {
            "adimage1",
            "com.zalrotro.korea.phone.relayi",
            "com.zalrotro.korea.phone.zigzagia",
            "com.zalrotro.korea.speedrelay",
            "com.zalrotro.korea.couple.relayia",
            "com.zalrotro.korea.hajarelay.inap"
    };

    /**
     * One digit per slot, 1 for installed; slot 0 stands for the video tile and starts as 1. All
     * seven entries are joined when saved, so after installing slot 2 the stored string is
     * 1010001.
     */
    private int[] installedFlags = {1, 0, 0, 0, 0, 0, 1}; // 설치 여부 플래그
    /**
     * Upper bound for each tile loop and for the selectedIndex range check.
     */
    private int fileCount = 6; // 광고 이미지 총 개수
    /**
     * Set to the clicked store tile (1 to 5) before the store opens. -1 means nothing was picked,
     * and onActivityResult then grants nothing.
     */
    private int selectedIndex = -1; // 클릭된 광고 인덱스

    /**
     * Working copy of the relay points. Each grant adds to it and saves it, so a balance of 100
     * becomes 120 after an install or 150 after a video.
     */
    private int coins = 0;
    /**
     * Counts ad reloads triggered by clicks on the video tile. After three, that tile does nothing
     * while no ad is loaded.
     */
    private int adRetryCount = 0;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999 is the request code used for every store launch. A package counts as installed when
        // the package manager returns a launch intent for it. Only then is the flag set, 20 coins
        // added, both stores updated and the flag string rebuilt. The popup closes after any store
        // return, granted or not.
        if (requestCode == 9999) {
            if (selectedIndex > -1 && selectedIndex < fileCount) {
                PackageManager manager = getPackageManager();
                Intent launchIntent = manager.getLaunchIntentForPackage(packageNames[selectedIndex]);
                if (launchIntent != null) {
                    installedFlags[selectedIndex] = 1;
                    coins += 20;
                    AppPrefs.setRelayPoint(coins);
                    SecurityStore.saveSecurityState(coins);
                    Toast.makeText(this.getApplicationContext(), getString(R.string.getcoin), Toast.LENGTH_SHORT).show();

                    StringBuilder sb = new StringBuilder();
                    for (int flag : installedFlags) {
                        sb.append(String.valueOf(flag).trim());
                    }
                    String installedApp = sb.toString();
                    GamePrefs.setInstallApp(installedApp);
                }
            }

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request has to precede setContentView. The fresh layout params dim the
        // screen behind to half brightness.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freecoin_activity);
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

        // Binding also loads the coin balance, so coins is current before any listener can grant a
        // reward.
        bindViews();

        // 리워드 광고 초기화

            rewardAd = createRewardAd();
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // 광고 로드 성공
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    // 광고 로드 실패
                }

            };
            rewardAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });

        // The first OK swaps the message and the two buttons for the offer panel and a single
        // closing button, then fills the panel.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                messageView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                oneOkButton.setVisibility(View.VISIBLE);
                freePointLayout.setVisibility(View.VISIBLE);
                setupOffers();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });

        oneOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });

        // Buying coins replaces this popup. Content and buttons are hidden, the purchase screen is
        // started, and this activity finishes.
        inAppImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.ll_content)).setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                oneOkButton.setVisibility(View.GONE);
                Intent buyCoinsIntent = new Intent(FreeCoin_Activity.this, BuyCoin_Activity.class);
                startActivity(buyCoinsIntent);
                overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
                finish();
            }
        });
    }

    /**
     * Creates a rewarded ad for the unit id in resources and starts loading it. The load callbacks
     * do nothing, so readiness is only checked later through isLoaded.
     */
    public RewardedAd createRewardAd() {
        RewardedAd rewardAd = new RewardedAd(this, getResources().getString(R.string.admob_reward_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                // Ad failed to load.
            }
        };
        rewardAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardAd;
    }

    private void bindViews() {
        // The balance is read from AppPrefs here, before any grant can add to it.
        coins = AppPrefs.getRelayPoint();
        freePointLayout = (LinearLayout) findViewById(R.id.ll_freepoint);

        messageView = (TextView) findViewById(R.id.tv_message);

        inAppImage = (ImageView) findViewById(R.id.fileinapp);
        fileImages[0] = (ImageView) findViewById(R.id.file0);
        fileImages[1] = (ImageView) findViewById(R.id.file1);
        fileImages[2] = (ImageView) findViewById(R.id.file2);
        fileImages[3] = (ImageView) findViewById(R.id.file3);
        fileImages[4] = (ImageView) findViewById(R.id.file4);
        fileImages[5] = (ImageView) findViewById(R.id.file5);

        cancelButton = (ImageButton) findViewById(R.id.ib_cancel);

        okButton = (ImageButton) findViewById(R.id.ib_ok);
        oneOkButton = (ImageButton) findViewById(R.id.ib_oneok);

    }

    private void setupOffers() {
        String installedApp = GamePrefs.getInstallApp();
        // Digits 1 to 5 of the saved string override the flags, then any promoted app that is now
        // launchable is marked installed. A saved string shorter than six characters, or one
        // holding a non-digit, throws. That skips the rest of both loops and leaves the flags as
        // they were at that point.
        try {
            for (int i = 1; i < fileCount; i++) {
                installedFlags[i] = Integer.parseInt(installedApp.substring(i, i + 1));
            }
            for (int i = 1; i < fileCount; i++) {
                PackageManager manager = getPackageManager();
                Intent launchIntent = manager.getLaunchIntentForPackage(packageNames[i]);
                if (launchIntent != null) {
                    installedFlags[i] = 1;
                }
            }
        } catch (Exception e) {
        }

        inAppImage.setBackgroundResource(R.drawable.ad_normal6);
        inAppImage.setVisibility(View.VISIBLE);

        // [0] 첫 번째 이미지는 항상 보여줌 (인덱스0 고정)
        fileImages[0].setVisibility(View.VISIBLE);
        // Only an exact ko_KR default locale gets the Korean image; Korean without that country
        // falls to the English one.
        if (Locale.getDefault().equals(Locale.KOREA)) {
            fileImages[0].setBackgroundResource(R.drawable.ad_kor_normal0jmiro); // 한국어
        } else {
            fileImages[0].setBackgroundResource(R.drawable.ad_eng_normal0jmiro); // 영어
        }

        // 나머지 이미지 순차 중 설치 안되어 있는 제일 앞 2개 표시, 나머지는 감추기
        int displayCount = 0;
        // Walks slots 1 to 5 in order, shows the first two with flag 0 and hides the rest. With
        // flags 0,1,0,0,0 for slots 1 to 5, tiles 1 and 3 show and 2, 4 and 5 are hidden. If every
        // app is installed, only the video and purchase tiles remain.
        for (int i = 1; i < fileCount; i++) {
            if (displayCount < 2) {
                if (installedFlags[i] == 0) { // 아직 미설치
                    fileImages[i].setBackgroundResource(iconResIds[i]);
                    fileImages[i].setVisibility(View.VISIBLE);
                    displayCount++;
                } else {
                    fileImages[i].setVisibility(View.GONE);
                }
            } else {
                fileImages[i].setVisibility(View.GONE);
            }
        }

        // This is the same view as okButton, so this replaces the listener set in onCreate. A
        // later click slides the panel away instead of rebuilding it.
        ImageButton offersOkButton = (ImageButton) findViewById(R.id.ib_ok);
        offersOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freePointLayout.setVisibility(View.INVISIBLE);
                Animation popupAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up);
                freePointLayout.startAnimation(popupAnim);
            }
        });

        // [0] 이미지 클릭 - 무료 포인트 받기
        fileImages[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A loaded ad is shown, and the reward callback adds 50 coins, saves them and
                // closes the popup. Closing the ad without earning grants nothing.
                if (rewardAd.isLoaded()) {
                    Activity activityContext = FreeCoin_Activity.this;
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // 리워드 획득
                            coins += 50;
                            AppPrefs.setRelayPoint(coins);
                            SecurityStore.saveSecurityState(coins);

                            Toast.makeText(FreeCoin_Activity.this.getApplicationContext(),
                                    FreeCoin_Activity.this.getString(R.string.getcoin), Toast.LENGTH_SHORT).show();

                            FreeCoin_Activity.this.finish();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {}

                        @Override
                        public void onRewardedAdOpened() {}

                        @Override
                        public void onRewardedAdClosed() {}
                    };
                    rewardAd.show(activityContext, adCallback);
                } else {
                    // When no ad is loaded, a fresh ad is requested and the user is asked to wait,
                    // at most three times per popup.
                    if (adRetryCount < 3) {
                        adRetryCount++;
                        rewardAd = createRewardAd();
                        Toast.makeText(getApplicationContext(), FreeCoin_Activity.this.getString(R.string.waitad), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // [1]~[fileCount-1] 이미지 클릭 - 해당 앱 설치 유도
        for (int i = 1; i < fileCount; i++) {
            final int index = i;
            fileImages[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The index is stored before the store opens so onActivityResult knows which
                    // package to check.
                    selectedIndex = index;
                    Intent intent;
                    try {
                        // market URIs need a store app. When no activity handles one, the https
                        // store page is opened instead with the same request code.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[selectedIndex]));
                        startActivityForResult(intent, 9999);
                    } catch (ActivityNotFoundException anfe) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames[selectedIndex]));
                        startActivityForResult(intent, 9999);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the rewarded ad; nothing else is released here.
        if (rewardAd != null) {
            rewardAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
