/*
 * A word lookup screen with two ways of working, switched by a mode button. In mode 0, letters
 * typed on the on-screen keyboard build a query, and each key press re-reads three neighbouring
 * entries from the sorted word file. Enter then runs an exact lookup, with a hyphen retry and a
 * suffix-stripping retry, and fills the detail panel with text, phonetic images, an example
 * sentence and an optional picture. In modes 1 to 3, Enter scans every stored word for a prefix,
 * suffix or substring match inside a BackgroundTask behind a progress dialog, lists the hits, and
 * spends one coin point when at least one is found. The bookmark and my-words flags are byte
 * arrays indexed by word position; each is read whole from its file at start and written back
 * whole after every toggle. Searches wait for the ready flag, which is set only after a neighbour
 * list has been read from the sorted file.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.BackgroundTask;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.SecurityStore;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;
import com.zalrotro.korea.wordlist.WordAdapter;
import com.zalrotro.korea.wordlist.WordItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Search_Activity extends Activity {
	
	/**
	 * Created only when GamePrefs.getDisplayAd() is true in onCreate; onKeyDown touches it only
	 * under the same check.
	 */
	private InterstitialAd interstitialAd;
		
	/**
	 * A transparent overlay that records finger positions into the outer strokes list and draws
	 * them with the outer paint, which its constructor sets up. onCreate assigns strokes right
	 * after the view is added, before any touch or draw can reach it.
	 */
	protected class DrawingView extends View {
    	
    		private DrawingView(Context c) {
    			super(c);
    			
    			paint = new Paint();
    			paint.setColor(Color.RED);
    			paint.setStrokeWidth(WordUtils.scaleForDensity(2f));
    			paint.setAntiAlias(true);
    		}

    		@Override
    		protected void onDraw(Canvas canvas)
    		{
    			super.onDraw(canvas);
    			invalidate();
    			canvas.drawColor(Color.TRANSPARENT);
    			// Index 0 is only a start point. Each later point is joined to its predecessor
    			// when it came from a move, and is drawn as a lone dot when it began a new touch,
    			// so separate strokes are not joined.
    			for (int i = 1; i < strokes.size(); i++)
    				if (strokes.get(i).connected)
    					canvas.drawLine(strokes.get(i - 1).x, strokes.get(i - 1).y, strokes.get(i).x, strokes.get(i).y, paint);
    				else
    					canvas.drawPoint(strokes.get(i).x, strokes.get(i).y, paint);
    		}

    		@SuppressLint("ClickableViewAccessibility")
			@Override
    		public boolean onTouchEvent(MotionEvent event)
    		{		
    			// Only down and move are recorded; up and cancel add nothing. Every event is
    			// consumed by returning true.
    			switch (event.getAction())
    			{
    				case  MotionEvent.ACTION_DOWN:
    					strokes.add(new StrokePoint(event.getX(), event.getY(), false));
    					break;
    				case MotionEvent.ACTION_MOVE:
    					strokes.add(new StrokePoint(event.getX(), event.getY(), true));
    					break;
    			}
    			invalidate();
    			return true;
    	}
    }
	
	/**
	 * connected is false for the point that starts a touch and true for points added while the
	 * finger moves.
	 */
	private static class StrokePoint
    {
    	private float x, y;
    	private boolean connected;
    	private StrokePoint(float x, float y, boolean connected)
    	{
    		this.x = x;
    		this.y = y;
    		this.connected = connected;
    	}
    }  
	
	private FrameLayout canvasLayout;
	private RelativeLayout infoLayout;
	/**
	 * Emptied by the clear key, the mode switch, showPhonetic and onDestroy.
	 */
	private ArrayList<StrokePoint> strokes;
	private Paint paint;
	private TextView inputView;
	private ImageView wordImage;
	private ImageView bookmarkView;
	private ImageView[] phoneticViews;
	private TextView[] infoViews;
	private TextView[] prevViews;
	private ImageButton myVocaButton;
	private ImageButton moreButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private Button coinButton;
	private ImageButton[] keyButtons;
	private int[] keyIds = 
		{
		 R.id.g_ib_keyboard_key_a, R.id.g_ib_keyboard_key_b, R.id.g_ib_keyboard_key_c, R.id.g_ib_keyboard_key_d,
		 R.id.g_ib_keyboard_key_e, R.id.g_ib_keyboard_key_f, R.id.g_ib_keyboard_key_g, R.id.g_ib_keyboard_key_h,
		 R.id.g_ib_keyboard_key_i, R.id.g_ib_keyboard_key_j, R.id.g_ib_keyboard_key_k, R.id.g_ib_keyboard_key_l,
		 R.id.g_ib_keyboard_key_m, R.id.g_ib_keyboard_key_n, R.id.g_ib_keyboard_key_o, R.id.g_ib_keyboard_key_p,
		 R.id.g_ib_keyboard_key_q, R.id.g_ib_keyboard_key_r, R.id.g_ib_keyboard_key_s, R.id.g_ib_keyboard_key_t,
		 R.id.g_ib_keyboard_key_u, R.id.g_ib_keyboard_key_v, R.id.g_ib_keyboard_key_w, R.id.g_ib_keyboard_key_x,
		 R.id.g_ib_keyboard_key_y, R.id.g_ib_keyboard_key_z, R.id.g_ib_keyboard_key_bar, R.id.g_ib_keyboard_key_space, R.id.g_ib_keyboard_key_clear
		};
	private Button dictButton;
	private LinearLayout listLayout;
	private ListView resultList;
	
	private ProgressDialog progressDialog;
	
	/**
	 * The 22-character limit in keyListener is checked only when a letter is added.
	 */
	private String query;
	/**
	 * Number of 22-byte records in vocssort.dat. showPrevWords uses this starting value until
	 * showWordsFrom recomputes it from the file length.
	 */
	private int wordCount = 18750;
	/**
	 * One flag byte per word position, where 1 means marked. It is loaded whole from bookmark.idx
	 * and written back whole on each toggle, and valid positions are 0 to 56052.
	 */
	private byte[] bookmarks = new byte[56053];
	/**
	 * Same layout as bookmarks, backed by mywordchk.idx.
	 */
	private byte[] myWords = new byte[56053];
	private byte myWordFlag = 0;
	/**
	 * Overwritten by each loadWord(0) and by every step of findMatches, so it holds the last word
	 * read rather than the one on display.
	 */
	private String currentWord = null;
	/**
	 * Slot 0 is never filled: lookupWord pre-increments matchCount, so matches sit at 1..4 and
	 * further matches are not kept.
	 */
	private int[] matchPositions = new int[5];
	private String phonetic = null;
	/**
	 * Which slot of matchPositions is on display. lookupWord resets it to 1 and the more button
	 * cycles it through 1 to matchCount.
	 */
	private int matchIndex;
	private int matchCount;
	/**
	 * Position passed to WordUtils.readVocaIndexPair. It starts at WordUtils.hashWord of the query
	 * and moves on by 13 per step.
	 */
	private int seekPos;
	/**
	 * Position of the word on display; it indexes bookmarks and myWords.
	 */
	private int wordPos = 2;
	/**
	 * Second value of the last index pair read; 1 makes lookupWord read one more entry.
	 */
	private int hasMore = 0;
	/**
	 * Points loaded from AppPrefs. Modes 1 to 3 need at least 1 to search, and addResults takes 1
	 * per search that finds something.
	 */
	private int coinPoint = 0;
	/**
	 * In modes 1 to 3, Enter ignores a query equal to this one (ignoring case), so repeating a
	 * search spends no further point. Switching modes resets it to empty.
	 */
	private String lastQuery = "";
	private String exampleText = null;
	/**
	 * Record number of the first of the three neighbour words; the prev and next buttons move it
	 * by 2.
	 */
	private int listOffset = 0;
	private String[] searchModes = new String[4];
	/**
	 * 0 is exact lookup with the detail panel, 1 is prefix, 2 is suffix and 3 is substring
	 * listing; dictButton cycles through them.
	 */
	private int searchMode = 0;
	/**
	 * Filled from index 0 by findMatches with lastMatch as the last used index; it has room for
	 * every position the scan reads.
	 */
	private int[] matchIndices = new int[56053];
	/**
	 * Holds -1 when there are no hits. The enter key sets it to -1 before runSearch, so a search
	 * that returns early is reported as not found.
	 */
	private int lastMatch = 0;
	private ArrayList<WordItem> resultItems = null;
	private WordAdapter resultAdapter = null;
	private byte bookmarked = 0;
	private int bookmarkCount = 0;
	
	/**
	 * Shared by all 31 keyboard buttons. Every branch except the too-long one goes on to refresh
	 * inputView and call showWordsFrom, so each key press also re-reads vocssort.dat.
	 */
	View.OnClickListener keyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.g_ib_keyboard_key_back:
					// Backspace on an empty query does not edit anything; it only calls
					// WordUtils.playEffect with no text change.
					if(query.length() > 0)
						query = query.substring(0, query.length() - 1);
					else
						WordUtils.playEffect(0, 1, getBaseContext());
					break;
				case R.id.g_ib_keyboard_key_enter:
					{
						// Mode 0 runs the exact lookup at once; a changed query clears hasMore
						// first.
						if (searchMode == 0)
						{
							if (!query.equalsIgnoreCase(lastQuery))
							{
								hasMore = 0;
							}
							
							searchNow();
						}
						else
						{
							// Modes 1 to 3 cost a point, so with none left the search is refused
							// with a toast.
							if (coinPoint < 1)
								WordUtils.makeToast(getResources().getString(R.string.noitem), Toast.LENGTH_SHORT).show();
							else
							{
								{
									if (!query.equalsIgnoreCase(lastQuery))
									{
										// Queries shorter than 2 characters after trimming only
										// produce a toast.
										if (query.trim().length() >= 2)
										{
											// Set before the task starts so that, if prepareSearch
											// bails out, onResult sees -1 and reports not found.
											// initResultList gives an empty list so hits from an
											// earlier search are not mixed in.
											lastMatch = -1;
											initResultList();
											runSearch();
										}
										else
											WordUtils.makeToast(getResources().getString(R.string.too_short), Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
					break;
				case R.id.g_ib_keyboard_key_bar:
					query += "-";
					break;
				case R.id.g_ib_keyboard_key_space:
					query += " ";
					break;
				case R.id.g_ib_keyboard_key_clear:
					// Clear also wipes the drawing. showWordsFrom then returns at once because the
					// query is empty.
					strokes.clear();
					query = "";
					hasMore = 0;
					break;
				default:
					// Letters are refused once the query holds 22 characters, and this early
					// return also skips the display refresh below.
					if(query.length() >= 22)
						return;
					// Only the first 26 key ids are letters; the others have their own cases
					// above. Key i appends the result of WordUtils.toChar(97 + i), and 97 is 'a'.
					for(int i = 0; i < 26; i++)
					{
						if(v.getId() == keyIds[i])
						{
							query = query + String.valueOf(WordUtils.toChar(97 + i));
						}
					}
			}
			
			inputView.setText(query);
			showWordsFrom(query);
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Speaks the tapped row's word at rate 0.9. position indexes resultItems, which
			// initResultList recreates for each new search.
			TtsManager.speakWithRate(resultItems.get(position).getWord(), (float)0.9);
		}
	};
	
	/**
	 * onPrepare shows the progress dialog, computeResult runs prepareSearch to fill matchIndices,
	 * and onResult closes the dialog and either reports no hits or hands them to addResults. Only
	 * addResults takes a point, so a search with no hits costs nothing.
	 */
	private void runSearch()
	{
		new BackgroundTask<Integer, java.lang.Integer>()
		{
			@Override
			protected void onPrepare() 
			{
				progressDialog.show();
			}

			@Override
			protected Integer computeResult(Integer t)
			{
				prepareSearch();			
				return null;
			}

			@Override
			protected void onResult(java.lang.Integer result)
			{
				if (progressDialog != null)
					progressDialog.cancel();
				
				if (lastMatch == -1)
				{
					WordUtils.playSound(39, 1, 1.0F);
					WordUtils.makeToast(getResources().getString(R.string.not_found), Toast.LENGTH_SHORT).show();
				}
				else
					addResults();
			}		
		}.execute(0);
	}
	
	private void highlight(TextView textView, String sourceString, String pieceString)
	{
		textView.setText(sourceString, TextView.BufferType.SPANNABLE);
		Spannable spans = (Spannable) textView.getText();
		int start;
		start = sourceString.toLowerCase().trim().indexOf(pieceString.toLowerCase().trim());
		if (start <= -1)
			return;
		spans.setSpan(new ForegroundColorSpan(0xFFFF7011), start, start + pieceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Fills the detail panel for wordPos. The word comes from readVocaWord, and infoViews[1] and
	 * [2] come from readWordLine at the shifted index. From the parsed record, field 2 becomes
	 * phonetic, fields 4 and 5 go to infoViews[3], field 6 picks the image and field 7 is the
	 * example. loadWord(2) calls showPhonetic right after this to use the phonetic.
	 */
	private void showWord(byte[] bytes)
	{
		if(myWords[wordPos] == 1)
			myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_on);
		else
			myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_off);
		
		String wordString = WordUtils.readVocaWord(wordPos);
		String korStr = WordUtils.readWordLine(shiftIndex(wordPos), 1);
		String[] fields = RecordParser.parseRecord(bytes);
		// Field 5 is appended on a new line to field 4 only when it is longer than 3 characters.
		if (fields[5].length() > 3)
			fields[4] = fields[4] + "\n"  + fields[5]; 
		infoViews[0].setText(wordString);
		phonetic = fields[2].trim();
		
		String idiomString = WordUtils.readWordLine(shiftIndex(wordPos), 0);
		infoViews[1].setText(korStr);
		infoViews[2].setText(idiomString);
		infoViews[3].setText(fields[4]);
		infoViews[4].setText(fields[7]);
		exampleText = fields[7];
		// Reading bookmarks and myWords at wordPos requires wordPos to be within 0 to 56052.
		bookmarked = bookmarks[wordPos];
		if (bookmarked == 1)
			bookmarkView.setBackgroundResource(R.drawable.n_bookmark_on);
		else
			bookmarkView.setBackgroundResource(R.drawable.n_bookmark_off);
		// Sets the example text again with the shown word coloured, replacing the plain text set
		// above.
		highlight(infoViews[4], fields[7], wordString);
		
		try
		{
			// Field 6 is parsed as a number. Values above 1 ask WordUtils.extractWordImage for a
			// file path, and the path "-1" means there is no image. A non-number or any other
			// failure lands in the catch, which hides the image.
			if(Integer.parseInt(fields[6].trim()) > 1)
			{
				wordImage.setVisibility(View.VISIBLE);
				String imgpath = WordUtils.extractWordImage(fields[6], 0);
				if(!imgpath.equals("-1"))
				{
					Bitmap bitmap = BitmapFactory.decodeFile(imgpath);
					wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
					wordImage.setImageBitmap(null);
					wordImage.setImageBitmap(bitmap);
				}
				else
					wordImage.setVisibility(View.INVISIBLE);
			}
			else
				wordImage.setVisibility(View.INVISIBLE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			wordImage.setVisibility(View.INVISIBLE);
		}
	}
	
	// Positions up to 50000 are rotated by a fixed offset before the translation lookup
	private int shiftIndex(int wordPosition)
	{
		// Example: 40000 + 14175 = 54175, and mod 50000 gives 4175. For 35825 the sum is 50000,
		// which wraps to 0 and is mapped back to 50000, so non-negative input up to 50000 ends in
		// 1 to 50000. Positions above 50000 pass through unchanged.
		if (wordPosition <= 50000)
		{
			wordPosition += 14175;
			wordPosition %= 50000;
			if (wordPosition == 0)
				wordPosition = 50000;
		}
		return wordPosition;
	}

	/**
	 * Also clears the drawing strokes, so each new word starts with an empty canvas. Views 0 to 24
	 * are hidden. For a phonetic of 2 or more characters, view 0 shows g91, view i+1 shows the
	 * drawable named g plus the code point of character i, and view length+1 shows g93. Example:
	 * "ab" puts g91, g97, g98 and g93 in views 0 to 3. The 26 slots fit a phonetic of up to 24
	 * characters, and a phonetic of 0 or 1 characters leaves all of them hidden.
	 */
	private void showPhonetic()
	{
		strokes.clear();
		for(int i = 0; i < 25; i++)
			phoneticViews[i].setVisibility(View.GONE);
		
		if (phonetic.length() > 1)
		{
			ImageView initialPhone = (ImageView) findViewById(R.id.g_iv_info_phonetic_00);
			initialPhone.setImageResource(R.drawable.g91);
			initialPhone.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < phonetic.length(); i++)
			{
				String resname = "g" + String.valueOf(phonetic.substring(i, i+1).codePointAt(0)).trim();			
				phoneticViews[i + 1].setVisibility(View.VISIBLE);
				
				if (resname.length() > 0)
				{
					int id = getResources().getIdentifier(resname, "drawable", getPackageName());
					phoneticViews[i + 1].setImageResource(id);
				}
			}
			
			phoneticViews[phonetic.length() + 1].setImageResource(R.drawable.g93);
			phoneticViews[phonetic.length() + 1].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must run after setContentView, since every lookup goes through findViewById. Besides caching
	 * views, it loads the coin points from AppPrefs, the mode labels, an empty result list and the
	 * bookmark flags. searchModes needs at least 4 entries because dictButton indexes it with
	 * modes 0 to 3.
	 */
	private void bindViews()
	{
		phoneticViews = new ImageView[26];
		phoneticViews[0] = (ImageView) findViewById(R.id.g_iv_info_phonetic_00);
		phoneticViews[1] = (ImageView) findViewById(R.id.g_iv_info_phonetic_01);
		phoneticViews[2] = (ImageView) findViewById(R.id.g_iv_info_phonetic_02);
		phoneticViews[3] = (ImageView) findViewById(R.id.g_iv_info_phonetic_03);
		phoneticViews[4] = (ImageView) findViewById(R.id.g_iv_info_phonetic_04);
		phoneticViews[5] = (ImageView) findViewById(R.id.g_iv_info_phonetic_05);
		phoneticViews[6] = (ImageView) findViewById(R.id.g_iv_info_phonetic_06);
		phoneticViews[7] = (ImageView) findViewById(R.id.g_iv_info_phonetic_07);
		phoneticViews[8] = (ImageView) findViewById(R.id.g_iv_info_phonetic_08);
		phoneticViews[9] = (ImageView) findViewById(R.id.g_iv_info_phonetic_09);
		phoneticViews[10] = (ImageView) findViewById(R.id.g_iv_info_phonetic_10);
		phoneticViews[11] = (ImageView) findViewById(R.id.g_iv_info_phonetic_11);
		phoneticViews[12] = (ImageView) findViewById(R.id.g_iv_info_phonetic_12);
		phoneticViews[13] = (ImageView) findViewById(R.id.g_iv_info_phonetic_13);
		phoneticViews[14] = (ImageView) findViewById(R.id.g_iv_info_phonetic_14);
		phoneticViews[15] = (ImageView) findViewById(R.id.g_iv_info_phonetic_15);
		phoneticViews[16] = (ImageView) findViewById(R.id.g_iv_info_phonetic_16);
		phoneticViews[17] = (ImageView) findViewById(R.id.g_iv_info_phonetic_17);
		phoneticViews[18] = (ImageView) findViewById(R.id.g_iv_info_phonetic_18);
		phoneticViews[19] = (ImageView) findViewById(R.id.g_iv_info_phonetic_19);
		phoneticViews[20] = (ImageView) findViewById(R.id.g_iv_info_phonetic_20);
		phoneticViews[21] = (ImageView) findViewById(R.id.g_iv_info_phonetic_21);
		phoneticViews[22] = (ImageView) findViewById(R.id.g_iv_info_phonetic_22);
		phoneticViews[23] = (ImageView) findViewById(R.id.g_iv_info_phonetic_23);
		phoneticViews[24] = (ImageView) findViewById(R.id.g_iv_info_phonetic_24);
		phoneticViews[25] = (ImageView) findViewById(R.id.g_iv_info_phonetic_25);
		
		infoViews = new TextView[5];
		infoViews[0] = (TextView) findViewById(R.id.g_tv_info_word_en);
		infoViews[1] = (TextView) findViewById(R.id.g_tv_info_word_kor);
		infoViews[2] = (TextView) findViewById(R.id.g_tv_info_idiom);
		infoViews[3] = (TextView) findViewById(R.id.g_tv_info_example_1);
		infoViews[4] = (TextView) findViewById(R.id.g_tv_info_example_4);
		
		prevViews = new TextView[3];
		prevViews[0] = (TextView) findViewById(R.id.g_tv_prev_word_0);
		prevViews[1] = (TextView) findViewById(R.id.g_tv_prev_word_1);
		prevViews[2] = (TextView) findViewById(R.id.g_tv_prev_word_2);
			
		inputView = (TextView) findViewById(R.id.g_tv_keyboard_input);
		wordImage = (ImageView)findViewById(R.id.g_iv_info_wordImg);
		moreButton = (ImageButton) findViewById(R.id.g_ib_keyboard_more);
		canvasLayout = (FrameLayout) findViewById(R.id.g_fl_drawing_canvas);
		myVocaButton = (ImageButton) findViewById(R.id.g_tb_my_voca);
		prevButton = (ImageButton)findViewById(R.id.g_tv_prev);
		nextButton = (ImageButton)findViewById(R.id.g_tv_next);		
		coinButton = (Button)findViewById(R.id.coin_point);
		coinPoint = AppPrefs.getRelayPoint();
		coinButton.setText(String.valueOf(coinPoint));
		infoLayout = (RelativeLayout)findViewById(R.id.g_rl_info);
		progressDialog = new ProgressDialog(Search_Activity.this, 1);
		listLayout = (LinearLayout)findViewById(R.id.g_list_layout);
		searchModes = getResources().getStringArray(R.array.search_list);
		dictButton = (Button)findViewById(R.id.g_ib_dictionary);
		dictButton.setText(searchModes[searchMode]);		
		resultList = (ListView)findViewById(R.id.g_lv_search);
		resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		initResultList();
		bookmarkView = (ImageView)findViewById(R.id.g_ib_bookMark_off);
		handleBookmark(2);
	}
	
	/**
	 * Mode 0 refreshes bookmarked from the in-memory array for wordPos, first moving an
	 * out-of-range position back to 3. Mode 2 reads the whole file into bookmarks, and mode 3
	 * writes the whole array back. Other modes do nothing.
	 */
	private void handleBookmark(int mode) 
	{		
	    String path = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";		
		switch(mode)
		{
			case 0:
			{
				if (wordPos > 56052)
					wordPos = 3;
				bookmarked = bookmarks[wordPos];
				break;
			}
			case 2:
			{
				try
				{
					File file = new File(path);
					// Opening with "rw" creates a missing file when its folder exists, so a first
					// read finds it empty and the array keeps its zeros. Errors are only printed.
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					raf.seek(0);
					raf.read(bookmarks);
					raf.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			}	
			case 3:
			{
				try
				{
					File file = new File(path);
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					raf.seek(0);
					raf.write(bookmarks);
					raf.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * The 26 letter keys come first, in the same order as keyIds, which keyListener uses to map a
	 * button to its letter. Back, enter, bar, space and clear fill slots 26 to 30.
	 */
	private void bindKeys()
	{
		keyButtons = new ImageButton[31];
		keyButtons[0] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_a);
		keyButtons[1] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_b);
		keyButtons[2] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_c);
		keyButtons[3] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_d);
		keyButtons[4] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_e);
		keyButtons[5] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_f);
		keyButtons[6] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_g);
		keyButtons[7] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_h);
		keyButtons[8] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_i);
		keyButtons[9] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_j);
		keyButtons[10] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_k);
		keyButtons[11] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_l);
		keyButtons[12] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_m);
		keyButtons[13] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_n);
		keyButtons[14] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_o);
		keyButtons[15] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_p);
		keyButtons[16] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_q);
		keyButtons[17] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_r);
		keyButtons[18] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_s);
		keyButtons[19] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_t);
		keyButtons[20] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_u);
		keyButtons[21] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_v);
		keyButtons[22] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_w);
		keyButtons[23] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_x);
		keyButtons[24] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_y);
		keyButtons[25] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_z);
		keyButtons[26] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_back);
		keyButtons[27] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_enter);
		keyButtons[28] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_bar);
		keyButtons[29] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_space);
		keyButtons[30] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_clear);		
		
		for(int i = 0; i < 31; i++)
		{
			keyButtons[i].setOnClickListener(keyListener);
		}		
	}
		
	/**
	 * Mode 1 reads the index pair at seekPos into wordPos and hasMore, and mode 0 reads the word
	 * at wordPos into currentWord. Mode 2 reads the record at wordPos and redraws the panel and
	 * the phonetic images. lookupWord calls 1 before 0 because 0 needs the wordPos that 1 sets.
	 */
	private void loadWord(int mode)
	{
		switch (mode)
		{
			case 0:		
			{
				currentWord = WordUtils.readVocaWord(wordPos);
				break;
			}
			case 1:
			{				
				int[] indexPair = WordUtils.readVocaIndexPair(seekPos);
				wordPos = indexPair[0];
				hasMore = indexPair[1];			
				break;
			}
			case 2:
			{				
				byte[] record = WordUtils.readVocaRecord(wordPos);
				showWord(record);
				showPhonetic();
				break;
			}
			default:
				break;
		}
	}

	private void resetPrevColors()
	{
		for (int i = 0; i < 3; i++)
			prevViews[i].setTextColor(Color.GRAY);
	}
	
	/**
	 * Same scheme as handleBookmark, applied to myWords and mywordchk.idx. Mode 0 loads myWordFlag
	 * for wordPos, 2 reads the file whole and 3 writes it whole.
	 */
	private void handleMyWords(int mode) 
	{
	   String path = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/mywordchk.idx";
		switch(mode)
		{
			case 0:
			{
				if (wordPos > 56052)
					wordPos = 3;
				myWordFlag = myWords[wordPos];
				break;
			}
			case 2:
			{
			   try
			   {
				  File file = new File(path);
				  RandomAccessFile raf = new RandomAccessFile(file, "rw");
				  raf.seek(0);
				  raf.read(myWords);
				  raf.close();
			   }
			   catch(Exception e)
			   {
				  e.printStackTrace();
			   }
			   break;
			}	
			case 3:
			{
			   try
			   {
				  File file = new File(path);
				  RandomAccessFile raf = new RandomAccessFile(file, "rw");
				  raf.seek(0);
				  raf.write(myWords);
				  raf.close();
			   }
			   catch(Exception e)
			   {
				  e.printStackTrace();
			   }
			   break;
			}
		}
	}
	
	/**
	 * Adds lastMatch + 1 rows numbered from 1, each holding the word and the line read at its
	 * shifted index. It then takes one point and stores the new total in AppPrefs and
	 * SecurityStore. Example: hits at positions 10 and 42 give lastMatch 1 and rows 1 and 2.
	 */
	private void addResults()
	{
		for (int i = 0; i < lastMatch + 1; i++)
		{
			String wordString = WordUtils.readVocaWord(matchIndices[i]);
			String korStr = WordUtils.readWordLine(shiftIndex(matchIndices[i]), 1);
			WordItem wordItem = new WordItem(i + 1, wordString, korStr);
			resultItems.add(wordItem);
		}
		resultAdapter.notifyDataSetChanged();
		
		coinPoint -= 1;
		AppPrefs.setRelayPoint(coinPoint);
		SecurityStore.saveSecurityState(coinPoint);
		coinButton.setText(String.valueOf(coinPoint));
		WordUtils.makeToast(getString(R.string.usepoint), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Mode 1 animates the word line, 3 animates infoViews[1], and any other mode except 2 animates
	 * the example line. Mode 2 animates the image and returns before the shared call at the end.
	 */
	private void playAnimation(int mode)
	{
		TextView txt = null;
		Animation animation;	
		animation = AnimationUtils.loadAnimation(Search_Activity.this, R.anim.sentence_ani);	
		
		switch (mode)
		{						
			case 1:
			{
				txt = infoViews[0];
				break;
			}
			case 2:
			{
				wordImage.startAnimation(animation);
				return;
			}				
			case 3:
			{
				txt = infoViews[1];
				break;
			}			
			default:
			{
				txt = infoViews[4];
				break;
			}		
		}
		txt.startAnimation(animation);		
	}
	
	/**
	 * Does nothing until ready is set by a successful neighbour read. It tries the query as typed,
	 * then with spaces turned into hyphens (that change is kept), then trimSuffix. The matchCount
	 * left by the last attempt decides the outcome: 0 only plays a sound, 1 shows the match, and
	 * more than 1 shows it and reveals the more button.
	 */
	private void searchNow()
	{
		if (!ready)
			return;
		query = query.trim();
		inputView.setText(query);
		resetPrevColors();
		
		// The image is hidden up front; showWord shows it again only when the record has one.
		ImageView wordImage = (ImageView)findViewById(R.id.g_iv_info_wordImg);
		wordImage.setVisibility(View.INVISIBLE);
		
		lookupWord();
		if (matchCount == 0)
		{
			query = query.replaceAll(" ", "-");
			lookupWord();
		}
		if (matchCount == 0)
			trimSuffix();
		
		moreButton.setVisibility(View.INVISIBLE);
		switch (matchCount)
		{
			case 0:
			{
				WordUtils.playSound(9, 1, 1.0F);
				break;
			}
			case 1:
			{				
				// matchIndex is 1 here because lookupWord reset it.
				wordPos = matchPositions[matchIndex];
				loadWord(2);
				break;
			}
			default:
			{
				wordPos = matchPositions[matchIndex];
				loadWord(2);
				moreButton.setVisibility(View.VISIBLE);
				WordUtils.playSound(6, 1, 1.0F);
				break;
			}
		}
	}
	
	/**
	 * Runs inside runSearch's computeResult. lastQuery takes the untrimmed query, which is the
	 * form the enter key compares against. An empty query after trimming leaves lastMatch at -1.
	 */
	private void prepareSearch()
	{
		if (!ready)
			return;
		
		lastQuery = query;	
		query = query.trim();
		if (query.length() < 1)
			return;
		
		findMatches();
	}
	
	// Retries the lookup without a trailing "ing", "ly" or "ed"/"d"
	private void trimSuffix()
	{
		// Each check runs on the form left by the previous one, and its lookupWord sets
		// matchCount. The query is restored at the end, but matchCount and matchPositions keep the
		// result of the last form tried. Example: "jumped" has length 6 and ends in "ed", so
		// "jumpe" is tried and, if that misses, "jump".
		String originalQuery = query;
		String[] suffixes = {"ly", "ed", "ing"};
		
		// Queries under 5 characters are not stripped, which also keeps the substring calls in
		// range; "used" is left alone.
		if(query.length() < 5)
			return;
		
		String trails = query.substring(query.length() - 2);
		if (query.substring(query.length() - 3).equalsIgnoreCase(suffixes[2]))
		{
			query = query.substring(0, query.length() - 3);
			lookupWord();
		}
		
		if (trails.equalsIgnoreCase(suffixes[0]))
		{
			query = query.substring(0, query.length() - 2);
			lookupWord();
		}
		
		if (trails.equalsIgnoreCase(suffixes[1]))
		{
			query = query.substring(0, query.length() - 1);
			lookupWord();
			
			if (matchCount == 0)
			{
				query = query.substring(0, query.length() - 1);
				lookupWord();
			}
		}
		
		query = originalQuery;
	}
	
	/**
	 * Builds a new list and adapter each time, so a fresh search starts with no rows. dictButton
	 * nulls the adapter, and this call restores it before addResults uses it.
	 */
	private void initResultList()
	{
		resultItems = new ArrayList<WordItem>();
		resultAdapter = new WordAdapter(Search_Activity.this, R.layout.search_list, resultItems);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(itemListener);
	}
	
	/**
	 * Walks the entries reached from WordUtils.hashWord(query). Each step reads an index pair (a
	 * word position and a more-follows flag), reads that word, and records its position when it
	 * equals the query ignoring case; slots 1 to 4 hold up to 4 positions. An empty query returns
	 * with matchCount and matchIndex unchanged. A first position of 56052 or more ends the walk
	 * with no match.
	 */
	private void lookupWord()
	{
		String word = query;
		if (word.length() < 1)
			return;
		
		lastQuery = query;	
		currentWord = word.trim();
		// target keeps the query because loadWord(0) overwrites currentWord on every step.
		String target = currentWord;
		matchIndex = 1;
		matchCount = 0;
		
		seekPos = WordUtils.hashWord(target);
		loadWord(1);
		loadWord(0);
		if (wordPos >= 56052)
			return;
		
		if (target.equalsIgnoreCase(currentWord))
			matchPositions[++matchCount] = wordPos;
		while (hasMore == 1)
		{
			// The next entry is 13 further on; the walk stops once an entry's flag is not 1.
			seekPos += 13;
			loadWord(1);
			loadWord(0);		
			if (target.equalsIgnoreCase(currentWord))
				if (wordPos < 56052 && matchCount < matchPositions.length - 1)
					matchPositions[++matchCount] = wordPos;
		}
	}
	
	/**
	 * Reads every word from position 3 to 56052 and stores the matching positions in matchIndices.
	 * Mode 1 compares the start and mode 2 the end, both ignoring case, while mode 3 looks for any
	 * occurrence with case counted. Words shorter than the query are skipped before substring is
	 * called, and mode 0 matches nothing here.
	 */
	private void findMatches()
	{
		int queryLength = query.length();		
		lastMatch = -1;
		
		for (int i = 3; i < 56053; i++)
		{
			currentWord = WordUtils.readVocaWord(i);
			int wordLength = currentWord.length();
			
			switch (searchMode)
			{
				case 1:
				{
					if (queryLength > wordLength)
						break;
										
					// Example: query "ab" against "About" takes head "Ab", which matches when case
					// is ignored.
					String head = currentWord.substring(0, queryLength);
					if (query.equalsIgnoreCase(head))
						matchIndices[++lastMatch] = i;
					break;
				}
				case 2:
				{							
					if (queryLength > wordLength)
						break;
										
					// Example: query "ly" with word "quickly" takes characters 5 to 6, which are
					// "ly".
					String tail = currentWord.substring(wordLength - queryLength, wordLength);
					if (query.equalsIgnoreCase(tail))
						matchIndices[++lastMatch] = i;
					break;
				}
				case 3:
				{					
					if (queryLength > wordLength)
						break;
										
					if (currentWord.contains(query))
						matchIndices[++lastMatch] = i;
					break;
				}
			}
		}
	}
	
	/**
	 * Shows three consecutive records of vocssort.dat, where record n is the 22 bytes at offset (n
	 * - 1) * 22. index is first clamped to 3 to wordCount - 2 so the third read stays within the
	 * file. Example: index 10 reads offsets 198, 220 and 242 and sets listOffset to 10. ready is
	 * set only when all reads succeed.
	 */
	public void showPrevWords(int index)
	{
		byte[] record = new byte[22];
		if(index < 3)
			index = 3;		
		if (index > wordCount - 2)
			index = wordCount - 2;
		
		String path = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/vocssort.dat";      
        try
        {          
        	File file = new File(path);            
        	RandomAccessFile raf = new RandomAccessFile(file, "r");           
        	raf.seek((index * 22) - 22);
        	raf.read(record, 0, 22);		
        	String wordStr = WordUtils.decodeKsc(record, 0, 21);
        	TextView prevWord1 = (TextView)findViewById(R.id.g_tv_prev_word_0);
        	prevWord1.setText(wordStr);
        	prevWords[0] = wordStr;
        	// listOffset takes index before the post-increment, so it names the first of the three
        	// records.
        	listOffset = index++;
        	
        	raf.seek((index * 22) - 22);
    		raf.read(record, 0, 22);
    		wordStr = WordUtils.decodeKsc(record, 0, 21);
    		TextView prevWord2 = (TextView)findViewById(R.id.g_tv_prev_word_1);
    		prevWord2.setText(wordStr);
    		prevWords[1] = wordStr;
    		
    		raf.seek(((++index) * 22) - 22);
    		raf.read(record, 0, 22);
    		wordStr = WordUtils.decodeKsc(record, 0, 21);
    		TextView prevWord3 = (TextView)findViewById(R.id.g_tv_prev_word_2);
    		prevWord3.setText(wordStr);
    		prevWords[2] = wordStr;
        	raf.close();
        	ready = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Gate for searchNow and prepareSearch, set only after showPrevWords or showWordsFrom reads
	 * the sorted file.
	 */
	private boolean ready = false;
	/**
	 * Text of the three neighbour views, used as the query when one of them is tapped.
	 */
	private String[] prevWords = new String[3];
	
	/**
	 * Finds where query would sit in the sorted word file and shows the record before it, the
	 * first record not below it, and the one after. The scan starts at the record listed for the
	 * query's first letter (3 when it is not a to z) and steps one record at a time while query
	 * compares greater. String.compareTo counts case. Only the first 26 entries of letterStarts
	 * are read.
	 */
	public void showWordsFrom(String query)
	{
		int index = 3;
		// Starting record for each first letter a..z in the sorted word file
		int[] letterStarts = 
			{
				3, 1400, 2400, 4200, 5350, 6250, 7100, 7650, 8260, 9300, 9430, 9530, 
				10070, 10900, 11000, 11500, 13300, 13400, 14400, 16400, 17300, 17700, 
				18000, 18200, 18500, 18600, 18704
			};
		
		byte[] record = new byte[22];
		if(query.length() < 1)
			return;
		
		int letterIndex = query.substring(0, 1).charAt(0) - 97;
		if (letterIndex > -1 && letterIndex < 26)
			index = letterStarts[letterIndex];
		
		String path = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/vocssort.dat";
        
        try
        {          
        	File file = new File(path);
        	RandomAccessFile raf = new RandomAccessFile(file, "r");
        	// wordCount is refreshed from the file length, and showPrevWords then uses it for
        	// clamping.
        	wordCount = (int)raf.length() / 22;
        	
        	// Seeded with "a", so a query that does not compare above "a" skips the loop and shows
        	// "a" itself in the middle.
        	String wordStr = "a";
        	while(query.compareTo(wordStr) > 0 && index < wordCount)
        	{
        		raf.seek((index * 22) - 22);
            	raf.read(record, 0, 22);
        		wordStr = WordUtils.decodeKsc(record, 0, 21);
        		index++;
        	}        
      
        	TextView prevWord2 = (TextView)findViewById(R.id.g_tv_prev_word_1);
    		prevWord2.setText(wordStr);
    		prevWords[1] = wordStr;
        	    		
    		// index is already one past the match, so this reads the record after it.
    		raf.seek((index * 22) - 22);
    		raf.read(record, 0, 22);
    		wordStr = WordUtils.decodeKsc(record, 0, 21);
    		TextView prevWord3 = (TextView)findViewById(R.id.g_tv_prev_word_2);
    		prevWord3.setText(wordStr);
    		prevWords[2] = wordStr;
    		
    		// index - 2 is the record before the match, clamped to 3. Example: a match at record
    		// 1401 leaves index at 1402, so 1402 is read as the next word and 1400 as the previous
    		// one.
    		int prevIndex = index - 2;
    		if (prevIndex < 3)
    			prevIndex = 3;
    		raf.seek((prevIndex * 22) - 22);
    		raf.read(record, 0, 22);
    		wordStr = WordUtils.decodeKsc(record, 0, 21);
        	TextView prevWord1 = (TextView)findViewById(R.id.g_tv_prev_word_0);
        	prevWord1.setText(wordStr);
        	prevWords[0] = wordStr;
        	// listOffset takes the first shown record so the prev and next buttons page on from
        	// here.
        	listOffset = prevIndex;
        	raf.close();
        	ready = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {      
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * setTheme must come before super.onCreate, and setContentView before bindViews and bindKeys,
	 * which look views up. The drawing view, strokes and the empty query are all set up before any
	 * listener can fire, since the listeners read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		bindViews();		
		bindKeys();
		
        // Each listener loads a new ad after one is closed, so a later back press can show it.
        if (GamePrefs.getDisplayAd())
        {       
    		interstitialAd = new InterstitialAd(getApplicationContext());
    		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));  
    		interstitialAd.loadAd(new AdRequest.Builder().build());
    		interstitialAd.setAdListener(new AdListener()
    		{
    			@Override
    			public void onAdClosed()
    			{	            	
    				interstitialAd.loadAd(new AdRequest.Builder().build());
    			}
    		});
    		// This call replaces the listener set just above with one that also overrides the
    		// other callbacks as no-ops.
    		interstitialAd.setAdListener(new AdListener()
    		{
    			@Override
    			public void onAdClosed() { interstitialAd.loadAd(new AdRequest.Builder().build()); }
    			@Override
    			public void onAdFailedToLoad(LoadAdError error) {}
    			@Override
    			public void onAdLoaded() {}
    			@Override
    			public void onAdOpened() {}
    			@Override
    			public void onAdLeftApplication() {}
    			@Override
    			public void onAdClicked() {}
        	});
        }
		// Loads the my-words flags; the bookmarks were already loaded in bindViews.
		handleMyWords(2);				
		resetPrevColors();		
		
		DrawingView drawingView = new DrawingView(getApplicationContext());	
		// Index 0 puts the drawing view beneath the layout's other children.
		canvasLayout.addView(drawingView, 0);
		strokes = new ArrayList<StrokePoint>();
		query = "";		
		
		// Cycles searchMode through 0 to 3. Mode 0 shows the canvas, detail panel and neighbour
		// words, while modes 1 to 3 hide them and show the result list. lastQuery is cleared so
		// the same query can be searched again in the new mode, and the adapter is dropped until
		// the next search rebuilds it.
		dictButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				lastQuery = "";
				searchMode = (searchMode + 1) % 4;
				dictButton.setText(searchModes[searchMode]);
				strokes.clear();
				resultAdapter = null;
				
				if (searchMode == 0)
				{
					canvasLayout.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.VISIBLE);
					myVocaButton.setVisibility(View.VISIBLE);		
					bookmarkView.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
					prevButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					prevViews[0].setVisibility(View.VISIBLE);
					prevViews[1].setVisibility(View.VISIBLE);
					prevViews[2].setVisibility(View.VISIBLE);
				}
				else
				{
					canvasLayout.setVisibility(View.GONE);
					infoLayout.setVisibility(View.GONE);
					myVocaButton.setVisibility(View.INVISIBLE);
					bookmarkView.setVisibility(View.INVISIBLE);
					moreButton.setVisibility(View.INVISIBLE);
					prevButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					prevViews[0].setVisibility(View.GONE);
					prevViews[1].setVisibility(View.GONE);
					prevViews[2].setVisibility(View.GONE);
					
					listLayout.setVisibility(View.VISIBLE);
				}
			}
		});	
		
		prevButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{				
				// On a successful read, showPrevWords clamps the offset and stores the one it
				// used, so repeated presses at either end stay in range.
				listOffset -= 2;
				showPrevWords(listOffset);
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				listOffset += 2;
				showPrevWords(listOffset);
			}
		});
		
		// Tapping the input clears the query without refreshing the neighbour list.
		inputView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				query = "";
				hasMore = 0;
				inputView.setText(query);
			}
		});
		
		wordImage.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{		
				// Speaks the query text, which after a hyphen retry holds hyphens where the typed
				// text had spaces.
				TtsManager.speakWithRate(query, (float)0.9);
				playAnimation(2);
			}
		});
		
		infoViews[0].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{			
				TtsManager.speakWithRate(query, (float)0.9);
				playAnimation(1);
			}	
		});
		
		infoViews[4].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{				
				// exampleText stays null until a word has been shown.
				TtsManager.speakWithRate(exampleText, (float)0.9);
				playAnimation(4);
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Wraps from matchCount back to 1.
				matchIndex++;
				if (matchIndex > matchCount)
					matchIndex = 1;
				
				wordPos = matchPositions[matchIndex];
				loadWord(2);
			}
		});
		
		myVocaButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{			
				// Positions below 3 or past the flag array are ignored. Otherwise the flag is
				// re-read, flipped, and the whole file written back at once.
				if (wordPos < 3 || wordPos > myWords.length - 1)
					return;
				
				handleMyWords(0);
				if (myWordFlag == 1)
				{
					myWords[wordPos] = 0;					
					myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_off);
				}
				else
				{
					myWords[wordPos] = 1;
					myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_on);
				}
				handleMyWords(3);
			}
		});
		
		for(int i = 0; i < 3; i++)
		{
			prevViews[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					switch(view.getId())
					{
						case R.id.g_tv_prev_word_0:
						{
							// The tapped view is set to dark grey after searchNow, whose
							// resetPrevColors has just turned all three grey.
							query = prevWords[0];
							searchNow();
							prevViews[0].setTextColor(Color.DKGRAY);
						}
						break;
						case R.id.g_tv_prev_word_1:
						{
							query = prevWords[1];
							searchNow();
							prevViews[1].setTextColor(Color.DKGRAY);
						}
						break;
						case R.id.g_tv_prev_word_2:
						{
							query = prevWords[2];
							searchNow();
							prevViews[2].setTextColor(Color.DKGRAY);
						}
						break;
					}
				}
			});
		}
		
		bookmarkView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// handleBookmark(0) refreshes bookmarked for wordPos before the toggle, and moves
				// an out-of-range wordPos back to 3. The new flag is then stored at wordPos and
				// the whole array written to bookmark.idx.
				handleBookmark(0);				
				if (bookmarked == 1)
				{
					bookmarked = 0;		
					bookmarkView.setBackgroundResource(R.drawable.n_bookmark_off);
					bookmarkCount--;
				}
				else
				{
					bookmarked = 1;
					bookmarkView.setBackgroundResource(R.drawable.n_bookmark_on);					
					bookmarkCount++;
				}
				
				if (bookmarkCount < 0)
					bookmarkCount = 0;
				
				bookmarks[wordPos] = bookmarked;
				handleBookmark(3);
			}
		});
    }
	
	@Override
    protected void onDestroy()
	{
		// Recycles the view tree, dismisses a showing progress dialog and drops view references
		// before the superclass call.
		ViewRecycler.recycle(getWindow().getDecorView());
		
		strokes.clear();
    	if (progressDialog != null && progressDialog.isShowing())
    	{
			progressDialog.dismiss();
			progressDialog = null;
		}
    	
		keyButtons = null;
		phoneticViews = null;
		myVocaButton = null;
		wordImage = null;
		moreButton = null;
		nextButton = null;
		prevButton = null;		
		
		System.gc();
		super.onDestroy();
    }
    
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
      // Back shows a loaded interstitial when ads are on, then finishes; the event is still passed
      // on to the superclass.
      if(keyCode == KeyEvent.KEYCODE_BACK)  // back
      {    	  
          if (GamePrefs.getDisplayAd())
          {
        	  if (interstitialAd.isLoaded())
        		  interstitialAd.show();
          }
    		finish();
      }
      return super.onKeyDown(keyCode, event);
	}
}
