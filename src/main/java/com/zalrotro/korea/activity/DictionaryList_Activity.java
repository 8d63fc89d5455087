/*
 * Lists dictionary records by category and lets the user buy, enable or disable them with relay
 * points. Two flag arrays from WordUtils.readDicFlags drive each row. checks (type 2) marks owned
 * records and rights (type 1) marks those enabled for study; saveDicFlags writes them back after
 * each change. Tapping an owned row toggles rights, and tapping an unowned one checks the balance
 * against price and opens Exit_Activity to confirm. When that returns RESULT_OK, onActivityResult
 * waits two seconds behind a progress circle, deducts the price and marks the record owned and
 * enabled.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;
import com.zalrotro.korea.wordlist.WordCheckAdapter;
import com.zalrotro.korea.wordlist.WordEntry;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DictionaryList_Activity extends Activity implements AdapterView.OnItemClickListener
	{

		private ListView listView = null;
		/**
		 * Rows for the current category; createAdapter creates the list and populateList appends
		 * to it.
		 */
		private ArrayList<WordEntry> items = null;
		private WordCheckAdapter adapter = null;

		private Button dicButton1;
		private Button dicButton2;
		private Button dicButton3;
		private Button dicButton4;
		private Button dicButton5;

		private ProgressBar progressBar;
		private View selectedView;
		private Button pointButton;
		private ImageButton optionButton;

		private String dicName;
		/**
		 * words and translations are filled per record by loadWordIndex; translations also supply
		 * dicName and the row text after a purchase.
		 */
		private String[] words = new String[200];
		private String[] translations = new String[200];
		private int[] categories = new int[200];
		/**
		 * Maps a row position to its record index; each populateList call rewrites it from 0.
		 */
		private int[] indexes = new int[200];
		/**
		 * 1 means the record is enabled for study and drives the row checkbox; initViews replaces
		 * this array with the stored flags.
		 */
		private byte[] rights = new byte[200];
		/**
		 * 1 means the record is owned (row state -1); it is set together with rights when a
		 * purchase completes.
		 */
		private byte[] checks = new byte[200];

		/**
		 * Record index of the last accepted tap; onActivityResult and showWordItem act on it after
		 * the confirm dialog returns.
		 */
		private int curIndex = 0;
		private int showCount = 105;

		/**
		 * Points one purchase costs; checkPointsAndOpen checks it and onActivityResult deducts it.
		 */
		private int price = 200;
		/**
		 * Balance last read from AppPrefs, used only for display on pointButton.
		 */
		private int points = 0;
		private int curCategory = 0;

		private void initViews()
			{
				listView = (ListView) findViewById(R.id.lv_dic);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setOnItemClickListener(this);

				// The buy button opens the coin screen; btn_dic_exit opens the store page.
				Button button = (Button) findViewById(R.id.btn_dic_buy);
				button.setOnClickListener(buyClickListener);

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

				button = (Button) findViewById(R.id.btn_dic_exit);
				button.setOnClickListener(marketClickListener);

				optionButton = (ImageButton) findViewById(R.id.g_dic_title_option);

				// Flag arrays come from storage and replace the 200 slot arrays, so their length
				// is set by WordUtils.readDicFlags.
				rights = WordUtils.readDicFlags(1);
				checks = WordUtils.readDicFlags(2);

				 progressBar = (ProgressBar)  findViewById(R.id.progcircle);

				pointButton = (Button) findViewById(R.id.tv_point);
				// Shows the current relay point balance on the point button.
				points = AppPrefs.getRelayPoint();
				pointButton.setText(String.valueOf(points));
			}

		View.OnClickListener dicClickListener = new View.OnClickListener()
			{
				public void onClick(View v)
					{
						// Keeps 10 for any other view; populateList treats 10 as all records,
						// while highlightDic then selects no button.
						int newCategory = 10;

						switch (v.getId())
							{
								// The first button maps to category 4 and the rest to 0 through 3,
								// the inverse of the switch in highlightDic.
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

						// Same category: there is nothing to rebuild.
						if(curCategory ==newCategory)return;
						highlightDic(newCategory);
						curCategory = newCategory;
						listView = null;
						items.clear();
						adapter.notifyDataSetChanged();
						populateList(curCategory);
						// Saved so the next onCreate restores this category.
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
						// Category 10 or any other value leaves no button highlighted.
						default: return;
					}

				button.setSelected(true);

			}

		View.OnClickListener buyClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
						{
							Intent intent = new Intent(DictionaryList_Activity.this, BuyCoin_Activity.class);
							// Request code 2345 lets onActivityResult tell the coin screen's
							// return apart from the purchase confirmation.
							startActivityForResult(intent, 2345);
							overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
						}
				};

		View.OnClickListener marketClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
						{
							// Opens the store details page through ACTION_VIEW; if no app handles
							// market: URIs, the exception is caught and only printed.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalrotro.korea.phone.pm"));
							try
								{
									startActivity(intent);
								} catch (ActivityNotFoundException e)
									{
										e.printStackTrace();
									}
						}
				};

		private void loadWordIndex()
			{
				// Each record is 150 bytes: word in bytes 0 to 49, translation in 50 to 99,
				// category number at offset 100.
				byte[] buff = new byte[150];
				String filePath = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordIdx/" + "diclistia.dat";
				String part;

				try (RandomAccessFile file = new RandomAccessFile(filePath, "r"))
					{
						// Only whole records are read; a partial tail is ignored.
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

								// A bad category or a missing file ends loading in the catch;
								// records not read keep null texts and category 0.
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

				if (target == 10)		// category 10 lists every dictionary
					for (int i = 0; i < 105; i++)
						{
							// Owned records get state -1 and others 0; the checkbox follows rights
							// instead.
							state = checks[i] == 0 ?  0:  -1;
							if (i >= showCount) 	state = -2;
							// With target 10, row i shows record i, so indexes[i] == i.
							indexes[count] = i;
							count++;
							WordEntry wordItem = new WordEntry(state, words[i], translations[i], rights[i] == 1 ? true : false);
							items.add(wordItem);
						}
				else
					{
						for (int i = 0; i < 105; i++)
							{
								state = checks[i] == 0 ?  0:  -1;

								if (i >= showCount) 	state = -2;
								// For one category only matching records get rows, e.g. records 2
								// and 9 give indexes [2, 9].
								if (categories[i] == target)
									{
										indexes[count] = i;
										count++;
										WordEntry wordItem = new WordEntry(state, words[i], translations[i], rights[i] == 1 ? true : false);
										items.add(wordItem);
									}
							}
					}
			}

		private void createAdapter()
			{
				items = new ArrayList<WordEntry>();
				// The adapter shares the items list, so changes appear after notifyDataSetChanged.
				adapter = new WordCheckAdapter(this, R.layout.word_data_item, items);
				listView.setAdapter(adapter);
			}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position counts rows in the current category; indexes turns it into the record
				// index.
				int index = indexes[position];
				// Records at or above showCount are not offered; the toast says they are in
				// preparation.
				if(index>=showCount)
					{
						Toast.makeText(getApplicationContext(), "준비중입니다...", Toast.LENGTH_LONG).show();
						return;
					}
				// Stored now because a purchase completes later, in onActivityResult.
				curIndex = index;
				selectedView = view;
				CheckBox cb = (CheckBox) view.findViewById(R.id.word_check);
				// Owned and enabled is disabled; owned and disabled is enabled and becomes the
				// word level; not owned starts the purchase. Enabled but not owned does nothing.
				if (rights[index] == 1)
					{
					 if (checks[index] == 1)
						{
							WordEntry wordItem = items.get(position);
							// The item's checked state becomes the opposite of the on-screen
							// checkbox, and the rights flags are saved at once.
							wordItem.setChecked(!cb.isChecked());
							rights[index] = 0;
							WordUtils.saveDicFlags(rights, 1);
							adapter.notifyDataSetChanged();
						}
					}
				else
					if (checks[index] == 1)
						{
							WordEntry wordItem = items.get(position);
							wordItem.setChecked(!cb.isChecked());
							rights[index] = 1;
							WordUtils.saveDicFlags(rights, 1);
							adapter.notifyDataSetChanged();
							// Only enabling changes the word level; disabling leaves the stored
							// level as it was.
							GamePrefs.setWordLevel(curIndex);
						}
					else
						{
							// dicName goes to the confirm dialog so it can name the record being
							// bought.
							dicName = translations[index];
							checkPointsAndOpen();
						}
			}

	private void checkPointsAndOpen()
		{
			// Reads the balance fresh from AppPrefs rather than the cached points field.
			int point = AppPrefs.getRelayPoint();
			if(point<price)
				{
					// Shows the shortfall, e.g. 150 points against a price of 200 shows 50.
					Toast toast= WordUtils.makeToast(	(price-point)+" 포인트가  부족합니다!", Toast.LENGTH_SHORT);
					toast.setMargin(0, (float)0.2);
					toast.show();
					return;
				}

			// With enough points nothing is deducted yet; that happens only after the dialog
			// returns RESULT_OK.
			showExitDialog();

		}

	private void showExitDialog()
			{
				Intent intent = new Intent();
				intent.setClass(App.getContext(), Exit_Activity.class);
				// Dialog type 7 and request code 7 mark this as the purchase confirmation.
				intent.putExtra("extras_dialog_type", 7);
				intent.putExtra("dic_name", dicName);
				startActivityForResult(intent, 7);
			}

		private void showWordItem()
			{
				// Updates the tapped row view directly with a status text, the translation of
				// curIndex and a ticked checkbox.
				TextView word = (TextView) selectedView.findViewById(R.id.word);
				TextView kor = (TextView) selectedView.findViewById(R.id.kor);
				CheckBox chk = (CheckBox) selectedView.findViewById(R.id.word_check);

				word.setTextColor(Color.parseColor("#808080"));
				kor.setTextColor(Color.parseColor("#2f4f4f"));
				word.setText("학습중");
					kor.setText(translations[curIndex]);
				chk.setChecked(true);
			}

		@Override
		protected void onResume()
			{
				super.onResume();
			}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				// After the coin screen, the balance refreshes only when GamePrefs reports a
				// purchase. The flag is then cleared so the animation does not repeat, and no
				// other handling follows.
				if (requestCode == 2345)
					{
						if (GamePrefs.getBuyCoin())
							{
								Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.point_ani);
								pointButton.startAnimation(animation);
								GamePrefs.setBuyCoin(false);
								points = AppPrefs.getRelayPoint();
								pointButton.setText(String.valueOf(points));
							}
						return;
					}

				// Any other request returning RESULT_OK is treated as the confirmed purchase; a
				// cancel leaves everything unchanged.
				if (resultCode == RESULT_OK)
					{
						// Runs 2000 ms with a tick every 500 ms; the progress circle shows from
						// the first tick and the purchase is applied only in onFinish.
						new CountDownTimer (2000, 500)
							{
								public void onFinish()
									{
										progressBar.setVisibility(View.GONE);
										// The price is deducted, then both flags for curIndex are
										// set and saved, so the record is owned and enabled.
										WordUtils.deductPoints(price);
										rights[curIndex] = 1;
										checks[curIndex] = 1;
										WordUtils.saveDicFlags(rights, 1);
										WordUtils.saveDicFlags(checks, 2);
										// The list is rebuilt so the bought row's state becomes
										// -1.
										items.clear();
										populateList(curCategory);
										// showWordItem writes into selectedView, the row tapped
										// before the dialog opened.
										showWordItem();
										GamePrefs.setWordLevel(curIndex);

										Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.point_ani);
										pointButton.startAnimation(animation);
										points = AppPrefs.getRelayPoint();
										pointButton.setText(String.valueOf(points));
										// The toast reports the installation and the remaining
										// points.
										Toast toast= WordUtils.makeToast("설치되었습니다.\n남은 포인트가 "+points+"입니다.", Toast.LENGTH_LONG);
										toast.setMargin(0, (float)0.2);
										toast.show();
									}

								public void onTick(long millisUntilFinished) {progressBar.setVisibility(View.VISIBLE);}
							}.start();
					}
			}

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				// Theme and the keep-screen-on flag are set before the content view.
				setTheme(R.style.Theme_MainA);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dictionarylist_activity);
				initViews();
				loadWordIndex();
				createAdapter();
				// populateList needs items from createAdapter and the arrays from loadWordIndex,
				// so this order is required.
				curCategory = GamePrefs.getDictionaryCategory();
				populateList(curCategory);
				highlightDic(curCategory);
				optionButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
							{
								Intent intent = new Intent(DictionaryList_Activity.this, Guide_Activity.class);
								intent.putExtra("help_num", 8);
								startActivity(intent);
							}
					});
			}

		@Override
		protected void onDestroy()
			{
				// Views are handed to ViewRecycler before super.onDestroy runs.
				ViewRecycler.recycle(getWindow().getDecorView());
				System.gc();
				super.onDestroy();
			}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				// Back finishes the activity, and the event is still passed to the superclass.
				if (keyCode == KeyEvent.KEYCODE_BACK)finish();
				return super.onKeyDown(keyCode, event);
			}

	}
