/*
 * Shows a swipeable series of help pages for the help topic passed in the "help_num" intent extra.
 * showHelpPage turns that topic into an inclusive page range and fills both image layers. A
 * horizontal swipe calls turnPage, which moves the outgoing page onto the back layer and slides it
 * out while the new page slides in on the front layer. The slide-out listeners then hide the back
 * layer and update the page-number image. currentPage, minPage and maxPage are shared by the touch
 * handler, turnPage and those listeners.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.WordUtils;

public class Guide_Activity extends Activity {
	private ImageView currentPageView;
	private ImageView backPageView;
	private ImageView helpNumberView;
	private Animation slideLeftInAnim;
	private Animation slideLeftOutAnim;
	private Animation slideRightInAnim;
	private Animation slideRightOutAnim;
	/**
	 * Inclusive bounds of the pages that swipes can reach for the chosen topic.
	 */
	int minPage, maxPage;
	private int currentPage = 0;
	/**
	 * Page-number drawables indexed by absolute page number, not by position within a topic, so
	 * the array needs at least maxPage + 1 entries.
	 */
	private int[] pageResources = {
			R.drawable.img_help_page10, R.drawable.img_help_page11,
			R.drawable.img_help_page12, R.drawable.img_help_page13,
			R.drawable.img_help_page14, R.drawable.img_help_page2,
			R.drawable.img_help_page1, R.drawable.img_help_page0,
			R.drawable.img_help_page6, R.drawable.img_help_page7,
			R.drawable.img_help_page8, R.drawable.img_help_page9,
			R.drawable.img_help_page6, R.drawable.img_help_page7,
			R.drawable.img_help_page8, R.drawable.img_help_page9,
			R.drawable.img_help_page3, R.drawable.img_help_page4,
			R.drawable.img_help_page5, R.drawable.img_help_page6,
			R.drawable.img_help_page7, R.drawable.img_help_page8,
			R.drawable.img_help_page9, R.drawable.img_help_page10,
			R.drawable.img_help_page11, R.drawable.img_help_page12,
			R.drawable.img_help_page13, R.drawable.img_help_page14 };

	/**
	 * Position of the last ACTION_DOWN, compared against the ACTION_UP position to find the swipe
	 * direction.
	 */
	float touchDownX = 0f;
	float touchDownY = 0f;

	private void showHelpPage(int num) {
		// The topic number picks the same slot in both tables. For example, num 3 gives pages 8 to
		// 11, and num 8 gives the single page 24, so no swipe can turn. A num outside 0..8 throws
		// ArrayIndexOutOfBoundsException.
		minPage = new int[] { 0, 5, 7, 8, 12, 16, 19, 23, 24 }[num];
		maxPage = new int[] { 4, 6, 7, 11, 15, 18, 22, 26, 24 }[num];
		currentPage = minPage;
		helpNumberView = (ImageView) findViewById(R.id.g_ib_help_number);
		helpNumberView.setImageResource(pageResources[minPage]);

		currentPageView = (ImageView) findViewById(R.id.select_image);
		backPageView = (ImageView) findViewById(R.id.select_image_back);

		// Both layers start with the first page, so the back layer already holds it before any
		// turn.
		loadPageImage(minPage, 1);
		loadPageImage(minPage, 0);

		((ImageButton) findViewById(R.id.g_ib_title_exit))
				.setOnClickListener(exitClickListener);
	}

	private void loadPageImage(int num, int layerNum) {
		try {
			// The page image comes from the file path that WordUtils returns for the page number.
			// decodeFile returns null when the file cannot be decoded, which leaves the view
			// empty.
			String fileName = WordUtils
					.extractWordImage(String.valueOf(num), 1);
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			if (layerNum == 0) {
				backPageView.setScaleType(ImageView.ScaleType.FIT_XY);
				backPageView.setImageBitmap(null);
				backPageView.setImageBitmap(bitmap);
			} else {
				currentPageView.setScaleType(ImageView.ScaleType.FIT_XY);
				currentPageView.setImageBitmap(null);
				currentPageView.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * direction 0 slides right to the previous page, anything else slides left to the next; num is
	 * the page to land on and is not range-checked here.
	 */
	private void turnPage(int direction, int num) {
		if (direction == 0) { // previous page
			// currentPage is changed right after the out animation starts. The end listener
			// therefore reads the new page when it updates the page-number image.
			loadPageImage(currentPage, 0);
			backPageView.setVisibility(View.VISIBLE);
			backPageView.startAnimation(slideRightOutAnim);
			currentPage = num;
			loadPageImage(currentPage, 1);
			currentPageView.startAnimation(slideRightInAnim);
		} else {
			loadPageImage(currentPage, 0);
			backPageView.setVisibility(View.VISIBLE);
			backPageView.setVisibility(View.VISIBLE);
			backPageView.startAnimation(slideLeftOutAnim);
			currentPage = num;
			loadPageImage(currentPage, 1);
			currentPageView.startAnimation(slideLeftInAnim);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.normal_activity,
				R.anim.translate_disrightm);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		Intent intent = getIntent();
		// The "help_num" extra is required, because getExtras() is dereferenced without a null
		// check.
		int num = intent.getExtras().getInt("help_num");
		showHelpPage(num);
		slideLeftInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_left);
		slideLeftOutAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_disleftm);
		slideRightInAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_right);
		slideRightOutAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_disrightm);

		// Runs when the old page has slid off: the back layer is hidden again, and the number
		// image changes to the page now shown.
		slideLeftOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				backPageView.setVisibility(View.INVISIBLE);
				helpNumberView
						.setImageResource(pageResources[currentPage]);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {			
			}
		});

		slideRightOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				backPageView.setVisibility(View.INVISIBLE);
				helpNumberView
						.setImageResource(pageResources[currentPage]);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {			
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			touchDownX = x;
			touchDownY = y;
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			float xDistanceS = Math.abs(touchDownX - x);
			float yDistanceS = Math.abs(touchDownY - y);
			// Only mostly horizontal moves turn a page; equal or larger vertical movement is
			// ignored. Example: down at x=300, up at x=100 with 20 px of vertical change is a
			// leftward swipe, which moves to the next page if currentPage < maxPage.
			if (xDistanceS > yDistanceS) {
				if (x > touchDownX) { 
					if (currentPage > minPage) {
						turnPage(0, currentPage - 1);
					}
				} else {
					if (currentPage < maxPage) {
						turnPage(1, currentPage + 1);
					}
				}
			}
		}
		return false;
	}

	/**
	 * The exit button finishes without the custom transition that onBackPressed applies.
	 */
	View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
