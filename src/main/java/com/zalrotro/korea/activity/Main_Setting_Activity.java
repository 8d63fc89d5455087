/*
 * Presents a dimmed dialog with a six-cell grid for choosing a starting level, and applies that
 * choice when OK is tapped. Tapping a cell moves the single selection mark, which lives in
 * selectionFlags and selectedIndex, and rebuilds the grid. The OK handler maps selectedIndex to a
 * set of dictionary flags, which it saves through WordUtils. It also writes the word, puzzle and
 * relay levels to GamePrefs, marks first install done and returns RESULT_OK.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.SquareImageView;
import com.zalrotro.korea.utils.WordUtils;

public class Main_Setting_Activity extends Activity {

	private GridView gridView;
	private SettingAdapter settingAdapter;
	/**
	 * Cell icons indexed by grid position; getCount returns 6 to match this array and
	 * selectionFlags.
	 */
	private int[] iconResources = new int[] { R.drawable.null_0,
			R.drawable.null_1, R.drawable.null_2, R.drawable.null_3,
			R.drawable.null_4, R.drawable.sel_null };
	/**
	 * A 1 marks the selected cell. Cell 0 starts selected, matching selectedIndex 0.
	 */
	private int[] selectionFlags = new int[] { 1, 0, 0, 0, 0, 0 };
	private int selectedIndex = 0;
	/**
	 * Dictionary flags sent to WordUtils.saveDicFlags; the OK handler sets a few entries to 1 and
	 * leaves the rest at 0.
	 */
	private byte[] savedFlags = new byte[200];

	public class SettingAdapter extends BaseAdapter {
		private Context context;

		SettingAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return 6;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView imageView;
			if (convertView == null) {
				imageView = new SquareImageView(this.context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				imageView = (SquareImageView) convertView;
			}
			int selectedItem = selectionFlags[position];
			
			// Every cell gets its icon as background, and the selected cell also gets the check
			// drawable as its image on top of that background.
			imageView.setBackgroundResource(iconResources[position]);
			switch (selectedItem) {
			case 0:
				imageView.setBackgroundResource(iconResources[position]);
				break;
			case 1:
				imageView.setImageResource(R.drawable.main_level_check);
			}

			return imageView;
		}
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature and these window attributes come before setContentView, which the
		// feature request requires. The window behind is dimmed to half strength.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsetting_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		final ImageButton button = (ImageButton) findViewById(R.id.ib_ok);

		for (int i = 0; i < 200; i++) {
			savedFlags[i] = 0;
		}

		gridView = (GridView) findViewById(R.id.g_gv_puzzle);
		settingAdapter = new SettingAdapter(getApplicationContext());
		gridView.setAdapter(settingAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Clearing all six flags before setting one keeps a single selection. Setting the
				// adapter again makes the grid rebuild every cell.
				for (int i = 0; i < 6; i++) {
					selectionFlags[i] = 0;
				}
				selectionFlags[position] = 1;
				selectedIndex = position;
				gridView.setAdapter(settingAdapter);
				settingAdapter.notifyDataSetChanged();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// levelGroup becomes the relay word level. It stays 3 for index 4 and for the
				// default case. Example: index 2 sets flags 1 and 6, word level 1, puzzle level 1,
				// relay game level 1 and relay word level 1.
				int levelGroup = 3;
				switch (selectedIndex) {
				case 0:
				case 1:
					savedFlags[0] = 1;
					savedFlags[18] = 1;
					// Each case saves the whole 200-byte flag array after setting its own entries.
					WordUtils.saveDicFlags(savedFlags, 1);
					GamePrefs.setWordLevel(18);
					GamePrefs.setPuzzleWordLevel(0);
					levelGroup = 0;
					GamePrefs.setRelayGameLevel(0);
					break;

				case 2:
					savedFlags[1] = 1;
					savedFlags[6] = 1;
					WordUtils.saveDicFlags(savedFlags, 1);
					GamePrefs.setWordLevel(1);
					GamePrefs.setPuzzleWordLevel(1);
					levelGroup = 1;
					GamePrefs.setRelayGameLevel(1);
					break;

				case 3:
					savedFlags[2] = 1;
					savedFlags[7] = 1;
					WordUtils.saveDicFlags(savedFlags, 1);
					GamePrefs.setWordLevel(7);
					GamePrefs.setPuzzleWordLevel(1);
					levelGroup = 2;
					GamePrefs.setRelayGameLevel(2);
					break;

				case 4:
					savedFlags[3] = 1;
					savedFlags[4] = 1;
					WordUtils.saveDicFlags(savedFlags, 1);
					GamePrefs.setWordLevel(3);
					GamePrefs.setPuzzleWordLevel(1);
					GamePrefs.setRelayGameLevel(3);
					break;

				default:
					savedFlags[3] = 1;
					savedFlags[4] = 1;
					savedFlags[18] = 1;
					WordUtils.saveDicFlags(savedFlags, 1);
					GamePrefs.setWordLevel(4);
					GamePrefs.setPuzzleWordLevel(1);
					GamePrefs.setRelayGameLevel(4);
				}

				GamePrefs
						.setRelayWordLevel(levelGroup);
				// Clears the first-install mark; RESULT_OK tells the caller that a level was
				// chosen.
				AppPrefs
						.setFirstInstall(false);
				setResult(RESULT_OK);
				finish();
			}
		});

	}

}
