/*
 * Builds the settings screen where the user picks one of five game modes and sets that mode's
 * options. Each option is written to GamePrefs as soon as its button is clicked. onCreate loads
 * the level-name arrays, binds every view and listener, and reads dictionary names from a
 * fixed-record file. It then copies the stored preferences onto the buttons and shows the panel of
 * the last chosen mode. onResume repeats the dictionary and restore steps, so changes made in
 * screens opened from here appear on return. A short timer started in onCreate may open a help
 * screen; onDestroy cancels it and drops the view references.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.util.regex.Pattern;

/**
 * Every listener below is a field with an initialiser, so each exists once construction finishes,
 * before onCreate runs bindViews to attach it.
 */
public class Settings_Activity extends Activity {

	// 사전 목록
	private int dictionaryCount = 106;
	/**
	 * Sized from the starting count of 106 and filled by loadDictionaryNames at the record's
	 * position. restoreSettings and onActivityResult index it directly with the stored word level,
	 * so a level of 106 or more throws ArrayIndexOutOfBoundsException, and an unread slot shows as
	 * null text.
	 */
	private String[] dictionaryNames = new String[dictionaryCount];
	
	// 단어 레벨 인덱스
	private int wordLevelIndex;
	/**
	 * wordLevelIndex and relayLevelIndex stay in 0..2 because the plus/minus listeners wrap them
	 * and the update methods take them modulo 3 before indexing the name arrays.
	 */
	private int relayLevelIndex;
	/**
	 * Both arrays are replaced in onCreate by string-array resources before any method reads them.
	 * Those resources must hold at least three entries each, because indexes up to 2 are used.
	 */
	private String[] wordLevelNames = new String[3];
	private String[] relayLevelNames = new String[3];
	
	// 바둑 탭을 10회 넘게 누르면 Static_Activity 실행
	private int badukStartCount = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result re-reads the word level; a cancelled result leaves the label as
		// it was. The stored level is used directly as the index into dictionaryNames.
		if (resultCode == RESULT_OK )
		{
			// 변경된 사전 값을 다시 한번 적용.
			int wordLevel = GamePrefs.getWordLevel();
			wordLevelText.setText(dictionaryNames[wordLevel]);	
		}
	}

	private ImageButton homeButton;
	private TextView wordLevelText;
	private Button wordLevelNextButton;
	private TextView wordLevelTextP;
	private TextView wordLevelTextR;
	private ImageButton wordLevelPrevPButton;
	private ImageButton wordLevelNextPButton;
	private ImageButton wordLevelPrevRButton;
	private ImageButton wordLevelNextRButton;
	/**
	 * Shared by bindViews, restoreSettings and both nickname listeners, which read its text when
	 * saving.
	 */
	private EditText nicknameEdit;
	private ImageButton nicknameOkButton;

	// 하단 탭 버튼
	private Button inviteButton;
	private Button wordButton;
	private Button boardButton;

	// 모드 선택 ToggleButton
	private ToggleButton studyToggle;
	private ToggleButton quizToggle;
	private ToggleButton relayToggle;
	private ToggleButton puzzleToggle;
	private ToggleButton badukToggle;

	// 설정 테이블 레이아웃
	private LinearLayout wordLayout;
	private RelativeLayout studyLayout;
	private RelativeLayout quizLayout;
	private RelativeLayout relayLayout;
	private RelativeLayout puzzleLayout;
	private RelativeLayout badukLayout;

	// 학습옵션 설정 버튼
	private Button studyFasterButton;
	private Button studySlowlyButton;
	private Button studyManualButton;
	private Button studyFirstButton;
	private Button studyContinueButton;
	private Button studyCheckButton;
	private Button studyRandomButton;
	private Button studyBlueButton;
	private Button studyYellowButton;
	private Button studyGrayButton;
	private Button commentaryType0Button;
	private Button commentaryType1Button;
	private Button commentaryType2Button;

	// 퀴즈설정 버튼
	private Button quizType0Button;
	private Button quizType2Button;
	private Button quizType3Button;
	private Button quizFirstButton;
	private Button quizContinueButton;
	private Button quizCheckButton;
	private Button quizGameButton;
	private Button quizMode0Button;
	private Button quizMode1Button;

	// 영어를 띄워요
	private Button relayBalloon0Button;
	private Button relayBalloon1Button;
	private Button relayBalloon2Button;
	private Button relayTime0Button;
	private Button relayTime1Button;
	private TextView relayLevelText;
	private ImageButton relayLevelPrevButton;
	private ImageButton relayLevelNextButton;

	// 단어 퍼즐
	private Button puzzleMode0Button;
	private Button puzzleMode1Button;
	private Button puzzleMode2Button;
	private Button puzzleSize0Button;
	private Button puzzleSize1Button;
	private Button puzzleSize2Button;
	private Button puzzleCellColor0Button;
	private Button puzzleCellColor1Button;
	private Button puzzleCellColor2Button;
	private Button puzzleCommentary0Button;
	private Button puzzleCommentary1Button;
	private Button puzzleCommentary2Button;

	// 오목/바둑
	private Button badukTime0Button;
	private Button badukTime1Button;
	private Button badukSize0Button;
	private Button badukSize1Button;
	private Button badukSize2Button;
	private TextView badukLevelText;
	private ImageButton badukLevelPrevButton;
	private ImageButton badukLevelNextButton;
	private Button badukCellColor0Button;
	private Button badukCellColor1Button;
	private Button badukCellColor2Button;

	// 도움말 버튼
	private ImageButton helpButton;

	// 종료 도움말 타이머
	private CountDownTimer exitHelpTimer;
	/**
	 * Current levels of the relay and baduk panels. They are loaded from GamePrefs each time those
	 * panels are shown, kept within 0..5 by their level listeners, and saved on every click.
	 */
	private int relayLevel;
	private int badukLevel;

	/**
	 * Reads the index file as fixed 150-byte records. The name of record i comes from its first 49
	 * bytes, decoded by WordUtils.decodeKsc and trimmed, and is stored at dictionaryNames[i]. Any
	 * exception, including a missing file or more records than the array holds, is printed and
	 * swallowed. Names already stored stay and the remaining slots keep their old values.
	 */
	private void loadDictionaryNames() {
		byte[] idx = new byte[150];
		String dicidxListPath = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordIdx/diclistia.dat";

		try (RandomAccessFile raf = new RandomAccessFile(dicidxListPath, "r")) {
			// The cast applies to the length before the division, and any remainder is dropped.
			// For example, a 15,050-byte file gives 100 records and its last 50 bytes are never
			// read.
			int totalCount = (int) raf.length() / 150;

			for(int i = 0; i < totalCount; i++) {
				// Seeking to i * 150 before each read keeps every record aligned, even if an
				// earlier read returned fewer than 150 bytes.
				raf.seek(i * 150);
				raf.read(idx, 0, 150);
				dictionaryNames[i] = WordUtils.decodeKsc(idx, 0, 49).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all five toggles and panels, then selects one by index: 0 study, 1 quiz, 2 relay, 3
	 * puzzle, 4 baduk. Any other index leaves every panel hidden and no toggle selected. Relay and
	 * baduk also reload their level from GamePrefs so that their level buttons start from the
	 * stored value.
	 */
	private void showLayoutForMode(int selectIndex) {
		studyToggle.setSelected(false);
		quizToggle.setSelected(false);
		relayToggle.setSelected(false);
		puzzleToggle.setSelected(false);
		badukToggle.setSelected(false);

		studyLayout.setVisibility(View.GONE);
		quizLayout.setVisibility(View.GONE);
		relayLayout.setVisibility(View.GONE);
		puzzleLayout.setVisibility(View.GONE);
		badukLayout.setVisibility(View.GONE);

		// The word row follows the word-menu preference by default. The relay, puzzle and baduk
		// cases below hide it regardless, as the mode switch does.
		if(GamePrefs.isWordMenuEnabled()) {
			wordLayout.setVisibility(View.VISIBLE);
		} else {
			wordLayout.setVisibility(View.GONE);
		}

		switch(selectIndex) {
		case 0:
			studyToggle.setSelected(true);
			studyLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			quizToggle.setSelected(true);
			quizLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			wordLayout.setVisibility(View.GONE);
			relayToggle.setSelected(true);
			relayLayout.setVisibility(View.VISIBLE);
			relayLevel = GamePrefs.getRelayGameLevel();
			setLevelText(relayLevelText, relayLevel);
			break;
		case 3:
			wordLayout.setVisibility(View.GONE);
			puzzleToggle.setSelected(true);
			puzzleLayout.setVisibility(View.VISIBLE);

			break;
		case 4:
			wordLayout.setVisibility(View.GONE);
			badukToggle.setSelected(true);
			badukLayout.setVisibility(View.VISIBLE);
			badukLevel = GamePrefs.getBadukLevel();
			setLevelText(badukLevelText, badukLevel);
			break;
		}
	}

	/**
	 * set level text for speicified level text view
	 */
	private void setLevelText(TextView levelText, int level) {
		// Values outside 0..5 leave the text as it was. For example, a stored level of 7 keeps
		// whatever the layout or an earlier call set.
		if(level >= 0 && level <= 5) {
			levelText.setText(String.valueOf(level));
		}
	}

	/** view binding **/
	private void bindViews() {
		// Must run before restoreSettings and showLayoutForMode, which write to these fields. Each
		// cast expects the layout to declare that id with that widget type; otherwise it throws
		// ClassCastException.
		homeButton = (ImageButton) findViewById(R.id.g_ib_title_home);
		wordLevelText = (TextView) findViewById(R.id.iv_settings_main_word_level);
		wordLevelNextButton = (Button) findViewById(R.id.tb_settings_main_word_level_next);

		wordLevelTextP = (TextView) findViewById(R.id.iv_settings_main_word_levelp);
		wordLevelPrevPButton = (ImageButton) findViewById(R.id.tb_settings_main_word_level_prevp);
		wordLevelNextPButton = (ImageButton) findViewById(R.id.tb_settings_main_word_level_nextp);

		wordLevelTextR = (TextView) findViewById(R.id.iv_settings_main_word_levelr);
		wordLevelPrevRButton = (ImageButton) findViewById(R.id.tb_settings_main_word_level_prevr);
		wordLevelNextRButton = (ImageButton) findViewById(R.id.tb_settings_main_word_level_nextr);

		nicknameEdit = (EditText) findViewById(R.id.et_settings_input_nickname);
		nicknameOkButton = (ImageButton) findViewById(R.id.ib_settings_nickname_ok);

		studyToggle = (ToggleButton) findViewById(R.id.tb_study);
		quizToggle = (ToggleButton) findViewById(R.id.tb_quiz);
		relayToggle = (ToggleButton) findViewById(R.id.tb_relay);
		puzzleToggle = (ToggleButton) findViewById(R.id.tb_puzzle);
		badukToggle = (ToggleButton) findViewById(R.id.tb_baduk);

		wordLayout = (LinearLayout) findViewById(R.id.iv_settings_word);
		studyLayout = (RelativeLayout) findViewById(R.id.rl_settings_study_layout);
		quizLayout = (RelativeLayout) findViewById(R.id.rl_settings_quiz_layout);
		relayLayout = (RelativeLayout) findViewById(R.id.rl_settings_relay_layout);
		puzzleLayout = (RelativeLayout) findViewById(R.id.rl_settings_puzzle_layout);
		badukLayout = (RelativeLayout) findViewById(R.id.rl_settings_baduk_layout);

		// 해설 타입
		commentaryType0Button = (Button) findViewById(R.id.tb_settings_study_commentary_type_0);
		commentaryType1Button = (Button) findViewById(R.id.tb_settings_study_commentary_type_1);
		commentaryType2Button = (Button) findViewById(R.id.tb_settings_study_commentary_type_2);

		// 빠르게, 천천히, 수동으로
		studyFasterButton =  (Button) findViewById(R.id.tb_setting_study_faster);
		studySlowlyButton = (Button) findViewById(R.id.tb_setting_study_slowly);
		studyManualButton = (Button) findViewById(R.id.tb_setting_study_manual);

		// 처음부터, 이어서, 확인부터, 랜덤
		studyFirstButton = (Button) findViewById(R.id.tb_setting_study_first);
		studyContinueButton = (Button) findViewById(R.id.tb_setting_study_contunue);
		studyCheckButton = (Button) findViewById(R.id.tb_setting_study_check);
		studyRandomButton = (Button) findViewById(R.id.tb_setting_study_random);

		// 블루, 옐로, 그레이
		studyBlueButton = (Button) findViewById(R.id.tb_setting_study_blue);
		studyYellowButton = (Button) findViewById(R.id.tb_setting_study_yellow);
		studyGrayButton = (Button) findViewById(R.id.tb_setting_study_gray);

		// 퀴즈타입
		quizType0Button = (Button) findViewById(R.id.tb_settings_quiz_type_0);
		quizType2Button = (Button) findViewById(R.id.tb_settings_quiz_type_2);
		quizType3Button = (Button) findViewById(R.id.tb_settings_quiz_type_3);

		// 퀴즈 옵션
		quizFirstButton = (Button) findViewById(R.id.tb_settings_quiz_first);
		quizContinueButton = (Button) findViewById(R.id.tb_settings_quiz_continue);
		quizCheckButton = (Button) findViewById(R.id.tb_settings_quiz_check);
		quizGameButton = (Button) findViewById(R.id.tb_settings_quiz_game);

		// 퀴즈 방식
		quizMode0Button = (Button) findViewById(R.id.tb_settings_quiz_mode_0);
		quizMode1Button = (Button) findViewById(R.id.tb_settings_quiz_mode_1);

		// 영어를 띄워요 풍선
		relayBalloon0Button = (Button) findViewById(R.id.tb_settings_relay_balloon_0);
		relayBalloon1Button = (Button) findViewById(R.id.tb_settings_relay_balloon_1);
		relayBalloon2Button = (Button) findViewById(R.id.tb_settings_relay_balloon_2);

		// 시간 제한
		relayTime0Button = (Button) findViewById(R.id.tb_settings_relay_time_0);
		relayTime1Button = (Button) findViewById(R.id.tb_settings_relay_time_1);

		// 영어를 띄워요 레벨
		relayLevelText = (TextView) findViewById(R.id.iv_settings_relay_level);
		relayLevelPrevButton = (ImageButton) findViewById(R.id.tb_settings_relay_level_prev);
		relayLevelNextButton = (ImageButton) findViewById(R.id.tb_settings_relay_level_next);

		// 단어 퍼즐
		puzzleMode0Button = (Button) findViewById(R.id.tb_settings_puzzle_mode_0);
		puzzleMode1Button = (Button) findViewById(R.id.tb_settings_puzzle_mode_1);
		puzzleMode2Button = (Button) findViewById(R.id.tb_settings_puzzle_mode_2);
		puzzleSize0Button = (Button) findViewById(R.id.tb_settings_puzzle_size_0);
		puzzleSize1Button = (Button) findViewById(R.id.tb_settings_puzzle_size_1);
		puzzleSize2Button = (Button) findViewById(R.id.tb_settings_puzzle_size_2);
		puzzleCellColor0Button = (Button) findViewById(R.id.tb_settings_puzzle_cell_color_0);
		puzzleCellColor1Button = (Button) findViewById(R.id.tb_settings_puzzle_cell_color_1);
		puzzleCellColor2Button = (Button) findViewById(R.id.tb_settings_puzzle_cell_color_2);
		puzzleCommentary0Button = (Button) findViewById(R.id.tb_settings_puzzle_commentary_type_0);
		puzzleCommentary1Button = (Button) findViewById(R.id.tb_settings_puzzle_commentary_type_1);
		puzzleCommentary2Button = (Button) findViewById(R.id.tb_settings_puzzle_commentary_type_2);

		// 오목/바둑
		badukTime0Button = (Button) findViewById(R.id.tb_settings_baduk_time_0);
		badukTime1Button = (Button) findViewById(R.id.tb_settings_baduk_time_1);
		badukSize0Button = (Button) findViewById(R.id.tb_settings_baduk_size_0);
		badukSize1Button = (Button) findViewById(R.id.tb_settings_baduk_size_1);
		badukSize2Button = (Button) findViewById(R.id.tb_settings_baduk_size_2);
		badukLevelText = (TextView) findViewById(R.id.iv_settings_baduk_level);
		badukLevelPrevButton = (ImageButton) findViewById(R.id.tb_settings_baduk_level_prev);
		badukLevelNextButton = (ImageButton) findViewById(R.id.tb_settings_baduk_level_next);
		badukCellColor0Button = (Button) findViewById(R.id.tb_settings_baduk_cell_color_0);
		badukCellColor1Button = (Button) findViewById(R.id.tb_settings_baduk_cell_color_1);
		badukCellColor2Button = (Button) findViewById(R.id.tb_settings_baduk_cell_color_2);

		helpButton = (ImageButton) findViewById(R.id.g_ib_title_help);

		//하단 탭 버튼
		inviteButton = (Button) findViewById(R.id.bt_invite);
		wordButton = (Button) findViewById(R.id.bt_word);
		// The word-menu preference is read here only once; neither onResume nor restoreSettings
		// checks it again for this button.
		if(GamePrefs.isWordMenuEnabled()) wordButton.setVisibility(View.VISIBLE);
		else wordButton.setVisibility(View.GONE);

		boardButton = (Button) findViewById(R.id.bt_board);
		Button userButton = (Button) findViewById(R.id.bt_user);

		// 터치 이벤트 발생
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});

		// Opens the dictionary selection screen; on return, onResume reloads the names and the
		// label.
		wordLevelNextButton.setOnClickListener(openDictionaryListener);

		// Each row's next and prev buttons share one listener, which tells them apart by view id.
		wordLevelNextPButton.setOnClickListener(wordLevelChangeListener);
		wordLevelPrevPButton.setOnClickListener(wordLevelChangeListener);

		wordLevelNextRButton.setOnClickListener(relayLevelChangeListener);
		wordLevelPrevRButton.setOnClickListener(relayLevelChangeListener);

		nicknameEdit.setText(GamePrefs.getNickName());
		// Passes a private hint to the soft keyboard, which it may ignore. The input filter set
		// next is what limits the field to letters.
		nicknameEdit.setPrivateImeOptions("defaultInputmode=english;");
		nicknameEdit.setFilters(new InputFilter[] {wordInputFilter});
		nicknameEdit.setOnKeyListener(nicknameKeyListener);
		nicknameOkButton.setOnClickListener(nicknameOkListener);

		// 도움말
		helpButton.setOnClickListener(helpListener);

		//카카오톡 초대하기
		inviteButton.setOnClickListener(kakaoInviteListener);
		wordButton.setOnClickListener(selectDictionaryListener);
		boardButton.setOnClickListener(boardListener);
		userButton.setOnClickListener(cafeListener);

		// 모드 선택 리스너
		studyToggle.setOnClickListener(modeSwitchListener);
		quizToggle.setOnClickListener(modeSwitchListener);
		relayToggle.setOnClickListener(modeSwitchListener);
		puzzleToggle.setOnClickListener(modeSwitchListener);
		badukToggle.setOnClickListener(modeSwitchListener);

		// 학습 설정 리스너
		commentaryType0Button.setOnClickListener(studyCommentaryListener);
		commentaryType1Button.setOnClickListener(studyCommentaryListener);
		commentaryType2Button.setOnClickListener(studyCommentaryListener);

		studyFasterButton.setOnClickListener(studySpeedListener);
		studySlowlyButton.setOnClickListener(studySpeedListener);
		studyManualButton.setOnClickListener(studySpeedListener);

		studyFirstButton.setOnClickListener(studyOptionListener);
		studyContinueButton.setOnClickListener(studyOptionListener);
		studyCheckButton.setOnClickListener(studyOptionListener);
		studyRandomButton.setOnClickListener(studyOptionListener);

		studyBlueButton.setOnClickListener(studyColorListener);
		studyYellowButton.setOnClickListener(studyColorListener);
		studyGrayButton.setOnClickListener(studyColorListener);

		// 퀴즈 설정 리스너
		quizType0Button.setOnClickListener(quizTypeListener);
		quizType2Button.setOnClickListener(quizTypeListener);
		quizType3Button.setOnClickListener(quizTypeListener);

		quizFirstButton.setOnClickListener(quizOptionListener);
		quizContinueButton.setOnClickListener(quizOptionListener);
		quizCheckButton.setOnClickListener(quizOptionListener);
		quizGameButton.setOnClickListener(quizOptionListener);

		quizMode0Button.setOnClickListener(quizModeListener);
		quizMode1Button.setOnClickListener(quizModeListener);

		// 영어를 띄워요 설정 리스너
		relayBalloon0Button.setOnClickListener(relayBalloonListener);
		relayBalloon1Button.setOnClickListener(relayBalloonListener);
		relayBalloon2Button.setOnClickListener(relayBalloonListener);

		relayTime0Button.setOnClickListener(relayTimeListener);
		relayTime1Button.setOnClickListener(relayTimeListener);

		relayLevelPrevButton.setOnClickListener(relayLevelListener);
		relayLevelNextButton.setOnClickListener(relayLevelListener);

		// 단어 퍼즐 설정 리스너
		puzzleMode0Button.setOnClickListener(puzzleModeListener);
		puzzleMode1Button.setOnClickListener(puzzleModeListener);
		puzzleMode2Button.setOnClickListener(puzzleModeListener);

		puzzleSize0Button.setOnClickListener(puzzleSizeListener);
		puzzleSize1Button.setOnClickListener(puzzleSizeListener);
		puzzleSize2Button.setOnClickListener(puzzleSizeListener);

		puzzleCellColor0Button.setOnClickListener(puzzleCellColorListener);
		puzzleCellColor1Button.setOnClickListener(puzzleCellColorListener);
		puzzleCellColor2Button.setOnClickListener(puzzleCellColorListener);

		puzzleCommentary0Button.setOnClickListener(puzzleCommentaryListener);
		puzzleCommentary1Button.setOnClickListener(puzzleCommentaryListener);
		puzzleCommentary2Button.setOnClickListener(puzzleCommentaryListener);

		// 오목/바둑 설정 리스너
		badukTime0Button.setOnClickListener(badukTimeListener);
		badukTime1Button.setOnClickListener(badukTimeListener);

		badukSize0Button.setOnClickListener(badukSizeListener);
		badukSize1Button.setOnClickListener(badukSizeListener);
		badukSize2Button.setOnClickListener(badukSizeListener);

		badukLevelPrevButton.setOnClickListener(badukLevelListener);
		badukLevelNextButton.setOnClickListener(badukLevelListener);

		badukCellColor0Button.setOnClickListener(badukCellColorListener);
		badukCellColor1Button.setOnClickListener(badukCellColorListener);
		badukCellColor2Button.setOnClickListener(badukCellColorListener);
	}

	/**
	 * Copies every stored preference onto the views, so bindViews and loadDictionaryNames must
	 * have run first. Each group clears its buttons and selects the one matching the stored value.
	 * Groups with a default branch (study speed, study commentary and puzzle cell colour) fall
	 * back to their last button for unknown values; the others then select nothing.
	 */
	private void restoreSettings() {
		int commentaryType = GamePrefs.getStudyType();

		// Java's % keeps the sign, so a stored 4 becomes 1, while -1 stays -1 and is clamped to 0
		// below.
		wordLevelIndex = GamePrefs.getPuzzleWordLevel() % 3;
		relayLevelIndex = GamePrefs.getRelayWordLevel() % 3;
		if (wordLevelIndex < 0)
			wordLevelIndex = 0;

		if (relayLevelIndex < 0)
			relayLevelIndex = 0;

		int selectLevel = GamePrefs.getWordLevel();
		wordLevelText.setText(dictionaryNames[selectLevel]);
		updateWordLevelText();
		updateRelayLevelText();

		nicknameEdit.setText(GamePrefs.getNickName());
		// Puts the cursor after the last character, so typing appends to the restored name.
		nicknameEdit.setSelection(nicknameEdit.length());

		studyFasterButton.setSelected(false);
		studySlowlyButton.setSelected(false);
		studyManualButton.setSelected(false);
		int speed = GamePrefs.getStudyShowTime();
		switch (speed) {
		case 0 : studyFasterButton.setSelected(true); break;
		case 1 : studySlowlyButton.setSelected(true); break;
		default: studyManualButton.setSelected(true); break;
		}

		studyFirstButton.setSelected(false);
		studyContinueButton.setSelected(false);
		studyCheckButton.setSelected(false);
		studyRandomButton.setSelected(false);
		int start = GamePrefs.getStudyStartPoint();
		switch (start) {
		case 0 : studyFirstButton.setSelected(true); break;
		case 1 : studyContinueButton.setSelected(true); break;
		case 2 : studyCheckButton.setSelected(true); break;
		case 3 : studyRandomButton.setSelected(true); break;
		}

		studyBlueButton.setSelected(false);
		studyYellowButton.setSelected(false);
		studyGrayButton.setSelected(false);
		int lineColor = GamePrefs.getStudyPenColor();
		switch (lineColor) {
		case 0 : studyBlueButton.setSelected(true); break;
		case 1 : studyYellowButton.setSelected(true); break;
		case 2 : studyGrayButton.setSelected(true); break;
		}

		commentaryType0Button.setSelected(false);
		commentaryType1Button.setSelected(false);
		commentaryType2Button.setSelected(false);
		switch(commentaryType) {
		case 0: commentaryType0Button.setSelected(true); break;
		case 1: commentaryType1Button.setSelected(true); break;
		default: commentaryType2Button.setSelected(true); break;
		}

		quizType0Button.setSelected(false);
		quizType2Button.setSelected(false);
		int quizType = GamePrefs.getQuizType();
		// Quiz types use the values 0, 2 and 3, with no button for 1, so a stored 1 leaves no quiz
		// type selected.
		switch (quizType) {
		case 0 : quizType0Button.setSelected(true); break;
		case 2 : quizType2Button.setSelected(true); break;
		case 3 : quizType3Button.setSelected(true); break;
		}

		quizMode0Button.setSelected(false);
		quizMode1Button.setSelected(false);
		int quizMode = GamePrefs.getQuizMode();
		// Mode 0 hides and disables the first, continue and check start buttons, mirroring quizModeListener.
		// Mode 1 restores the stored start choice instead.
		switch (quizMode) {
		case 0 :
			quizMode0Button.setSelected(true);
			quizFirstButton.setVisibility(View.INVISIBLE);
			quizContinueButton.setVisibility(View.INVISIBLE);
			quizCheckButton.setVisibility(View.INVISIBLE);
			quizFirstButton.setEnabled(false);
			quizContinueButton.setEnabled(false);
			quizCheckButton.setEnabled(false);
			quizGameButton.setSelected(true);
			break;
		case 1 :
			quizMode1Button.setSelected(true);
			quizFirstButton.setSelected(false);
			quizContinueButton.setSelected(false);
			quizCheckButton.setSelected(false);
			quizGameButton.setSelected(false);

			// Read only in mode 1, because mode 0 always shows the game start as chosen.
			int startQuiz = GamePrefs.getQuizStartPoint();
			switch (startQuiz) {
			case 0 : quizFirstButton.setSelected(true); break;
			case 1 : quizContinueButton.setSelected(true); break;
			case 2 : quizCheckButton.setSelected(true); break;
			case 3 : quizGameButton.setSelected(true); break;
			}
			break;
		}

		relayBalloon0Button.setSelected(false);
		relayBalloon1Button.setSelected(false);
		relayBalloon2Button.setSelected(false);
		int relayBalloon = GamePrefs.getRelayBalloon();
		switch (relayBalloon) {
		case 0 : relayBalloon0Button.setSelected(true); break;
		case 1 : relayBalloon1Button.setSelected(true); break;
		case 2 : relayBalloon2Button.setSelected(true); break;
		}

		relayTime0Button.setSelected(false);
		relayTime1Button.setSelected(false);
		int relayLimitedTime = GamePrefs.getRelayLimitedTime();
		switch (relayLimitedTime) {
		case 0 : relayTime0Button.setSelected(true); break;
		case 1 : relayTime1Button.setSelected(true); break;
		}

		puzzleMode0Button.setSelected(false);
		puzzleMode1Button.setSelected(false);
		puzzleMode2Button.setSelected(false);
		int puzzleMode = GamePrefs.getPuzzleMode();
		switch (puzzleMode) {
		case 0 : puzzleMode0Button.setSelected(true); break;
		case 1 : puzzleMode1Button.setSelected(true); break;
		case 2 : puzzleMode2Button.setSelected(true); break;
		}

		puzzleSize0Button.setSelected(false);
		puzzleSize1Button.setSelected(false);
		puzzleSize2Button.setSelected(false);
		int puzzleSize = GamePrefs.getPuzzleSize();
		switch (puzzleSize) {
		case 0 : puzzleSize0Button.setSelected(true); break;
		case 1 : puzzleSize1Button.setSelected(true); break;
		case 2 : puzzleSize2Button.setSelected(true); break;
		}

		puzzleCellColor0Button.setSelected(false);
		puzzleCellColor1Button.setSelected(false);
		puzzleCellColor2Button.setSelected(false);
		int puzzleColor = GamePrefs.getPuzzleCellColor();
		switch (puzzleColor) {
		case 0 : puzzleCellColor0Button.setSelected(true); break;
		case 1 : puzzleCellColor1Button.setSelected(true); break;
		default: puzzleCellColor2Button.setSelected(true); break;
		}

		puzzleCommentary0Button.setSelected(false);
		puzzleCommentary1Button.setSelected(false);
		puzzleCommentary2Button.setSelected(false);
		int puzzleCommentary = GamePrefs.getPuzzleCommentTypes();
		switch (puzzleCommentary) {
		case 0: puzzleCommentary0Button.setSelected(true); break;
		case 1: puzzleCommentary1Button.setSelected(true); break;
		case 2: puzzleCommentary2Button.setSelected(true); break;
		}

		badukTime0Button.setSelected(false);
		badukTime1Button.setSelected(false);
		int badukLimitedTime = GamePrefs.getBadukLimitedTime();
		switch (badukLimitedTime) {
		case 0 : badukTime0Button.setSelected(true); break;
		case 1 : badukTime1Button.setSelected(true); break;
		}

		badukSize0Button.setSelected(false);
		badukSize1Button.setSelected(false);
		badukSize2Button.setSelected(false);
		int badukSize = GamePrefs.getBadukSize();
		switch (badukSize) {
		case 0 : badukSize0Button.setSelected(true); break;
		case 1 : badukSize1Button.setSelected(true); break;
		case 2 : badukSize2Button.setSelected(true); break;
		}

		badukCellColor0Button.setSelected(false);
		badukCellColor1Button.setSelected(false);
		badukCellColor2Button.setSelected(false);
		int badukCellColor = GamePrefs.getBadukCellColor();
		// Same pattern as the groups above: values 0 to 2 select a button and anything else leaves
		// the group unselected.
		switch (badukCellColor) {
		case 0 : badukCellColor0Button.setSelected(true); break;
		case 1 :
			badukCellColor1Button.setSelected(true); break;
		case 2 : badukCellColor2Button.setSelected(true); break;
		}
	}

	/**
	 * Used by both the home button and the back key. It applies the end_enter/end_exit animation
	 * resources and then finishes the activity.
	 */
	private void finishWithAnimation() {
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
		finish();
	}

	// 닉네임은 영문자만, 12자까지
	private InputFilter wordInputFilter = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The whole inserted chunk must be ASCII letters. One other character rejects all of
			// it; for example, pasting "ab1" inserts nothing. A deletion passes an empty source,
			// which fails the match, but the empty result it returns is the deletion's own
			// replacement, so deleting still works.
			boolean inputMatch = Pattern.compile("^[a-zA-Z]+$").matcher(source).matches();
			if(inputMatch == false) return "";
			// The limit is checked against the length after insertion, so a paste cannot go past 12.
			if(dest.length() - (dend - dstart) + (end - start) > 12)	return "";
			return null;
		}
	};

	/**
	 * Reads the per-dictionary flag bytes from WordUtils.readDicFlags(0) and records the positions
	 * whose flag equals 1, then reloads every name from the index file. checkDicount starts at -1,
	 * so after the loop it holds the last filled position of dictionaryList.
	 */
	private void refreshDictionaryList() {
		int[] dictionaryList = new int[200];
		int checkDicount = -1;

		byte[] flags = WordUtils.readDicFlags(0);
		for(int i = 0; i < dictionaryCount; i++) {
			if(flags[i] == 1) {
				checkDicount++;
				dictionaryList[checkDicount] = i;
			}
		}
		loadDictionaryNames();
		dictionaryCount = checkDicount;
	}


	View.OnClickListener openDictionaryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Started with startActivity; the new word level reaches the label through onResume,
			// which reruns restoreSettings.
			Intent in = new Intent(Settings_Activity.this, Select_Dictionary_Activity.class);
			startActivity(in);
			onPause();
		}
	};

	// 단어보기 레벨 + - 버튼 변경
	View.OnClickListener wordLevelChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps the view-word level through 0, 1, 2 with wrap-around: next from 2 gives 0 and
			// prev from 0 gives 2. Any other id leaves the level unchanged but still saves and
			// redraws it.
			switch(v.getId()) {
			case R.id.tb_settings_main_word_level_nextp:
				wordLevelIndex++;
				if(wordLevelIndex > 2) wordLevelIndex = 0;
			break;

			case R.id.tb_settings_main_word_level_prevp:
				wordLevelIndex--;
				if(wordLevelIndex < 0) wordLevelIndex = 2;
			break;
			}

			// Saved through setPuzzleWordLevel, the same preference restoreSettings reads back
			// into wordLevelIndex.
			GamePrefs.setPuzzleWordLevel(wordLevelIndex);
			updateWordLevelText();
		}
	};

	// 끝말 단어보기 레벨 + - 버튼 변경
	View.OnClickListener relayLevelChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same wrap-around as the word-level row, but saved through setRelayWordLevel and
			// drawn in the R row.
			switch(v.getId()) {
			case R.id.tb_settings_main_word_level_nextr:
				relayLevelIndex++;
				if(relayLevelIndex > 2) relayLevelIndex = 0;
				break;

			case R.id.tb_settings_main_word_level_prevr:
				relayLevelIndex--;
				if(relayLevelIndex < 0) relayLevelIndex = 2;
				break;
			}

			GamePrefs.setRelayWordLevel(relayLevelIndex);
			updateRelayLevelText();
		}
	};

	// enter key to hide soft keyboard
	View.OnKeyListener nicknameKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter saves the whole field and hides the keyboard. Returning false lets the
			// EditText handle the key as well. The key action is not checked, so both the press
			// and the release of Enter save.
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				GamePrefs.setNickName(nicknameEdit.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
			}
			return false;
		}
	};

	View.OnClickListener nicknameOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saves the same way as the Enter key, without needing a key event.
			GamePrefs.setNickName(nicknameEdit.getText().toString());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
		}
	};

	// 도움말
	View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent(Settings_Activity.this, Guide_Activity.class);
			// Guide_Activity receives 7 under help_num; showExitHelp passes the same number under
			// select.
			in.putExtra("help_num", 7);
			startActivity(in);
		}
	};

	// 모드 선택 버튼 리스너
	View.OnClickListener modeSwitchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			studyToggle.setSelected(false);
			quizToggle.setSelected(false);
			relayToggle.setSelected(false);
			puzzleToggle.setSelected(false);
			badukToggle.setSelected(false);

			studyLayout.setVisibility(View.GONE);
			quizLayout.setVisibility(View.GONE);
			relayLayout.setVisibility(View.GONE);
			puzzleLayout.setVisibility(View.GONE);
			badukLayout.setVisibility(View.GONE);

			// Unlike showLayoutForMode, this chooses the panel by view id. The study and quiz
			// branches apply the word-menu preference to the word row, and the other three
			// branches hide it.
			switch (v.getId()) {
			case R.id.tb_study:
				studyToggle.setSelected(true);
				if(GamePrefs.isWordMenuEnabled()) {
					wordLayout.setVisibility(View.VISIBLE);
				} else {
					wordLayout.setVisibility(View.GONE);
				}
				studyLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.tb_quiz:
				quizToggle.setSelected(true);
				if(GamePrefs.isWordMenuEnabled()) {
					wordLayout.setVisibility(View.VISIBLE);
				} else {
					wordLayout.setVisibility(View.GONE);
				}
				quizLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.tb_relay:
				wordLayout.setVisibility(View.GONE);
				relayToggle.setSelected(true);
				relayLayout.setVisibility(View.VISIBLE);
				relayLevel = GamePrefs.getRelayGameLevel();
				setLevelText(relayLevelText, relayLevel);
				break;

			case R.id.tb_puzzle:
				wordLayout.setVisibility(View.GONE);
				puzzleToggle.setSelected(true);
				puzzleLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.tb_baduk:
				wordLayout.setVisibility(View.GONE);
				badukToggle.setSelected(true);
				badukLayout.setVisibility(View.VISIBLE);
				badukLevel = GamePrefs.getBadukLevel();
				setLevelText(badukLevelText, badukLevel);
				
				// On the 11th baduk tap (the count must exceed 10), Static_Activity opens and the
				// counter restarts at 0. The count lives only as long as this activity instance.
				badukStartCount++;
				if(badukStartCount > 10 ) {
					Intent intent = new Intent(Settings_Activity.this, Static_Activity.class);
					startActivity(intent);
					badukStartCount = 0;
				}
				
				break;
			}
			// Saved on every tap, so the next onCreate reopens this panel through
			// showLayoutForMode. The tag must be the 0..4 index that method expects. A non-numeric
			// tag throws NumberFormatException after the panel has already switched.
			GamePrefs.setLastSet(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 해설 타입
	View.OnClickListener studyCommentaryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commentaryType0Button.setSelected(false);
			commentaryType1Button.setSelected(false);
			commentaryType2Button.setSelected(false);
			Button b = null;
			// Any tag other than 0 or 1 selects the third button, but the value saved below is the
			// parsed tag itself.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = commentaryType0Button; break;
			case 1: b = commentaryType1Button; break;
			default: b = commentaryType2Button; break;
			}
			b.setSelected(true);

			GamePrefs.setStudyType(Integer.parseInt(v.getTag().toString()));

		}
	};

	// 학습 속도
	View.OnClickListener studySpeedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			studyFasterButton.setSelected(false);
			studySlowlyButton.setSelected(false);
			studyManualButton.setSelected(false);
			Button b = null;
			// Matches restoreSettings: 0 is faster, 1 is slower, and anything else is manual.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = studyFasterButton; break;
			case 1: b = studySlowlyButton; break;
			default: b = studyManualButton; break;
			}
			b.setSelected(true);

			GamePrefs.setStudyShowTime(Integer.parseInt(v.getTag().toString()));

		}
	};

	// 시작위치
	View.OnClickListener studyOptionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			studyFirstButton.setSelected(false);
			studyContinueButton.setSelected(false);
			studyCheckButton.setSelected(false);
			studyRandomButton.setSelected(false);
			Button b = null;
			// No default branch, so an unknown tag selects nothing but is still saved.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = studyFirstButton; break;
			case 1: b = studyContinueButton; break;
			case 2: b = studyCheckButton; break;
			case 3: b = studyRandomButton; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setStudyStartPoint(Integer.parseInt(v.getTag().toString()));

		}
	};

	// 색상
	View.OnClickListener studyColorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			studyBlueButton.setSelected(false);
			studyYellowButton.setSelected(false);
			studyGrayButton.setSelected(false);
			Button b = null;
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = studyBlueButton; break;
			case 1: b = studyYellowButton; break;
			case 2: b = studyGrayButton; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setStudyPenColor(Integer.parseInt(v.getTag().toString()));


		}
	};

	// 퀴즈 타입
	View.OnClickListener quizTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			quizType0Button.setSelected(false);
			quizType2Button.setSelected(false);
			quizType3Button.setSelected(false);
			Button b = null;
			// Uses the same numbers 0, 2 and 3 that restoreSettings maps back to these buttons.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = quizType0Button; break;
			case 2: b = quizType2Button; break;
			case 3: b = quizType3Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setQuizType(Integer.parseInt(v.getTag().toString()));


		}
	};

	// 시작 옵션
	View.OnClickListener quizOptionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			quizFirstButton.setSelected(false);
			quizContinueButton.setSelected(false);
			quizCheckButton.setSelected(false);
			quizGameButton.setSelected(false);
			Button b = null;
			// These buttons can be clicked only while enabled, and mode 0 disables all of them
			// except the game button.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = quizFirstButton; break;
			case 1: b = quizContinueButton; break;
			case 2: b = quizCheckButton; break;
			case 3: b = quizGameButton; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setQuizStartPoint(Integer.parseInt(v.getTag().toString()));

		}
	};

	// 방식 선택
	View.OnClickListener quizModeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			quizMode0Button.setSelected(false);
			quizMode1Button.setSelected(false);
			Button b = null;
			// Mode 0 hides and disables the first, continue and check start buttons and leaves
			// only the game start selected. Mode 1 shows them again and selects first. Each branch
			// also saves the matching start point, so restoreSettings finds consistent values next
			// time.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0:
				b = quizMode0Button;
				quizFirstButton.setVisibility(View.INVISIBLE);
				quizContinueButton.setVisibility(View.INVISIBLE);
				quizCheckButton.setVisibility(View.INVISIBLE);
				quizFirstButton.setEnabled(false);
				quizContinueButton.setEnabled(false);
				quizCheckButton.setEnabled(false);
				quizFirstButton.setSelected(false);
				quizContinueButton.setSelected(false);
				quizCheckButton.setSelected(false);
				quizGameButton.setSelected(true);

				// Start point 3 is the value restoreSettings maps to quizGameButton.
				GamePrefs.setQuizStartPoint(3);
				break;
			case 1:
				// 단어 퀴즈 시작 위치 보기 체크
				b = quizMode1Button;
				quizFirstButton.setVisibility(View.VISIBLE);
				quizContinueButton.setVisibility(View.VISIBLE);
				quizCheckButton.setVisibility(View.VISIBLE);
				quizFirstButton.setEnabled(true);
				quizContinueButton.setEnabled(true);
				quizCheckButton.setEnabled(true);
				quizFirstButton.setSelected(true);
				quizContinueButton.setSelected(false);
				quizCheckButton.setSelected(false);
				quizGameButton.setSelected(false);
				// Switching to mode 1 always resets the start to 0 (first), replacing any earlier
				// choice.
				GamePrefs.setQuizStartPoint(0);
				break;
			}
			if (b != null) b.setSelected(true);


			GamePrefs.setQuizMode(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 카카오톡 초대하기
	View.OnClickListener kakaoInviteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Three checks, each ending in a toast when it fails: no network, the target package
			// not installed, or an exception while sending.
			if(!WordUtils.isNetworkConnected()) {
				WordUtils.makeToast("네트워크가 연결되어 있지 않습니다...", Toast.LENGTH_SHORT).show();
				return;
			}
			String message = "카카오톡이 설치 되어 있지 않습니다.";
			try
			{
				// getPackageInfo throws NameNotFoundException when the package is absent; the
				// returned info itself is not used.
				getPackageManager().getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
			} catch(PackageManager.NameNotFoundException e) {
				WordUtils.makeToast(message, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				// ACTION_SEND with plain text, limited by setPackage to the app checked above, is
				// wrapped in a chooser titled Invite. The text extra carries the store link.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.kakao.talk");
				intent.putExtra(Intent.EXTRA_SUBJECT, "재미있는 영어 학습 놀이의 세계로 초대합니다.");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.zalrotro.korea.phone.total.ia");
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Invite"));
			} catch (Exception e) {
				String groundMsg = "전송이 되지 않았습니다. 다시 해보세요 !";
				WordUtils.makeToast(groundMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 사전 선택
	View.OnClickListener selectDictionaryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the dictionary list; as with the word-level button, onResume refreshes the
			// screen on return.
			Intent in = new Intent(Settings_Activity.this, DictionaryList_Activity.class);
			startActivity(in);
			onPause();
		}
	};

	// 카페 이동
	View.OnClickListener  boardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The page opens in a browser only after the network check passes.
			if(!WordUtils.isNetworkConnected()) {
				WordUtils.makeToast("네트워크가 연결되어 있지 않습니다...", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.example/board"));
			startActivity(browserIntent);
		}
	};

	View.OnClickListener cafeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same network check as the board button, opening a different page of the same site.
			if(!WordUtils.isNetworkConnected()) {
				WordUtils.makeToast("네트워크가 연결되어 있지 않습니다...", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.example/board/14"));
			startActivity(browserIntent);
		}
	};

	// 풍선
	View.OnClickListener  relayBalloonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			relayBalloon0Button.setSelected(false);
			relayBalloon1Button.setSelected(false);
			relayBalloon2Button.setSelected(false);
			Button b = null;
			// Tags 0 to 2 select a balloon button; the parsed tag is saved whatever its value.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = relayBalloon0Button; break;
			case 1: b = relayBalloon1Button; break;
			case 2: b = relayBalloon2Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setRelayBalloon(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 시간 제한
	View.OnClickListener  relayTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			relayTime0Button.setSelected(false);
			relayTime1Button.setSelected(false);
			Button b = null;
			// Two choices only; a tag other than 0 or 1 selects nothing but is still saved.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = relayTime0Button; break;
			case 1: b = relayTime1Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setRelayLimitedTime(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 레벨 변경
	View.OnClickListener  relayLevelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clamps instead of wrapping: next at 5 stays 5 and prev at 0 stays 0. The level is
			// saved and redrawn even when it did not change. relayLevel was loaded from GamePrefs
			// when the relay panel was shown.
			switch (v.getId()) {
			case R.id.tb_settings_relay_level_next:
				if (relayLevel < 5) {
					relayLevel++;
				}
				break;

			case R.id.tb_settings_relay_level_prev:
				if (relayLevel > 0) {
					relayLevel--;
				}
				break;
			}
			GamePrefs.setRelayGameLevel(relayLevel);
			setLevelText(relayLevelText, relayLevel);
		}
	};

	// 단어 퍼즐 설정 리스너
	// 모드
	View.OnClickListener  puzzleModeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			puzzleMode0Button.setSelected(false);
			puzzleMode1Button.setSelected(false);
			puzzleMode2Button.setSelected(false);
			Button b = null;
			// Each puzzle group below follows the same pattern: clear the three buttons, select
			// the one for tags 0 to 2, and save the parsed tag.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = puzzleMode0Button; break;
			case 1: b = puzzleMode1Button; break;
			case 2: b = puzzleMode2Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setPuzzleMode(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 단어 칸수
	View.OnClickListener  puzzleSizeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			puzzleSize0Button.setSelected(false);
			puzzleSize1Button.setSelected(false);
			puzzleSize2Button.setSelected(false);
			Button b = null;
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = puzzleSize0Button; break;
			case 1: b = puzzleSize1Button; break;
			case 2: b = puzzleSize2Button; break;
			}
			if (b != null) b.setSelected(true);

			// Saved as the raw index; this screen never turns it into a size.
			GamePrefs.setPuzzleSize(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 칸 배경색
	View.OnClickListener  puzzleCellColorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			puzzleCellColor0Button.setSelected(false);
			puzzleCellColor1Button.setSelected(false);
			puzzleCellColor2Button.setSelected(false);
			Button b = null;
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = puzzleCellColor0Button; break;
			case 1: b = puzzleCellColor1Button; break;
			case 2: b = puzzleCellColor2Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setPuzzleCellColor(Integer.parseInt(v.getTag().toString()));

		}
	};

	// 해설 타입
	View.OnClickListener  puzzleCommentaryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			puzzleCommentary0Button.setSelected(false);
			puzzleCommentary1Button.setSelected(false);
			puzzleCommentary2Button.setSelected(false);
			Button b = null;
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = puzzleCommentary0Button; break;
			case 1: b = puzzleCommentary1Button; break;
			case 2: b = puzzleCommentary2Button; break;
			}
			if (b != null) b.setSelected(true);

			// restoreSettings maps these same values 0 to 2 back when the screen is rebuilt.
			GamePrefs.setPuzzleCommentTypes(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 오목/바둑 설정 리스너
	// 시간 제한
	View.OnClickListener badukTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			badukTime0Button.setSelected(false);
			badukTime1Button.setSelected(false);
			Button b = null;
			// Two choices, as for the relay time limit.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = badukTime0Button; break;
			case 1: b = badukTime1Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setBadukLimitedTime(Integer.parseInt(v.getTag().toString()));
		}
	};

	// 보드 크기
	View.OnClickListener badukSizeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			badukSize0Button.setSelected(false);
			badukSize1Button.setSelected(false);
			badukSize2Button.setSelected(false);
			Button b = null;
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = badukSize0Button; break;
			case 1: b = badukSize1Button; break;
			case 2: b = badukSize2Button; break;
			}
			if (b != null) b.setSelected(true);

			// Saved as the raw index 0 to 2, which restoreSettings maps back to the same buttons.
			GamePrefs.setBadukSize(Integer.parseInt(v.getTag().toString()));

		}
	};

	// 레벨 변경
	View.OnClickListener badukLevelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clamped to 0..5 like the relay level; for example, badukLevel 3 with next becomes 4
			// and is saved.
			switch(v.getId()) {
			case R.id.tb_settings_baduk_level_next:
				if (badukLevel < 5)
					badukLevel++;
				break;
			case R.id.tb_settings_baduk_level_prev:
				if (badukLevel > 0)
					badukLevel--;
				break;
			}
			GamePrefs.setBadukLevel(badukLevel);
			setLevelText(badukLevelText, badukLevel);
		}
	};

	// 보드판 배경 색
	View.OnClickListener badukCellColorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			badukCellColor0Button.setSelected(false);
			badukCellColor1Button.setSelected(false);
			badukCellColor2Button.setSelected(false);
			Button b = null;
			// Tags 0 to 2 select a colour button; other tags select none but are still saved.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0: b = badukCellColor0Button; break;
			case 1: b = badukCellColor1Button; break;
			case 2: b = badukCellColor2Button; break;
			}
			if (b != null) b.setSelected(true);

			GamePrefs.setBadukCellColor(Integer.parseInt(v.getTag().toString()));


		}
	};

	private void updateWordLevelText() {
		// The modulo keeps the index within the three-entry name array; callers already keep it in
		// 0..2.
		wordLevelIndex = wordLevelIndex % 3;
		wordLevelTextP.setText(wordLevelNames[wordLevelIndex]);
		wordLevelTextP.setText(wordLevelNames[wordLevelIndex]);
	} //단어보기의 복습보기의 +- 적용하는 부분

	private void updateRelayLevelText() {
		// Same guard for the relay-level name array.
		relayLevelIndex = relayLevelIndex % 3;
		wordLevelTextR.setText(relayLevelNames[relayLevelIndex]);
		wordLevelTextR.setText(relayLevelNames[relayLevelIndex]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the inflated views take this theme.
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		// Loaded before restoreSettings, whose update calls index these arrays.
		wordLevelNames = getResources().getStringArray(R.array.word_level);
		relayLevelNames = getResources().getStringArray(R.array.relay_level);

		// Order matters: the views must exist before restore writes to them, and the names must be
		// read before restore indexes dictionaryNames.
		bindViews();
		refreshDictionaryList();
		restoreSettings();
		showLayoutForMode(GamePrefs.getLastSet());

		// Fires once about 200 ms after start; the ticks do nothing. onDestroy cancels it, so the
		// exit help cannot open after the screen is gone.
		exitHelpTimer = new CountDownTimer(200, 100) {
			@Override
			public void onTick(long millisUntilFinished) { }
			@Override
			public void onFinish() {
				showExitHelp();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Applies the exit transition and finishes, then lets the platform handle the back key.
		finishWithAnimation();
		super.onBackPressed();
	}

	/**
	 * Nothing is shown once all help has been shown, or when the random draw is 1.
	 */
	private void showExitHelp() {
		if(GamePrefs.getAllHelpShown()) return;
		int cur = WordUtils.randomInt(0, 7);
		if(cur == 1) return;

		// ExitHelp_Activity receives 7 under the key select.
		Intent intent = new Intent();
		intent.setClass(App.getContext(), ExitHelp_Activity.class);
		intent.putExtra("select", 7);		
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// Only calls through to the platform; the listeners that open other screens also call this
		// method directly.
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the view references held in fields once the screen is destroyed.
		homeButton = null;
		nicknameEdit = null;
		nicknameOkButton = null;
		wordLevelText = null;
		wordLevelNextButton = null;
		studyToggle = null;
		quizToggle = null;
		relayToggle = null;
		puzzleToggle = null;
		badukToggle = null;
		wordLayout = null;
		studyLayout = null;
		quizLayout = null;
		relayLayout = null;
		puzzleLayout = null;
		badukLayout = null;
		studyFasterButton = null;
		studySlowlyButton = null;
		studyManualButton = null;
		studyFirstButton = null;
		studyContinueButton = null;
		studyCheckButton = null;
		studyRandomButton = null;
		studyBlueButton = null;
		studyYellowButton = null;
		studyGrayButton = null;
		commentaryType0Button = null;
		commentaryType1Button = null;
		commentaryType2Button = null;
		quizType0Button = null;
		quizType2Button = null;
		quizType3Button = null;
		quizFirstButton = null;
		quizContinueButton = null;
		quizCheckButton = null;
		quizGameButton = null;
		quizMode0Button = null;
		quizMode1Button = null;
		relayBalloon0Button = null;
		relayBalloon1Button = null;
		relayBalloon2Button = null;
		relayTime0Button = null;
		relayTime1Button = null;
		relayLevelText = null;
		relayLevelPrevButton = null;
		relayLevelNextButton = null;
		puzzleMode0Button = null;
		puzzleMode1Button = null;
		puzzleMode2Button = null;
		puzzleSize0Button = null;
		puzzleSize1Button = null;
		puzzleSize2Button = null;
		puzzleCellColor0Button = null;
		puzzleCellColor1Button = null;
		puzzleCellColor2Button = null;
		puzzleCommentary0Button = null;
		puzzleCommentary1Button = null;
		puzzleCommentary2Button = null;
		badukTime0Button = null;
		badukTime1Button = null;
		badukSize0Button = null;
		badukSize1Button = null;
		badukSize2Button = null;
		badukLevelText = null;
		badukLevelPrevButton = null;
		badukLevelNextButton = null;
		badukCellColor0Button = null;
		badukCellColor1Button = null;
		badukCellColor2Button = null;
		helpButton = null;
		inviteButton = null;
		wordButton = null;
		boardButton = null;

		// Cancelling stops a pending onFinish from starting ExitHelp_Activity after destruction.
		if(exitHelpTimer != null) {
			exitHelpTimer.cancel();
			exitHelpTimer = null;
		}
		
		// Passes the window's root view to ViewRecycler before the platform's own teardown.
		ViewRecycler.recycle(getWindow().getDecorView());
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate on first start as well, so both steps happen twice then. On later
		// resumes, this is what brings changes made in the dictionary screens onto this screen.
		refreshDictionaryList();
		restoreSettings();
	}
}
