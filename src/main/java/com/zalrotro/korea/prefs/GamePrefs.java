/*
 * Static accessors over the shared PrefStore for game and study settings, records and purchase
 * flags. Each getter and setter pair uses one fixed key, and reads return a per-key default when
 * nothing is stored. Several pairs use keys whose names differ from the method names. The purchase
 * flag and buy code here drive how PurchaseManager credits points.
 */
package com.zalrotro.korea.prefs;

/**
 * 게임 진행중에 사용하는 변수들 - 화면 세팅, 퀴즈, 퍼즐, 바둑 등
 */
public class GamePrefs {

	/**
	 * This is the same PrefStore instance that AppPrefs uses, so both classes share one key space
	 * in the default SharedPreferences, and a key reused by both would hold one value.
	 */
	private static PrefStore store = PrefStore.getInstance();

	public static String getQuizRecord() {
		// The default record is three fields joined by "--". The relay, baduk, image puzzle and
		// puzzle records use the same default shape, and each setter stores the string as given.
		return store.getString("quiz_record", "1--0--2020.10.08");
	}
	public static void setRelayLimitedTime(int value) {
		GamePrefs.store.put("relay_limited_time", value);
	}
	public static int getQuizStartPoint() {
		return store.getInt("quiz_start_point", 0);
	}
	public static void setRelayMode(int value) {
		GamePrefs.store.put("relay_mode", value);
	}
	public static int getQuizType() {
		return store.getInt("quiz_type", 2);
	}
	public static void setRelayWordLevel(int value) {
		GamePrefs.store.put("relay_word_level", value);
	}
	public static int getRatingNumber() {
		return store.getInt("rating_number", 0);
	}
	public static void setBadukBestrecord(int value) {
		GamePrefs.store.put("baduk_bestrecord", value);
	}
	public static int getRelayBackcolor() {
		return store.getInt("relay_backcolor", 0);
	}
	public static void setDictionaryCategory(int value) {
		// Category is stored under "study_listen_mode". getDictionaryCategory reads that key with
		// a default of 1, so any other use of the key shares this value.
		GamePrefs.store.put("study_listen_mode", value);
	}
	public static int getRelayBalloon() {
		return store.getInt("relay_balloon", 1);
	}
	public static void setStudyPenColor(int value) {
		GamePrefs.store.put("study_pen_color", value);
	}
	public static int getRelayBestrecord() {
		return store.getInt("relay_bestrecord", 0);
	}
	public static void setStudyShowTime(int value) {
		GamePrefs.store.put("study_show_time", value);
	}
	public static int getRelayGameLevel() {
		return store.getInt("relay_game_level", 0);
	}
	public static void setStudyStartPoint(int value) {
		GamePrefs.store.put("study_start_point", value);
	}
	public static int getRelayLimitedTime() {
		return store.getInt("relay_limited_time", 0);
	}
	public static void setStudyType(int value) {
		GamePrefs.store.put("study_type", value);
	}
	public static int getRelayMode() {
		return store.getInt("relay_mode", 0);
	}
	public static void setWordLevel(int value) {
		GamePrefs.store.put("word_level", value);
	}
	public static String getRelayRecord() {
		return store.getString("relay_record", "1--0--2020.10.08");
	}
	public static String getRelayTotalScore() {
		// The default leaderboard is five name--score pairs joined by "--", with scores falling
		// from 1000 to 200. setRelayTotalScore replaces the whole string.
		return store.getString("relay_total_score", "PANDA--1000--EAGLE--800--LION--600--TIGER--400--BEAR--200");
	}
	public static int getRelayWordLevel() {
		return store.getInt("relay_word_level", 0);
	}
	public static int getBadukBestrecord() {
		return store.getInt("baduk_bestrecord", 0);
	}
	public static String getBadukRecord() {
		return store.getString("baduk_record", "1--0--2020.10.08");
	}
	public static int getDictionaryCategory() {
		return store.getInt("study_listen_mode", 1);
	}
	public static boolean getSoundOn() {
		// The sound switch lives under "puzzle_use_hint" and defaults to on; setSoundOn writes the
		// same key.
		return store.getBoolean("puzzle_use_hint", true);
	}
	public static int getStudyPenColor() {
		return store.getInt("study_pen_color", 0);
	}
	public static int getStudyShowTime() {
		return store.getInt("study_show_time", 1);
	}
	public static int getStudyStartPoint() {
		return store.getInt("study_start_point", 0);
	}
	public static int getStudyType() {
		return store.getInt("study_type", 1);
	}
	public static int getWordLevel() {
		return store.getInt("word_level", 1);
	}
	public static boolean getBuyCoin() {
		// PurchaseManager sets this before crediting points and stops crediting once it reads
		// true. Only setBuyCoin(false) clears it again.
		return store.getBoolean("buy_coin", false);
	}
	public static boolean getAllHelpShown() {
		// Stored under "use_jreader", defaulting to false until setAllHelpShown writes it.
		return store.getBoolean("use_jreader", false);
	}
	public static boolean getWordListTotalMode() {
		// Stored under "use_sound", defaulting to true; setWordListTotalMode writes the same key.
		return store.getBoolean("use_sound", true);
	}
	/** Shows the settings' dictionary row and word-shop tab; nothing turns them off. */
	public static boolean isWordMenuEnabled() {
		return true;
	}
	public static boolean getDisplayAd() {
		return store.getBoolean("display_ad", true);
	}
	public static int getBadukCellColor() {
		return store.getInt("baduk_cell_color", 0);
	}
	public static void setBadukCellColor(int value) {
		GamePrefs.store.put("baduk_cell_color", value);
	}
	public static void setImagepuzzleRecord(String value) {
		GamePrefs.store.put("imagepuzzle_record", value);
	}
	public static void setBuyCoin(boolean value) {
		GamePrefs.store.put("buy_coin", value);
	}
	public static int getBadukExplain() {
		return store.getInt("baduk_explain", 0);
	}
	public static void setBadukExplain(int value) {
		GamePrefs.store.put("baduk_explain", value);
	}
	public static void setInstallApp(String value) {
		GamePrefs.store.put("install_app", value);
	}
	public static void setAllHelpShown(boolean value) {
		GamePrefs.store.put("use_jreader", value);
	}
	public static int getBadukLevel() {
		return store.getInt("baduk_level", 0);
	}
	public static void setBadukLevel(int value) {
		GamePrefs.store.put("baduk_level", value);
	}
	public static void setNickName(String value) {
		GamePrefs.store.put("nick_name", value);
	}
	public static void setSoundOn(boolean value) {
		GamePrefs.store.put("puzzle_use_hint", value);
	}
	public static int getBadukLimitedTime() {
		return store.getInt("baduk_limited_time", 0);
	}
	public static void setBadukLimitedTime(int value) {
		GamePrefs.store.put("baduk_limited_time", value);
	}
	public static void setPuzzleStageNum(String value) {
		GamePrefs.store.put("puzzle_stage_num", value);
	}
	public static void setTabletIs(boolean value) {
		GamePrefs.store.put("tablet_is", value);
	}
	public static int getBadukSize() {
		return store.getInt("baduk_size", 0);
	}
	public static void setBadukSize(int value) {
		GamePrefs.store.put("baduk_size", value);
	}
	public static void setPuzzleRecord(String value) {
		GamePrefs.store.put("puzzle_record", value);
	}
	public static void setWordListTotalMode(boolean value) {
		GamePrefs.store.put("use_sound", value);
	}
	public static int getBuyCode() {
		// The default 10 matches neither case (0 or 1) in PurchaseManager's reward switch. A
		// purchase made with no stored buy code therefore credits no points.
		return store.getInt("buy_code", 10);
	}
	public static void setBuyCode(int value) {
		GamePrefs.store.put("buy_code", value);
	}
	public static void setPuzzleTotalScore(String value) {
		GamePrefs.store.put("puzzle_total_score", value);
	}
	public static void setDisplayAd(boolean value) {
		GamePrefs.store.put("display_ad", value);
	}
	public static int getDataVersion() {
		// Reads 0 when never written, so a first run sees data version 0 until setDataVersion
		// stores another value.
		return store.getInt("data_version", 0);
	}
	public static void setDataVersion(int value) {
		GamePrefs.store.put("data_version", value);
	}
	public static void setQuizRecord(String value) {
		GamePrefs.store.put("quiz_record", value);
	}
	public static String getEventApp() {
		return store.getString("event_app", "com.zalrotro.korea.premium.relayi");
	}
	public static void setRelayRecord(String value) {
		GamePrefs.store.put("relay_record", value);
	}
	public static void setImagepuzzleBestrecord(int value) {
		GamePrefs.store.put("imagepuzzle_bestrecord", value);
	}
	public static int getImagepuzzleBestrecord() {
		return store.getInt("imagepuzzle_bestrecord", 0);
	}
	public static void setLastRun(int value) {
		GamePrefs.store.put("last_run", value);
	}
	public static void setRelayTotalScore(String value) {
		GamePrefs.store.put("relay_total_score", value);
	}
	public static String getImagepuzzleRecord() {
		return store.getString("imagepuzzle_record", "1--0--2020.10.08");
	}
	public static void setLastSet(int value) {
		GamePrefs.store.put("last_set", value);
	}
	public static void setBadukRecord(String value) {
		GamePrefs.store.put("baduk_record", value);
	}
	public static String getInstallApp() {
		// The default is a seven-character string, and setInstallApp replaces the whole string
		// rather than one position.
		return store.getString("install_app", "0000000");
	}
	public static void setPuzzleBestScore(int value) {
		GamePrefs.store.put("puzzle_best_score", value);
	}
	public static int getLastRun() {
		return store.getInt("last_run", 0);
	}
	public static void setPuzzleCellColor(int value) {
		GamePrefs.store.put("puzzle_cell_color", value);
	}
	public static int getLastSet() {
		return store.getInt("last_set", 0);
	}
	public static void setPuzzleCommentTypes(int value) {
		GamePrefs.store.put("puzzle_comment_types", value);
	}
	public static String getNickName() {
		return store.getString("nick_name", "NickName");
	}
	public static void setPuzzleMode(int value) {
		GamePrefs.store.put("puzzle_mode", value);
	}
	public static int getPuzzleBestScore() {
		return store.getInt("puzzle_best_score", 0);
	}
	public static void setPuzzleSize(int value) {
		GamePrefs.store.put("puzzle_size", value);
	}
	public static int getPuzzleCellColor() {
		return store.getInt("puzzle_cell_color", 0);
	}
	public static void setPuzzleWordNumber(int value) {
		GamePrefs.store.put("puzzle_word_number", value);
	}
	public static int getPuzzleCommentTypes() {
		return store.getInt("puzzle_comment_types", 0);
	}
	public static void setPuzzleWordLevel(int value) {
		GamePrefs.store.put("puzzle_word_level", value);
	}
	public static String getPuzzleStageNum() {
		// Stage progress is kept as one string; this class has no per-stage update, so callers
		// write the full string through setPuzzleStageNum.
		return store.getString("puzzle_stage_num", "100100100100100100100");
	}
	public static void setQuizBestrecord(int value) {
		GamePrefs.store.put("quiz_bestrecord", value);
	}
	public static int getPuzzleMode() {
		return store.getInt("puzzle_mode", 0);
	}
	public static void setQuizMode(int value) {
		GamePrefs.store.put("quiz_mode", value);
	}
	public static String getPuzzleRecord() {
		return store.getString("puzzle_record", "1--0--2020.10.08");
	}
	public static void setQuizStartPoint(int value) {
		GamePrefs.store.put("quiz_start_point", value);
	}
	public static int getPuzzleSize() {
		return store.getInt("puzzle_size", 0);
	}
	public static void setQuizType(int value) {
		GamePrefs.store.put("quiz_type", value);
	}
	public static String getPuzzleTotalScore() {
		return store.getString("puzzle_total_score", "PANDA--1000--EAGLE--800--LION--600--TIGER--400--BEAR--200");
	}
	public static void setRatingNumber(int value) {
		GamePrefs.store.put("rating_number", value);
	}
	public static int getPuzzleWordNumber() {
		return store.getInt("puzzle_word_number", 0);
	}
	public static void setRelayBackcolor(int value) {
		GamePrefs.store.put("relay_backcolor", value);
	}
	public static int getPuzzleWordLevel() {
		// The puzzle word level defaults to 1, as do the word level, study type, study show time
		// and relay balloon. Most other int settings here default to 0.
		return store.getInt("puzzle_word_level", 1);
	}
	public static void setRelayBalloon(int value) {
		GamePrefs.store.put("relay_balloon", value);
	}
	public static int getQuizBestrecord() {
		return store.getInt("quiz_bestrecord", 0);
	}
	public static void setRelayBestrecord(int value) {
		GamePrefs.store.put("relay_bestrecord", value);
	}
	public static int getQuizMode() {
		// The quiz mode defaults to 1 and the quiz type to 2, so an unset quiz reads these values
		// rather than 0.
		return store.getInt("quiz_mode", 1);
	}
	public static void setRelayGameLevel(int value) {
		GamePrefs.store.put("relay_game_level", value);
	}
	
	
}
