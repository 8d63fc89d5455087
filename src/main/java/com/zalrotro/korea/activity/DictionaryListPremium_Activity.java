/*
 * Lets the user pick one dictionary record from a list grouped by category. loadWordIndex reads
 * fixed-width records into the parallel arrays words, translations and categories. populateList
 * copies the records of the current category into items and notes in indexes which record each row
 * shows. The category buttons rebuild the list and store the category in GamePrefs. A row tap
 * makes that record the only checked one, stores it as the word level and writes the tapped row
 * view in place. onCreate must run initViews, loadWordIndex and createAdapter before the first
 * populateList.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;
import com.zalrotro.korea.wordlist.WordCheckAdapter;
import com.zalrotro.korea.wordlist.WordEntry;

import java.io.RandomAccessFile;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")  public class DictionaryListPremium_Activity extends Activity implements AdapterView.OnItemClickListener
	{
		private ListView listView = null;
		/**
		 * Rows backing the adapter; createAdapter creates the list, and it is cleared and refilled
		 * on every category or selection change.
		 */
		private ArrayList<WordEntry> items = null;
		private WordCheckAdapter adapter = null;

		private Button dicButton1;
		private Button dicButton2;
		private Button dicButton3;
		private Button dicButton4;
		private Button dicButton5;

		private TextView helpText;
		private View selectedView;
		private ImageButton homeButton;
		private ImageButton optionButton;
		/**
		 * words and translations hold one entry per index-file record, filled by loadWordIndex;
		 * populateList reads only the first 105.
		 */
		private String[] words = new String[106];
		private String[] translations = new String[106];
		/**
		 * Category number of each record; populateList compares it against the requested category.
		 */
		private int[] categories = new int[200];
		/**
		 * Maps a list row position to its record index; each populateList call rewrites it from 0.
		 */
		private int[] indexes = new int[200];
		/**
		 * 1 marks the single selected record and 0 every other one; initViews rebuilds it from the
		 * stored word level and each row tap rebuilds it again.
		 */
		private byte[] checks = new byte[200];
		/**
		 * Records at or above this index get state -2 and are rejected by onItemClick with a
		 * toast.
		 */
		private int showCount = 105;

		/**
		 * Category currently listed; onCreate loads it from GamePrefs and the category buttons
		 * change it.
		 */
		private int curCategory = 0;

		private void initViews()
			{
				helpText = (TextView) findViewById(R.id.dic_help);
				listView = (ListView) findViewById(R.id.lv_dic);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setOnItemClickListener(this);

				dicButton1 = (Button) findViewById(R.id.bt_dic1);
				dicButton1.setOnClickListener(dicClickListener);
				dicButton2 = (Button) findViewById(R.id.bt_dic2);
				dicButton2.setOnClickListener(dicClickListener);
				dicButton3 = (Button) findViewById(R.id.bt_dic3);
				dicButton3.setOnClickListener(dicClickListener);
				dicButton4 = (Button) findViewById(R.id.bt_dic4);
				dicButton4.setOnClickListener(dicClickListener);
				dicButton5 = (Button) findViewById(R.id.bt_dic5);
				dicButton5.setOnClickListener(dicClickListener);

				Button button = (Button) findViewById(R.id.btn_dic_exit);
				button.setOnClickListener(exitClickListener);
				homeButton = (ImageButton) findViewById(R.id.g_dic_title_home);
				optionButton = (ImageButton) findViewById(R.id.g_dic_title_option);

				// Only one record stays checked: the visible slots are cleared, then the stored
				// level, e.g. 12, sets checks[12] = 1. The level is used directly as an index, so
				// it must fall within the 200 slots.
				for(int i=0; i<showCount; i++) checks[i] = 0;
				int j= GamePrefs.getWordLevel();
				checks[j] = 1;
			}

		View.OnClickListener dicClickListener = new View.OnClickListener()
			{
				public void onClick(View v)
					{
						// Keeps 10 if the clicked view is none of the five buttons.
						int newCategory = 10;

						// The buttons are not in category order: the first button shows category 4
						// and buttons two to five show categories 0 to 3. highlightDic uses the
						// inverse mapping.
						switch (v.getId())
							{
								case R.id.bt_dic1:
									newCategory = 4;
									break;
								case R.id.bt_dic2:
									newCategory = 0;
									break;
								case R.id.bt_dic3:
									newCategory = 1;
									break;
								case R.id.bt_dic4:
									newCategory = 2;
									break;
								case R.id.bt_dic5:
									newCategory = 3;
									break;
							}

						// Tapping the category already shown leaves the list as it is.
						if(curCategory ==newCategory)return;
						highlightDic(newCategory);
						curCategory = newCategory;
						listView = null;
						// Clearing and notifying before the refill keeps the adapter from holding
						// rows of two categories.
						items.clear();
						adapter.notifyDataSetChanged();
						populateList(curCategory);
						// Persisted so the next onCreate reopens this category.
						GamePrefs.setDictionaryCategory(curCategory);
					}
			};

		private void highlightDic(int dicNumber)
			{
				dicButton1.setSelected(false);
				dicButton2.setSelected(false);
				dicButton3.setSelected(false);
				dicButton4.setSelected(false);
				dicButton5.setSelected(false);

				Button button=null;
				switch(dicNumber)
					{
						case 0: button = dicButton2;break;
						case 1: button = dicButton3;break;
						case 2: button = dicButton4;break;
						case 3: button = dicButton5;break;
						case 4: button = dicButton1;break;
						// Any other number, such as 10, leaves every button unselected.
						default: return;
					}

				button.setSelected(true);

			}

		View.OnClickListener exitClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
						{
							finish();
						}
				};

		private void loadWordIndex()
			{
				// Each record is 150 bytes: the word in the first 50, the translation in the next
				// 50, and a category number at offset 100.
				byte[] buff = new byte[150];
				String filePath = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordIdx/" + "diclistia.dat";
				String part;

				try (RandomAccessFile file = new RandomAccessFile(filePath, "r"))
					{
						// Integer division drops a trailing partial record, e.g. a 15,800-byte
						// file gives 105 records.
						int totalRecord = (int) file.length() / 150;

						for (int i = 0; i < totalRecord; i++)
							{
								int topPos = i * 150;

								file.seek(topPos);
								file.read(buff, 0, 150);
								part = WordUtils.decodeKsc(buff, 0, 49);

								words[i] = part.trim();
								part = WordUtils.decodeKsc(buff, 50, 99);

								translations[i] = part.trim();
								part = WordUtils.decodeKsc(buff, 100, 100);

								// A non-numeric category throws, and a missing file fails at open;
								// both end in the catch. Records not read keep null texts and
								// category 0.
								categories[i] = Integer.parseInt(part.trim());
							}

					} catch (Exception e)
						{
							e.printStackTrace();
						}
			}

		private void populateList(int target)
			{
				int count = 0;
				int state;

				// Only the first 105 records are considered, and rows keep file order within the
				// category.
				for (int i = 0; i < 105; i++)
					{
						// -1 marks the selected dictionary, -2 one that is not available yet
						state = checks[i] == 1 ? -1 : 0;
						if (i >= showCount) 	state = -2;

						// Example: if records 3 and 7 are in category 0, items gets two rows and
						// indexes starts [3, 7].
						if (categories[i] == target)
							{
								indexes[count] = i;
								count++;
								// The last argument is the checkbox state, true only for the
								// selected record.
								WordEntry wordItem = new WordEntry(state, words[i], translations[i], (checks[i] == 1 ? true: false));

								items.add(wordItem);
							}
					}
			}

		private void createAdapter()
			{
				items = new ArrayList<WordEntry>();
				// The adapter wraps the same items list, so later changes to items appear after
				// notifyDataSetChanged.
				adapter = new WordCheckAdapter(this, R.layout.word_dictionary_item, items);
				listView.setAdapter(adapter);
			}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position counts rows in the current category; indexes turns it into the record
				// index.
				int index = indexes[position];
				if(index>=showCount)
					{
						Toast.makeText(getApplicationContext(), "Coming soon...", Toast.LENGTH_LONG).show();
						return;
					}

				selectedView = view;
				// Clearing every visible slot makes the tapped record the single selection.
				for(int i = 0; i < showCount; i++) checks[i] = 0;
				checks[index] = 1;

				listView = null;
				items.clear();
				adapter.notifyDataSetChanged();

				// The rebuild refreshes the state and checkbox of every row, so the previous
				// selection loses its mark.
				populateList(curCategory);

				// The chosen record index is stored as the word level, which initViews reads back
				// on the next start.
				GamePrefs.setWordLevel(index);
				helpText.setTextColor(Color.parseColor("#800080"));
						helpText.setText(translations[index]);

				// showWordDetail writes into selectedView, so selectedView must be set above
				// before this call.
				showWordDetail(index);
				adapter.notifyDataSetChanged();
			}

		private void showWordDetail(int index)
			{
				// Writes the tapped row view directly: the word line gets the dicselect string,
				// the second line the record's translation, and the checkbox is ticked.
				TextView word = (TextView) selectedView.findViewById(R.id.word);
				TextView kor = (TextView) selectedView.findViewById(R.id.kor);
				CheckBox chk = (CheckBox) selectedView.findViewById(R.id.word_check);

				word.setTextColor(Color.parseColor("#808080"));
				kor.setTextColor(Color.parseColor("#2f4f4f"));
				word.setText(getResources().getString(R.string.dicselect));
					kor.setText(translations[index]);

				chk.setChecked(true);
			}

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				// Theme and window flags come before setContentView, while window features can
				// still take effect.
				setTheme(R.style.Theme_MainA);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dictionarylistpremium_activity);
				initViews();
				loadWordIndex();
				createAdapter();
				// populateList needs items from createAdapter and the arrays from loadWordIndex,
				// so this order is required.
				curCategory = GamePrefs.getDictionaryCategory();
				populateList(curCategory);
				highlightDic(curCategory);
				// The home button only closes the activity, just like the exit button.
				homeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish();	}  });

				optionButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
							{
								Intent intent = new Intent(DictionaryListPremium_Activity.this, Guide_Activity.class);
								// help_num picks the page Guide_Activity shows; both dictionary
								// lists pass 8.
								intent.putExtra("help_num", 8);
								startActivity(intent);
							}
					});
			}

		@Override
		protected void onDestroy()
			{
				// Views are handed to ViewRecycler before super.onDestroy tears the activity down.
				ViewRecycler.recycle(getWindow().getDecorView());
				System.gc();
				super.onDestroy();
			}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// Back finishes the activity, and the key event is still passed to the
						// superclass.
						finish();
					}

				return super.onKeyDown(keyCode, event);
			}


	}
