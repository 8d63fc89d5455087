/*
 * Builds and shows an options popup for one of several screens, marks the option already chosen,
 * and forwards every option click to a listener. The constructor picks a layout by type and marks
 * the button that matches selected. It then wraps the view in an inner PopupWindow, and showAt and
 * dismiss act on that inner window. Each builder wires all its buttons to the shared
 * clickListener, which passes the clicked view on, so the listener tells options apart by view id.
 */
package com.zalrotro.korea.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalrotro.korea.phone.total.ia.R;

public class OptionPopup extends PopupWindow {

	private Context context;

	private int type = 0;
	private OptionClickListener listener;

	/**
	 * The window that showAt displays and dismiss closes. The PopupWindow this class extends is
	 * built by super() with no content.
	 */
	private PopupWindow popupWindow;
	/**
	 * Index of the option to show as chosen. Each builder maps it to one button, and a value with
	 * no matching case marks none.
	 */
	private int selected = 0;
	private boolean dismissed;

	public OptionPopup(Context context, Activity activity, int type, int selected, OptionClickListener listener, int width, int height) {
		super();
		this.context = context;
		this.type = type;
		this.selected = selected;
		this.listener = listener;
		// Field initialisers, including clickListener, run before this body, so the builders can
		// attach it here. The view becomes the inner window's content at the given width and
		// height.
		createPopup(createView(this.type), width, height);
	}

	private View createBadukView() {
		// Inflates with no parent, so the popup's size comes from the width and height passed to
		// createPopup.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_baduk, null);
		Button
				type0 = view.findViewById(R.id.ib_option_baduk_type_0),
				type1 = view.findViewById(R.id.ib_option_baduk_type_1);
		type0.setOnClickListener(clickListener);
		type1.setOnClickListener(clickListener);

		// Only 0 or 1 marks a button as selected. Any other value leaves both unselected.
		switch (selected) {
			case 0:
				type0.setSelected(true);
				break;
			case 1:
				type1.setSelected(true);
				break;
		}
		return view;
	}

	/**
	 * Returns null for any type without a case, such as 6. The inner PopupWindow is then created
	 * with no content.
	 */
	private View createView(int popupType) {
		View view = null;
		switch (popupType) {
			case 0: //study
				view = createStudyView();
				break;
			case 1: //test
				view = createQuizView();
				break;
			case 2: //word search
				view = createSearchView();
				break;
			case 3: //word relay
				view = createRelayView();
				break;
			case 4: //puzzle
				view = createPuzzleView();
				break;
			case 5: //baduk
				view = createBadukView();
				break;
			case 7: //puzzle child
				view = createPuzzleChildView();
				break;
		}
		return view;
	}

	private void createPopup(View view, int width, int height) {
		popupWindow = new PopupWindow(view, width, height);
		// Runs whenever the inner window closes, whether through dismiss() or any other way.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissed = false;
			}
		});
	}

	private View createPuzzleView() {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_puzzle, null);
		Button
				type0 = view.findViewById(R.id.ib_option_puzzle_type_0),
				type1 = view.findViewById(R.id.ib_option_puzzle_type_1),
				type2 = view.findViewById(R.id.ib_option_puzzle_type_2);
		type0.setOnClickListener(clickListener);
		type1.setOnClickListener(clickListener);
		type2.setOnClickListener(clickListener);

		switch (selected) {
			case 0:
				type0.setSelected(true);
				break;
			case 1:
				type1.setSelected(true);
				break;
			case 2:
				type2.setSelected(true);
				break;
		}
		return view;
	}

	/**
	 * Uses the same puzzle button ids as createPuzzleView but a different layout, so the listener
	 * receives the same ids from either popup.
	 */
	private View createPuzzleChildView() {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_puzzlechild, null);
		Button
				type0 = view.findViewById(R.id.ib_option_puzzle_type_0),
				type1 = view.findViewById(R.id.ib_option_puzzle_type_1),
				type2 = view.findViewById(R.id.ib_option_puzzle_type_2);
		type0.setOnClickListener(clickListener);
		type1.setOnClickListener(clickListener);
		type2.setOnClickListener(clickListener);

		switch (selected) {
			case 0:
				type0.setSelected(true);
				break;
			case 1:
				type1.setSelected(true);
				break;
			case 2:
				type2.setSelected(true);
				break;
		}
		return view;
	}

	private View createQuizView() {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_quiz, null);
		Button
				type0 = view.findViewById(R.id.ib_option_test_type_0),
				type1 = view.findViewById(R.id.ib_option_test_type_1),
				type2 = view.findViewById(R.id.ib_option_test_type_2),
				type3 = view.findViewById(R.id.ib_option_test_type_3);
		type0.setOnClickListener(clickListener);
		type1.setOnClickListener(clickListener);
		type2.setOnClickListener(clickListener);
		type3.setOnClickListener(clickListener);

		// The quiz layout has four options, so each value from 0 to 3 marks one button.
		switch (selected) {
			case 0:
				type0.setSelected(true);
				break;
			case 1:
				type1.setSelected(true);
				break;
			case 2:
				type2.setSelected(true);
				break;
			case 3:
				type3.setSelected(true);
				break;
		}
		return view;
	}

	private View createRelayView() {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_relay, null);
		Button
				type0 = view.findViewById(R.id.ib_option_relay_mode_0),
				type1 = view.findViewById(R.id.ib_option_relay_mode_1);
		type0.setOnClickListener(clickListener);
		type1.setOnClickListener(clickListener);

		switch (selected) {
			case 0:
				type0.setSelected(true);
				break;
			case 1:
				type1.setSelected(true);
				break;
		}
		return view;
	}

	private View createSearchView() {

		View popup = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_search, null);

		Button
				color0 = popup.findViewById(R.id.ib_option_search_color_0),
				color1 = popup.findViewById(R.id.ib_option_search_color_1),
				color2 = popup.findViewById(R.id.ib_option_search_color_2);
		color0.setOnClickListener(clickListener);
		color1.setOnClickListener(clickListener);
		color2.setOnClickListener(clickListener);

		// The search layout offers three colour buttons, and selected picks which one appears
		// chosen.
		switch (selected) {
			case 0:
				color0.setSelected(true);
				break;
			case 1:
				color1.setSelected(true);
				break;
			case 2:
				color2.setSelected(true);
				break;
		}
		return popup;
	}

	private View createStudyView() {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.option_popup_study, null);
		Button
				ibStudy = view.findViewById(R.id.ib_option_study_first),
				ibGame = view.findViewById(R.id.ib_option_study_game);
		ibStudy.setOnClickListener(clickListener);
		ibGame.setOnClickListener(clickListener);

		// Only 0 marks the study button and only 3 marks the game button. With 1 or 2 the popup
		// opens with neither selected.
		switch (selected) {
			case 0:
				ibStudy.setSelected(true);
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				ibGame.setSelected(true);
				break;
		}
		return view;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The listener must be non-null by the first click. The clicked view is passed as is,
			// so its id identifies the option.
			listener.optionPopupClickListener(view);
		}
	};

	public void showAt(View view) {
		// Looks up the platform status bar height by resource name. If the lookup fails, the id is
		// 0 and the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}

		// place the popup just below the anchor, offset from the top-left corner
		int y = statusBarHeight + view.getHeight() - WordUtils.scaleForDensity(3.0F);
		// x is a fixed inset from the left. For y, a 72 px status bar, a 120 px anchor and a 3.0F
		// offset that scales to 9 px give 72 + 120 - 9 = 183.
		int x = WordUtils.scaleForDensity(8.0F);

		// -1 keeps the platform's default popup animation, whereas 0 would turn animation off.
		popupWindow.setAnimationStyle(-1);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The offsets are taken from the top-left of the anchor's window, not of the anchor view,
		// which is why the status bar height is added by hand.
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
	}

	public interface OptionClickListener {
		void optionPopupClickListener(View view);
	}

	@Override
	public void dismiss() {
		// Closes only the inner window, the one showAt displayed.
		popupWindow.dismiss();

	}
}
