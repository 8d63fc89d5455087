/*
 * Shows a dimmed list of the dictionaries whose flags are saved and lets the user pick one as the
 * current word level. loadWords reads the saved flags and the word names. setupAdapter creates the
 * empty list, and buildItems fills it with one row per saved flag, checking the row that matches
 * the level. A tap clears the flags up to lastWordIndex, flags the tapped word, rebuilds the rows
 * and stores the new level in GamePrefs. OK returns RESULT_OK.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.wordlist.WordDetailAdapter;
import com.zalrotro.korea.wordlist.WordDetail;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Select_Dictionary_Activity extends Activity implements
		AdapterView.OnItemClickListener {

	private ArrayList<WordDetail> items = null;
	private WordDetailAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Word names indexed by record number in the index file: record m becomes words[m].
	 */
	private String[] words = new String[106];
	/**
	 * Maps a list row position to its word index; buildItems fills it and onItemClick reads it.
	 */
	private int[] wordIndexes = new int[200];
	/**
	 * Per-word flag, where 1 marks the word shown as checked.
	 */
	private byte[] checkedFlags = new byte[200];
	/**
	 * Ascending indexes of the flags set in the saved data, valid from 0 to checkedCount.
	 */
	private int[] checkedIndexes = new int[200];
	/**
	 * Index of the last valid entry in checkedIndexes rather than a count; it is -1 when no flag
	 * was saved.
	 */
	private int checkedCount = 0;
	private int itemType = 2;
	/**
	 * Upper bound, inclusive, of the flags cleared on load and on each tap; it matches the 106
	 * slots in words.
	 */
	private int lastWordIndex = 105;

	private void buildItems() {
		int position = 0;
		// The bound is inclusive because checkedCount is a last index. With -1 the loop runs zero
		// times and the list stays empty.
		for (int j = 0; j <= checkedCount; j++) {
			int wordIndex = checkedIndexes[j];
			int state;
			// Example: saved flags 3 and 18 with word level 18 give two rows. Word 3 becomes an
			// unchecked type-2 row with state 0, and word 18 a checked type-3 row with state -1.
			if (checkedFlags[wordIndex] == 1) {
				itemType = 3;
				state = -1;
			} else {
				itemType = 2;
				state = 0;
			}
			wordIndexes[position] = wordIndex;
			position++;
			items.add(new WordDetail(this.itemType, state,
					this.words[wordIndex], " ", this.checkedFlags[wordIndex] == 1));
		}
	}

	private void setupOkButton(int dialogType) {
		((ImageButton) findViewById(R.id.ib_ok))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Select_Dictionary_Activity.this.setResult(RESULT_OK);
						Select_Dictionary_Activity.this.finish();
						Select_Dictionary_Activity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
					}
				});
	}

	private void loadWords() { 
		// One 150-byte buffer is reused for every record.
		byte[] bytes = new byte[150];
		
		checkedFlags = WordUtils
				.readDicFlags(0);
		// lastChecked ends as the index of the last set flag, or -1 when none is set.
		int lastChecked = -1;
		for (int j = 0; j < 200; j++) {
			if (checkedFlags[j] == 1) {
				lastChecked++;
				checkedIndexes[lastChecked] = j;
			}

		}

		// Clears flags up to lastWordIndex after the saved list is gathered, so only the current
		// word level stays checked.
		for (int i = 0; i <= lastWordIndex; i++) {
			checkedFlags[i] = 0;
		}

		int level = GamePrefs
				.getWordLevel();
		// The word level is flagged even when it is not among the saved flags; in that case no row
		// shows it.
		checkedFlags[level] = 1;
		checkedCount = lastChecked;
		
		String idxFileName = App.getContext().getFilesDir()
				.getPath()
				+ "/Zalrotro/wordIdx/diclistia.dat";
		// fixed-size records of 150 bytes, the word in the first 49
		try (RandomAccessFile idxFile = new RandomAccessFile(idxFileName, "r")) {
			// Record count is the file length divided by 150; a partial trailing record is not
			// read.
			int wordNumber = (int) idxFile.length() / 150;
			for (int m = 0; m < wordNumber; m++) {
				idxFile.seek(m * 150);
				idxFile.read(bytes, 0, 150); 
				String word = WordUtils
						.decodeKsc(bytes,
								0, 49);
				words[m] = word.trim();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupAdapter() {
		items = new ArrayList<WordDetail>();
		adapter = new WordDetailAdapter(this, R.layout.word_dicsel_item, items);
		listView.setAdapter(adapter);
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dictionary_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		listView = (ListView) findViewById(R.id.lv_dicionary);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);

		// loadWords must run first to fill words and checkedIndexes. setupAdapter creates items
		// before buildItems adds to it.
		loadWords();
		setupAdapter();
		buildItems();

		Bundle extras = getIntent().getExtras();
		int dialogType = 0;
		if (extras != null)
			dialogType = extras.getInt("extras_dialog_type");
		setupOkButton(dialogType);
		int level = GamePrefs
				.getWordLevel();
		// The list is scrolled to the row that shows the word level.
		int row = 0;
		while (row < checkedCount && wordIndexes[row] != level) row++;
		// When the level is not found, row stops at checkedCount, which is the last row.
		listView.setSelection(row);

		((ImageButton) findViewById(R.id.ib_ok))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Select_Dictionary_Activity.this.setResult(RESULT_OK);
						Select_Dictionary_Activity.this.finish();
						Select_Dictionary_Activity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
					}
				});

	}

	public void onItemClick(AdapterView<?> adapterView, View itemView,
			int position, long id) {

		// Row position is turned back into a word index through wordIndexes before the flags are
		// reset.
		int wordIndex = wordIndexes[position];
		for (int j = 0; j <= lastWordIndex; j++) {
			checkedFlags[j] = 0;
		}

		checkedFlags[wordIndex] = 1;
		listView = null;
		// Rows are cleared and rebuilt so that only the tapped word shows as checked. The choice
		// is then stored as the word level.
		items.clear();
		adapter.notifyDataSetChanged();
		buildItems();
		GamePrefs
				.setWordLevel(wordIndex);

		final CheckBox checkBox = (CheckBox) itemView
				.findViewById(R.id.word_check);
		// The tapped row's checkbox is ticked directly as well as through the rebuilt rows.
		checkBox.setChecked(true);
		adapter.notifyDataSetChanged();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes here, and the key is still passed on to the parent class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
