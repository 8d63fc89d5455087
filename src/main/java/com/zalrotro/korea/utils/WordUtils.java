/*
 * Static helpers that read and write fixed-width records in data files under the app's files
 * directory, in the Zalrotro folder: word lists, dictionary lists and indexes, vocabulary hash
 * slots, scores, bookmarks, quiz points and resume positions, plus archives of sounds and images.
 * Most records are numbered from 1 and sit at (n - 1) * width, while some are numbered from 0 and
 * sit at n * width. Text fields are decoded through decodeKsc or utf8Range, and numbers are stored
 * as padded decimal digits, several of them offset by 100 or 100000. Nearly every file method
 * catches its exceptions, prints them and returns a default. Ranking results, point balances (kept
 * in AppPrefs and SecurityStore), sounds and toasts round out the class. The only static field is
 * the SoundPool load listener.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("all")
public class WordUtils {

	/*길이긴 문자열을 분리하여 가져오기*/
	public static String utf8Range(byte[] src, int beg, int end) {
		try {
			byte[] dst;
			// The range includes both ends, so beg 0 and end 59 copies 60 bytes. A negative size
			// or an index past src lands in the catch, which returns an empty string.
			dst = new byte[end-beg+1];
			int src_i, dst_i;
			src_i=beg; dst_i=0;
			while(src_i <= end){
				dst[dst_i] = src[src_i];
				dst_i++;src_i++;
			}
			// trim() removes every char up to U+0020, so the NUL padding of a zero-filled buffer
			// is stripped as well.
			return new String(dst, "UTF-8").trim();			
		} catch (Exception e) {
			return "";
		}
	}	

	/*길이 긴 문자열을 분리하여 가져오기*/
	public static String decodeKsc(byte[] src, int beg, int end) {
		try {
			byte[] dst;
			// This is the same inclusive copy as utf8Range, decoded as KS C 5601. If the runtime
			// does not support that charset name, the catch gives an empty string.
			dst = new byte[end-beg+1];
			int src_i, dst_i;
			src_i=beg; dst_i=0;
			while(src_i <= end){
				dst[dst_i] = src[src_i];
				dst_i++;src_i++;
			}
			return new String(dst, "KSC5601").trim();			
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Lowers the code of each of the first nine characters of the trimmed input by one and copies
	 * the rest unchanged, so "ifmmp" becomes "hello". Null or blank input gives an empty string,
	 * and a U+0000 character wraps to U+FFFF through the char cast.
	 */
	public static String decodeWord(String str){
		if(str == null) return "";
		str = str.trim();
		if(TextUtils.isEmpty(str)){
			return "";
		}		
		String
			store="",
			rtn="";
		
		int 
			i, 
			j, 
			slen;	
		
		char ch;
		
		// Strings shorter than nine characters are shifted in full. From nine characters on, the
		// loop stops at index 8 and appends substring(9) unshifted, so a 12-character string keeps
		// its last three characters as they are.
		if(str.length()<9) {
			rtn="";
			for(j=0;j<str.length();j++){
				ch = str.substring(j,j+1).charAt(0);	
				i = toInt(ch);
				i-=1;	//16 -> 15
				ch= toChar(i);
				store=Character.toString(ch);
				rtn+=store;				
			}
		} else {
			slen=str.length();
			store="";
			for(i=0;i<slen;i++){
				ch = str.substring(i,i+1).charAt(0);
				j = toInt(ch);
				j-=1;	//16 -> 15
				ch= toChar(j);
				store+=Character.toString(ch);
				if(i==8){
					store+=str.substring(9,str.length())	;
					break;
				}
			}	
			rtn=store;
		}
		return rtn;
	} 
	
	/**
	 * densityDpi is an int such as 160 or 480. It is returned as a float so that scaleForDensity
	 * divides without integer truncation.
	 */
	public static float getDensityDpi(){
		DisplayMetrics displayMetrics = App.getContext().getResources().getDisplayMetrics();
		return displayMetrics.densityDpi;
	}
	
	/** A random integer from min (inclusive) to max (exclusive). */
	public static int randomInt(int min, int max) {
		// A new Random is built on each call. max must exceed min, because nextInt throws
		// IllegalArgumentException for a bound of zero or less; randomInt(3, 7) gives 3 to 6.
		return min + new java.util.Random().nextInt(max - min);
	}

	/*dp 값을 화면 밀도에 맞는 픽셀 값으로 변환하는 함수*/
	public static int scaleForDensity(float dp){		
		// At 160 dpi one dp is one pixel. 10 dp at 480 dpi gives 10 * 3 = 30, and the cast drops
		// any fraction.
		return (int) (dp * (getDensityDpi()/160) );
	}

	/*도움말 사용 여부를 읽거나 기록하는 함수*/
	public static byte helpUsed(int mode, int index) {
		// helpused.dat holds one byte per help screen, and opening it "rw" creates the file when
		// absent. Mode 0 returns the byte at index, mode 2 recomputes the all-help-shown
		// preference, mode 3 writes 0 at index and every other mode writes 1. Only mode 0 can
		// return something other than 0.
		byte[] b = new byte[1];
		String path = App.getContext().getFilesDir().getPath();
		path += "/Zalrotro/sound/helpused.dat";
		byte ret = 0;

		switch (mode) {
		case 0:
			try {
				RandomAccessFile f = new RandomAccessFile(path, "rw");
				f.seek(index);
				f.read(b, 0, 1);
				// A read past the end of the file leaves the fresh buffer at 0, so a screen never
				// written reads as 0.
				ret = b[0];
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				RandomAccessFile f = new RandomAccessFile(path, "rw");
				int sum = 0;
				for (int i = 0; i < 7; i++) {
					f.seek(i);
					f.read(b, 0, 1);
					sum += b[0];
				}
				// With flags of 0 or 1, a sum above 6 means all seven bytes, offsets 0 to 6, are
				// set.
				if (sum > 6)
					GamePrefs.setAllHelpShown(true);
				else
					GamePrefs.setAllHelpShown(false);
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				RandomAccessFile f = new RandomAccessFile(path, "rw");
				f.seek(index);
				if (mode == 3)
					f.write(0);
				else
					f.write(1);
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return ret;
	}

	/*원격 version 검사 허용 여부: 끄는 설정이 없고 Start_Activity 의 같은 검사도 늘 하므로 항상 허용*/
	public static boolean checkFlag(int flag) {
		return true;
	}

	/*Wi-Fi 또는 모바일 네트워크 연결 여부*/
	public static boolean isNetworkConnected() {
		// Wi-Fi that is CONNECTED or CONNECTING is enough on its own. Otherwise the mobile network
		// must be in one of those two states.
		try {
			ConnectivityManager manager = (ConnectivityManager) App.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
				NetworkInfo.State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (mobile != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTING) {
					return false;
				}
			}
			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Builds the toast without showing it, so callers must call show(), as awardPoints does. The
	 * inflated view is centered horizontally with a y offset of 175 pixels.
	 */
	public static Toast makeToast(String msg, int duration) {
		View layout = ((LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.toast_layout, null);
		((TextView) layout.findViewById(R.id.zalrotro_toast)).setText(msg);
		Toast toast = new Toast(App.getContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 175);
		toast.setDuration(duration);
		toast.setView(layout);
		return toast;
	}
	
	/*게임 기록 저장하는 함수*/
	public static String[] saveRecord(int gameMode, String recordString) {
		// The three-element array is returned with null entries; the preference write is the
		// method's effect.
		String[] tmp = new String[3];
    	try {
        	Date today;
        	SimpleDateFormat format;
        	format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        	today = new Date();    		
        	// The stored value is recordString, then "--", then the current date as
        	// year.month.day.
        	String record = recordString + "--" + format.format(today);
        	
    		// Modes 1 to 5 each replace one game's record, and any other mode stores nothing.
    		switch(gameMode){
    		case 1:
        		GamePrefs.setQuizRecord(record);
    			break;
    		case 2:
        		GamePrefs.setRelayRecord(record);
    			break;
    		case 3 :
    			GamePrefs.setPuzzleRecord(record);
    			break;
    		case 4 :
    			GamePrefs.setBadukRecord(record);
    			break;	
    		case 5:
    			GamePrefs.setImagepuzzleRecord(record);
    			break;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	
		return tmp;
    }
	
	/*고정 길이 기록 문자열에 현재 기록을 반영하여 순위표로 만드는 함수*/
	public static String[][] parseRecordTable(String record, String nickName,
			int currentRecord, int goldFinger) {
		// record must hold at least 90 characters: five slots, each a 12-character name followed
		// by a 6-digit score stored as score + 100000. A shorter string or a non-numeric field
		// throws out of this method. Each result row holds the padded name, the 6-digit field and
		// the plain score.
		String[][] table = new String[5][3];
		int[] intRecord = new int[6];

		table[0][0] = record.substring(0, 12);
		table[0][1] = record.substring(12, 18);
		// For example, a field of "100250" gives 250.
		intRecord[0] = Integer.valueOf(table[0][1]) - 100000;
		table[1][0] = record.substring(18, 30);
		table[1][1] = record.substring(30, 36);
		intRecord[1] = Integer.valueOf(table[1][1]) - 100000;
		table[2][0] = record.substring(36, 48);
		table[2][1] = record.substring(48, 54);
		intRecord[2] = Integer.valueOf(table[2][1]) - 100000;
		table[3][0] = record.substring(54, 66);
		table[3][1] = record.substring(66, 72);
		intRecord[3] = Integer.valueOf(table[3][1]) - 100000;
		table[4][0] = record.substring(72, 84);
		table[4][1] = record.substring(84, 90);
		intRecord[4] = Integer.valueOf(table[4][1]) - 100000;
		
		// j counts the stored scores that are at least currentRecord, which makes j the new
		// entry's rank, and a tie keeps the older entry above. With 900, 700, 500, 300 and 100, a
		// currentRecord of 600 gives j = 2.
		int j = 0;
		for (int i = 0; i < 5; i++)
			if (currentRecord <= intRecord[i])
				++j;
		if (j < 5) {
			// Copying from the bottom up moves rows j to 3 down one place and drops row 4. In the
			// example, 500 and 300 move to rows 3 and 4 and 100 is lost. A j of 5 leaves the table
			// unchanged.
			for (int i = 4; i > j; --i) {
				table[i][0] = table[i - 1][0];
				table[i][1] = table[i - 1][1];
				intRecord[i] = intRecord[i - 1];
			}
			table[j][0] = nickName;
			intRecord[j] = currentRecord;
			table[j][1] = String.valueOf(100000 + intRecord[j]);
		}

		for (int i = 0; i < 5; i++) {
			// Twelve spaces of padding and a cut at 12 give every name, the inserted nickname
			// included, the 12-character width read above.
			table[i][0] += "            ";
			table[i][0] = table[i][0].substring(0, 12);
		}

		for (int i = 0; i < 5; i++)
			table[i][2] = String.valueOf(intRecord[i]);

		// Only a new first place, and only with goldFinger 0, awards the 5 points.
		if (j == 0 && goldFinger == 0)
			awardPoints(5);
		
		return table;
	}
	
	/*'--'로 구분된 기록 문자열에 현재 점수를 반영하여 순위표로 만드는 함수*/
	public static String[][] parseRanking(String record, String nickName, int score){
        String _record;
        // A record under 15 characters is replaced by a built-in ranking of five entries.
        if (record.length() < 15)
            _record = "NOVA--1000--MARINO--800--LION--600--TIGER--400--BEAR--200";
        else
            _record = record;		
		String[][] table;
		String[] splited = _record.split("--");
		int[] intRecord;

		table = new String[5][2];
		intRecord = new int[5];

		int i, j;
		try {
			// The elements alternate name and score. i moves on two per pair (++i plus the loop's
			// i++), and the loop stops after five pairs. Fewer than five pairs, or a non-numeric
			// score, throws into the catch and leaves the rows not yet filled with null names and
			// score 0.
			for (i = j = 0; i < splited.length; i++) {
				table[j][0] = splited[i];
				table[j][1] = splited[i+1];
				intRecord[j] = Integer.valueOf(splited[i+1]);
				if (++j > 4)
					break;
				else
					++i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With score 0, each parsed row and each unfilled row of 0 counts toward j. Unless a
			// stored score is negative, j then reaches 5 and nothing is inserted.
			score = 0;
		}
		// The insertion matches parseRecordTable: j rows score at least as much, later rows shift
		// down and the last one drops. Names are not padded here.
		j = 0;
		for (i = 0; i < 5; i++)
			if (score <= intRecord[i])
				++j;
		if (j < 5) {
			for (i = 4; i > j; --i) {
				table[i][0] = table[i - 1][0];
				table[i][1] = table[i - 1][1];
				intRecord[i] = intRecord[i - 1];
			}
			table[j][0] = nickName;
			intRecord[j] = score;
			table[j][1] = String.valueOf(intRecord[j]);
		}
		return table;
	}
	
	/**
	 * Turns a word into a slot number: a weighted letter sum, folded into a band chosen by word
	 * length. After lowercasing, a to z count 1 to 26 and every other character counts 0; position
	 * j is weighted by instWordAlpha[j]. Only words of 1 to 22 characters are handled, because an
	 * empty word indexes instWordLimit[-1] and a longer word runs past instWordAlpha, both
	 * throwing ArrayIndexOutOfBoundsException.
	 */
	public static int hashWord(String word) {

		String temp1;
		int
			hash,
			intWordArr[],
			instWordAlpha[]= { 1, 26, 673, 3799, 6207, 7357, 13477, 17771,
								3579, 4337, 5999, 7997,	10999, 13999, 15999,
								17249, 17249, 17249, 17249, 17249, 17249, 17249},	

			instWordLimit[] = {1, 200, 999, 19999, 59997, 99997, 139997, 179997, 219997, 259997,
			299997, 329997, 359997, 379997, 399997, 419997, 439997, 449997, 459997,
			469997, 479997, 489997, 499997};	

		int i;
		
		if(word == null) word = "";
		temp1 = word.trim().toLowerCase(Locale.getDefault());
		i = temp1.length();
		intWordArr = new int[i];
		hash = 0;
		for(int j=0; j<i; j++) {
			intWordArr[j]=temp1.charAt(j)-96;
			if(intWordArr[j]<0 || intWordArr[j]>26)
				intWordArr[j]=0;
		}

		for(int j=0; j<i; j++) {
			hash+=intWordArr[j]*instWordAlpha[j];
		}

		// A word of length n lands between instWordLimit[n-1] and instWordLimit[n] - 1. For "ab"
		// the sum is 1 * 1 + 2 * 26 = 53, and 200 + 53 % (999 - 200) = 253.
		hash = instWordLimit[i-1]+(hash%(instWordLimit[i]-instWordLimit[i-1]));	

		if(hash>499999)
			hash = hash-100000;
		return hash;
	}
	
	/**
	 * Mode 0 reads record id_word, a 90-byte record numbered from 1, decoded as KS C 5601 and not
	 * trimmed. Mode 1 writes str at the start of that record. The result is null for mode 1, for
	 * other modes and for a failed read.
	 */
	public static String scoreRecord (int id_word, int mode, String str) {
		byte[] temp = new byte[90];
		String pathname = App.getContext().getFilesDir().getPath();
		pathname += "/Zalrotro/wordDir/score.dat";
		String strTemp = null;

		switch (mode) {
		case 0:
			try {
				RandomAccessFile f  = new RandomAccessFile(pathname, "r");
	
				// Record 1 starts at byte 0, so id_word 3 is read from byte 180.
				f.seek((id_word*90) - 90);
				f.read(temp,0,90);
				strTemp = new String(temp, "KSC5601");
				f.close();
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				RandomAccessFile f  = new RandomAccessFile(pathname, "rw");
	
				f.seek((id_word*90) - 90);
				// getBytes uses the platform default charset, and only str's bytes are written, so
				// a shorter string leaves the rest of the old record in place.
				f.write(str.getBytes());
				f.close();
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return strTemp;
	}
	
	/**
	 * Splits the first 18 characters of line into six 3-digit fields stored as value + 100, so
	 * "105" gives 5.
	 */
	public static int[] parseLevels(String line){
        String []lpArray;
        int
            i,
            number[];
        lpArray = new String[6];
        number = new int[6];
        try {
            lpArray[0] = line.substring( 0, 3);
            number[0] = Integer.valueOf( lpArray[0] ) - 100;
            lpArray[1] = line.substring( 3, 6);
            number[1] = Integer.valueOf( lpArray[1] ) - 100;
            lpArray[2] = line.substring( 6, 9);
            number[2] = Integer.valueOf( lpArray[2] ) - 100;
            lpArray[3] = line.substring( 9, 12);
            number[3] = Integer.valueOf( lpArray[3] ) - 100;
            lpArray[4] = line.substring( 12, 15);
            number[4] = Integer.valueOf( lpArray[4] ) - 100;
            lpArray[5] = line.substring( 15, 18);
            number[5] = Integer.valueOf( lpArray[5] ) - 100;
        } catch (Exception e) {
            e.printStackTrace();
            // The catch resets only the first four values. The last two keep their initial 0,
            // except that a failure at the sixth field leaves the fifth with its parsed value.
            for (i = 0; i < 4; i++) {
            	number[i] = 0;
            }
        }
        return number;
    }
	
	/**
	 * Reads 60-byte 1-based records; kind 0 uses the English file, whose text is also passed
	 * through decodeWord, and 1 uses the Korean file.
	 */
	public static String readWordLine(int wordIdx, int kind) {
		
		byte[] tempByte = new byte[60];
		String pathname = App.getContext().getFilesDir().getPath();
		String returnStr = "";
		
		// A kind other than 0 or 1 leaves an empty path, so the open fails, the catch prints the
		// error and an empty string comes back.
		switch(kind){
		case 0:
			pathname += "/Zalrotro/wordDir/english.dat";
			break;
		case 1:
			pathname += "/Zalrotro/wordDir/korea.dat";
			break;
		default :
			pathname ="";
		}		
		
		// Indexes below 2 return an empty string without reading, so record 1 of either file is
		// never returned.
		if (wordIdx<2)
			return "";
		
		try {
			RandomAccessFile f  = new RandomAccessFile(pathname, "r");

			// wordIdx 5 reads bytes 240 to 299.
			f.seek((wordIdx*60) - 60);
			f.read(tempByte,0,60);
			if(kind < 2)	returnStr = decodeKsc(tempByte, 0,59);
			else	returnStr = utf8Range(tempByte, 0,59);
			if(kind == 0) returnStr = decodeWord(returnStr);
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (returnStr == null) 
			return "";
		return returnStr;
	}

	/*사전 목록에서 해당 사전의 코드 숫자를 읽어오는 함수*/
	public static int readDicCode(int dic) {
		// diclistia.dat holds 150-byte records numbered from 0. The code is the one character at
		// byte 100 of record dic, so it is a single digit. A failed open, a short read or a
		// non-digit character leaves 0.
		byte[] tempByte = new byte[150];
		String pathname;
		pathname = App.getContext().getFilesDir().getPath();
		pathname += "/Zalrotro/wordIdx/diclistia.dat";
		int code = 0;

		try {
			RandomAccessFile f  = new RandomAccessFile(pathname, "r");
			f.seek(dic*150);
			f.read(tempByte,0,150);
			code = Integer.valueOf(decodeKsc(tempByte, 100,100).trim());
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Reads the name from bytes 101 to 140 of the same record that readDicCode uses. readDicIndex
	 * uses this name as a file name under wordIdx. On failure the result is an empty string.
	 */
	public static String readDicName(int dic) {
		byte[] tempByte = new byte[150];
		String name = "";
		String pathname;
		pathname = App.getContext().getFilesDir().getPath();
		pathname += "/Zalrotro/wordIdx/diclistia.dat";
		
		try {

			RandomAccessFile f  = new RandomAccessFile(pathname, "r");
			f.seek(dic*150);
			f.read(tempByte,0,150);
			name = decodeKsc(tempByte, 101,140).trim() ;			
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
	public static int toInt(char c){
		return (int)c;
	}
	
	public static char toChar(int val){
		return (char)val;
	}	
	
	public static byte[] readVocaRecord(int index) {
		// Returns record index, 217 bytes raw, numbered from 1. If the open fails the buffer comes
		// back all zero; a short read leaves its tail zero.
		byte[] temp = new byte[217];
		String pathname;
		pathname = App.getContext().getFilesDir().getPath();
		pathname += "/Zalrotro/wordDir/voca.dat";

		try {
			RandomAccessFile f = new RandomAccessFile(pathname, "r");
			f.seek((index*217) - 217);
			f.read(temp,0,217);
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	public static void awardPoints(int points) {
		int val;
		// The relay point balance is read and raised, then stored in AppPrefs and passed to
		// SecurityStore.
		val = AppPrefs.getRelayPoint() + points;
		AppPrefs.setRelayPoint(val);
		SecurityStore.saveSecurityState(val);

		// The message text is fixed and does not use points.
		WordUtils.makeToast("최고 점수 갱신 5point가 지급 되었습니다.",Toast.LENGTH_SHORT).show();
	}

	public static void deductPoints(int value) {
		int val;
		val = AppPrefs.getRelayPoint() - value;
		// The balance stops at 0, so 3 points minus 5 stores 0.
		if (val < 0)
			val = 0;
		AppPrefs.setRelayPoint(val);
		SecurityStore.saveSecurityState(val);
	}
	
	public static void undoAward(int mode) {
		int points;  points = AppPrefs.getRelayPoint();
		// Only mode 1 removes a point, stopping at 0. Mode 0 and every other mode leave the
		// balance unchanged.
		switch(mode){
		case 0:
			/*quiz*/	break;
		case 1:
			points = points-1;
			if (points < 0)
				points = 0;
			AppPrefs.setRelayPoint(points);
			SecurityStore.saveSecurityState(points);
			break;
		}
	}
	
	public static String readVocaWord(int index) {

		// vocaword.dat holds 22-byte records numbered from 1. The text passes through decodeWord,
		// and findWordIndex compares queries against the result.
		byte[] temp = new byte[22];
		String pathname;
		pathname = App.getContext().getFilesDir().getPath();
		String ret = "";

		pathname += "/Zalrotro/wordDir/vocaword.dat";

		try {
			RandomAccessFile f  = new RandomAccessFile(pathname, "r");
			f.seek((index*22) - 22);
			f.read(temp,0,22);
			ret = decodeKsc(temp,0,21);
			ret = decodeWord(ret);
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(ret == null) return "";
		return ret;

	}

    public static byte[] readDicFlags (int num) {
    	String path = App.getContext().getFilesDir().getPath();
        // Reads up to 200 flag bytes from offset 0: num 1 selects ischeckdic.dat and any other num
        // selects isusedic.dat. Opening "rw" creates a missing file, and bytes past its end stay
        // 0.
        byte[] bbuf = new byte[200];
        if (num == 1)
            path += "/Zalrotro/wordIdx/ischeckdic.dat";
        else
            path += "/Zalrotro/wordIdx/isusedic.dat";
        try {
            File file;
            RandomAccessFile f;
            file  = new File(path);
            f = new RandomAccessFile(file, "rw");
            f.seek(0);
            f.read(bbuf);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For isusedic.dat, the first eight flags are set to 1 only in the returned array. The
        // file keeps its bytes until saveDicFlags writes them.
        if (num != 1)
            for (int i = 0; i < 8; i++)
                bbuf[i] = 1;
        return bbuf;
    }	
    
    public static void saveDicFlags (byte[] bbuf, int num) {
    	String path = App.getContext().getFilesDir().getPath();
        try {
            RandomAccessFile f;

            if (num == 1)
                path += "/Zalrotro/wordIdx/ischeckdic.dat";
            else
                path += "/Zalrotro/wordIdx/isusedic.dat";

            // Writes the whole buffer from offset 0 of the file that num selects, as readDicFlags
            // does, replacing as many bytes as bbuf holds.
            f = new RandomAccessFile(path, "rw");

            f.seek(0);
            f.write(bbuf);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * With isSound 0 this does nothing. Otherwise it extracts clip fileNo from the sound.sum
     * archive into sound.mp3 and plays it at volume on both channels.
     */
    public static void playSound(int fileNo, int isSound, float volume){
        if(isSound == 0) return;

        MediaPlayer mp = new MediaPlayer();

		byte[] tempIdx;
    	String sFilePath;
    	String sFilePathToWrite;
    	String sIdxPathToWrite;
    	String pathname	=  App.getContext().getFilesDir().getPath();

    	sFilePathToWrite = pathname + "/Zalrotro/sound/sound.mp3";
    	sFilePath= pathname + "/Zalrotro/sound/sound.sum";
    	sIdxPathToWrite= pathname + "/Zalrotro/sound/sound.idx";

    	File removeFile = new File(sFilePathToWrite);
    	// The last extraction is deleted first, so bytes from a longer earlier clip cannot remain
    	// past the end of the new one.
    	removeFile.delete();

    	try {

    		tempIdx = new byte[8];
    		RandomAccessFile idx = new RandomAccessFile(sIdxPathToWrite, "r");
    		// sound.idx holds 8-character decimal block numbers. Entry fileNo-1, counted from 0,
    		// is where clip fileNo ends and entry fileNo-2 is where it starts, so fileNo must be
    		// at least 2. With 10 and 25 at entries 0 and 1, fileNo 2 copies blocks 10 to 24.
    		idx.seek((fileNo-1)*8 );
    		idx.read(tempIdx, 0,8);

    		int intEPos = Integer.valueOf(decodeKsc(tempIdx,0,7));

    		idx.seek((fileNo-2)*8 );
    		idx.read(tempIdx, 0,8);

    		int intSPos = Integer.valueOf(decodeKsc(tempIdx,0,7));
    		idx.close();

    		RandomAccessFile rFile = new RandomAccessFile(sFilePath, "r");
    		RandomAccessFile mp3 = new RandomAccessFile(sFilePathToWrite, "rw");
    		byte[] tempCopy = new byte[1000];
    		
    		int k;    		
    		// Blocks are 1000 bytes and are written from offset 0 of sound.mp3; the end block is
    		// not copied.
    		for(k=intSPos;k<intEPos;k++)
    		{
    			rFile.seek((k)*1000);
    			rFile.read(tempCopy, 0,1000);

    			mp3.seek((k-intSPos)*1000);
    			mp3.write(tempCopy);
    		}
    		
    		rFile.close();
    		mp3.close();
    		
    	}catch (Exception e){
    		e.printStackTrace();
    	} 

        try {
            // The player is released once the clip has played (or failed while playing).
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.setDataSource(sFilePathToWrite);
            mp.prepare();
            mp.start();
            // The volume is set just after start, with the same value for the left and right
            // channels.
            mp.setVolume(volume,volume);
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // A sample loads in the background: the effect plays once it is ready, and its pool is
    // released when the effect has had time to finish.
    private static final SoundPool.OnLoadCompleteListener playOnLoad = (pool, soundID, status) -> {
    	// Status 0 means the sample loaded. It then plays at half volume on both sides, priority
    	// 0, no loop, at rate 2.0, the highest rate SoundPool accepts. The release is posted to
    	// the main looper even when loading failed.
    	if (status == 0) pool.play(soundID, (float)0.5, (float)0.5, 0, 0, (float)2.0);
    	new Handler(Looper.getMainLooper()).postDelayed(pool::release, 3000);
    };

    public static void playEffect(int fileNo, int isSound, Context context){
    	SoundPool sp;
    	// Each call builds a new pool of five streams and loads one raw resource: fileNo 0, 1 and
    	// 2 select ding, bomb and click. Other fileNo values, or an isSound other than 1, play
    	// nothing. Loading is asynchronous, so playback and release happen in playOnLoad.
    	if(isSound == 1) {
    		switch(fileNo) {
    		case 0:
    			sp = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
    			sp.setOnLoadCompleteListener(playOnLoad);
    			sp.load(context, R.raw.ding, 1);
    			sp.stop(5);
    			break; 
    		case 1:
    			sp = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
    			sp.setOnLoadCompleteListener(playOnLoad);
    			sp.load(context, R.raw.bomb, 1);
    			sp.stop(5);
    			break; 
    		case 2:
    			sp = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
    			sp.setOnLoadCompleteListener(playOnLoad);
    			sp.load(context, R.raw.click, 1);
    			sp.stop(2);
    			break; 
    		}
    	}
    }
    
	public static int[] readDicIndex (int dic) {
        // Reads the index file named by readDicName(dic) as 6-byte decimal records and returns
        // them in file order.
        byte[] bbuf = new byte[6];
        String path;
        path = App.getContext().getFilesDir().getPath();
        path += "/Zalrotro/wordIdx/" + readDicName(dic);

        int num = 0;
        try {
            RandomAccessFile f;

            f = new RandomAccessFile(path, "r");
            // The first open only sizes the array, so if it fails num stays 0 and an empty array
            // comes back. In the second pass, a record that fails to parse ends the loop, leaving
            // that entry and every later one at 0.
            num = (int)f.length() / 6;
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int temp[];
        temp = new int[num];
        try {
            RandomAccessFile f;

            f = new RandomAccessFile(path, "r");
            num = (int)f.length() / 6;

            for (int i = 0; i < num; i++) {
                f.seek(i * 6);
                f.read(bbuf, 0, 6);
                temp[i] = Integer.valueOf (decodeKsc(bbuf, 0,5).trim());
            }
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }    
    
	public static int[] readTotalIndex (int mode) {
        // This is the same two-pass read as readDicIndex, on total<mode>.idx, so mode 2 reads
        // total2.idx.
        byte[] bbuf = new byte[6];
        String path;
        path = App.getContext().getFilesDir().getPath();

        path += "/Zalrotro/wordDir/total"+String.valueOf(mode).trim()+".idx";

        int num = 0;
        try {
            RandomAccessFile f;

            f = new RandomAccessFile(path, "r");
            num = (int)f.length() / 6;
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int temp[];
        temp = new int[num];
        try {
            RandomAccessFile f;

            f = new RandomAccessFile(path, "r");
            num = (int)f.length() / 6;

            for (int i = 0; i < num; i++) {
                f.seek(i * 6);
                f.read(bbuf, 0, 6);
                temp[i] = Integer.valueOf (decodeKsc(bbuf, 0,5).trim());
            }
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Returns the start word number and the collision flag from the 7-byte record of hash slot;
     * blank fields default to 3 and 0.
     */
    public static int [] readVocaIndexPair(int slot) {

        byte[] tempByte = new byte[7];
        int[] retint = {3, 0};
        String temp, pathname;
        pathname = App.getContext().getFilesDir().getPath();
        pathname += "/Zalrotro/wordDir/voca.idx";

        try
        {
            RandomAccessFile f  = new RandomAccessFile(pathname, "r");
            // Slots are numbered from 1, as hashWord produces them, so slot 253 starts at byte
            // 1764. A failed open or a non-numeric field keeps the default for each field not yet
            // parsed.
            f.seek((slot*7) - 7);
            f.read(tempByte,0,7);
            f.close();
            temp=decodeKsc(tempByte,0,5).trim();
            if(temp.length() <1)
                retint[0] = 3;
            else
                retint[0] = Integer.valueOf(temp);
            temp=decodeKsc(tempByte,5,6).trim();
            if(temp.length() <1)
                retint[1] = 0;
            else
                retint[1] = Integer.valueOf(temp);
        }catch (Exception e){
            e.printStackTrace();
        }
        return retint;
    }
    
    /**
     * Returns the one-digit value at position number of vocaidx.dat, counted from 1, or 1 when
     * that byte is blank.
     */
    public static int readVocaIndex(int number) {
        String temp;
        String pathname = App.getContext().getFilesDir().getPath();
        pathname += "/Zalrotro/wordDir/vocaidx.dat";
        byte[] tempByte = new byte[1];
        int j;
        try {
            RandomAccessFile f  = new RandomAccessFile(pathname, "r");
            f.seek(number-1);
            f.read(tempByte,0,1);
            f.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // After a failed read the buffer holds a NUL, which trim removes, so the result falls back
        // to 1. A non-digit byte throws NumberFormatException out of the method, because the parse
        // sits outside the try.
        temp= decodeKsc(tempByte, 0, 0).trim();
        if (temp.length() < 1)
            j = 1;
        else
            j =Integer.valueOf(temp);
        return j;
    }
    
    public static String readOppositeWord(int wordIdx, int kind) {
        byte[] tempByte = new byte[40];
        String pathname = App.getContext().getFilesDir().getPath();
        String returnStr = "";
        // kind 0 reads vocasame.dat and every other kind reads general_oppword.dat, both as
        // 40-byte records numbered from 1. Indexes below 2 return an empty string without reading.
        switch(kind){
            case 0:
                pathname += "/Zalrotro/wordDir/vocasame.dat";
                break;
            default :
                pathname += "/Zalrotro/wordDir/general_oppword.dat";
                break;
        }
        if (wordIdx<2)
            return "";
        try {
            RandomAccessFile f  = new RandomAccessFile(pathname, "r");
            f.seek((wordIdx)*40 -40);
            f.read(tempByte,0,40);

            returnStr = decodeKsc(tempByte, 0,39);
            f.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (returnStr == null)
            return "";
        return returnStr;
    }
    
	/**
	 * Finds a word's number through the hash slots of voca.idx, and returns 0 when the word is not
	 * found. Each slot gives a start word number and a collision flag, and a flag of 1 moves the
	 * search 13 slots further on.
	 */
	public static int findWordIndex(String query){
		int
			hashnum,		// 해쉬번호
			startnum,		// 해당 해쉬번호의 중복단어 중 첫번째 출현순서
			collision;		// 중복 발생시 두번째 이후 출현하였는가의 여부

		String pstrWord;
		int returnInt;

		int pair[];

		hashnum=hashWord(query);
		pair = readVocaIndexPair(hashnum);
		startnum= pair[0];
		collision = pair[1];
		// Word numbers of 56052 and above count as absent, both at the first slot and while
		// probing.
		if(startnum < 56052) {
			pstrWord = readVocaWord (startnum);
			if(query.equalsIgnoreCase(pstrWord)){
				return startnum;
			} else {
				// Probing stops at the first slot whose flag is not 1, but the word at that slot
				// is still compared. The comparison ignores case and uses readVocaWord's output
				// after decodeWord.
				while(collision==1){
					hashnum=hashnum + 13;
					pair = readVocaIndexPair(hashnum);
					startnum= pair[0];
					collision = pair[1];
					pstrWord = readVocaWord (startnum);
					if((query.equalsIgnoreCase(pstrWord)) && (startnum<56052)) {
						return startnum;
					}
				}
				returnInt = 0;
			}
		} else {
			returnInt = 0;
		}
		return returnInt;
	}  

	public static void writePuzzleUsed (int isUsed, int _id) {
		byte[] b = new byte[1];
		String path = App.getContext().getFilesDir().getPath();
		path += "/Zalrotro/wordDir/puzzleused.idx";

		// One byte per puzzle at offset _id, counted from 0: 0 when isUsed is 0, and the backspace
		// code 8 for any other value.
		if (isUsed == 0)
			b[0] = '\0';
		else
			b[0] = '\b';
		try {
			RandomAccessFile f  = new RandomAccessFile(path, "rw");

			f.seek(_id);
			f.write(b);
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Mode 0 reads the 6-byte bookmark count of level, indexed from 0; mode 1 writes count there.
     * Other modes return null.
     */
    public static String bookmarkNumber(int mode, int level, String count) {
    	byte[] tempByte = new byte[6];
    	String pathname = App.getContext().getFilesDir().getPath();
    	pathname += "/Zalrotro/wordDir/bookmarknumber.dat";
    	String returnStr = null;
    	switch (mode) {
    	case 0:
    		try {
        		RandomAccessFile f  = new RandomAccessFile(pathname, "r");
        		// Level 0 is bytes 0 to 5 and level 3 is bytes 18 to 23. The read comes back
        		// untrimmed, so callers see any padding.
        		f.seek(level*6);
        		f.read(tempByte,0,6);
        		returnStr = new String(tempByte,"KSC5601");
        		f.close();        		

        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		break;

    	case 1:
    		try {
        		RandomAccessFile f  = new RandomAccessFile(pathname, "rw");

        		f.seek(level*6);
        		// Only count's bytes are written, in the default charset, so a value shorter than
        		// six characters leaves the slot's old trailing bytes.
        		f.write(count.getBytes());
        		f.close();

        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		break;
    	}
    	return returnStr;
    }    

	/**
	 * Stores flag as one byte at offset number.
	 */
	public static void writeWordCheck(int flag, int number) {
		// The cast keeps the low 8 bits, so 257 stores 1. Opening "rw" creates the file, and
		// writing past its end extends it.
		byte bb = (byte) flag;
		String path = App.getContext().getFilesDir().getPath();
		path += "/Zalrotro/wordDir/mywordchk.idx";

		try {
			RandomAccessFile f  = new RandomAccessFile(path, "rw");

			f.seek(number);
			f.write(bb);
			f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true for every str.
     */
    public static boolean checkWord (String str) {
    	AppPrefs.getRelayPoint();
    	GamePrefs.getWordLevel();
		return true;
    }

	/**
	 * Copies one image out of a block archive into wordDir/image.png and returns that path. It
	 * returns "-1" when the index is rejected, when an archive file is missing or when the image
	 * spans fewer than two blocks.
	 */
	public static String extractWordImage(String index, int archive) {
		int
		intWordIndex,
		intSPos,
		intEPos;

		// Characters after '<' in code order, such as letters, are rejected before parsing, while
		// digits and '-' pass. An empty index throws from charAt.
		if (index.charAt(0) > '<')
		{
			return "-1";
		}

		intWordIndex= Integer.valueOf(index);
		// This check runs before the archive choice, so it applies to the index before the shift
		// of 2.
		if (intWordIndex > 7166) {
			return "-1";
		}

		String
		pathname	=  App.getContext().getFilesDir().getPath(),
		sFilePathToRead,
		sIdxPathToRead,
		sFilePathToWrite = "";

        File f;

		File imageDir = new File(pathname);
		imageDir = new File(imageDir, "/Zalrotro/" + "wordImg/");

        if (archive == 0)
        {
    		sFilePathToRead = imageDir + "/total.sum";
    		sIdxPathToRead = imageDir + "/total.idx";
        }
        else
        {
			sFilePathToRead = imageDir + "/helpimageinapp.sum";
			sIdxPathToRead = imageDir + "/helpimageinapp.idx";
			// The help archive is addressed two entries further on, so index 1 reads entries 2 and
			// 1.
			intWordIndex += 2;
        }
		byte[] 
				tempIdx;

		try {
			sFilePathToWrite = pathname + "/Zalrotro/wordDir/image.png";
			f = new File(sFilePathToWrite);
			f.delete();

			tempIdx = new byte[8];

			RandomAccessFile idxFile = new RandomAccessFile(sIdxPathToRead, "r");

	        // As in playSound, entry index-1 holds the end block and entry index-2 the start
	        // block, each as 8 decimal characters. Index 5 reads bytes 32 to 39 and then 24 to 31.
	        idxFile.seek((intWordIndex-1)*8 );
	        idxFile.read(tempIdx, 0,8);

	        intEPos = Integer.valueOf(decodeKsc(tempIdx,0,7));

			idxFile.seek((intWordIndex-2)*8 );
			idxFile.read(tempIdx, 0,8);

			intSPos = Integer.valueOf(decodeKsc(tempIdx,0,7));
			
			idxFile.close();

			byte[] 
			tempCopy = new byte[100];
			
			RandomAccessFile rFile = new RandomAccessFile(sFilePathToRead, "r");
			RandomAccessFile image = new RandomAccessFile(sFilePathToWrite, "rw");
			
			
			// A span of fewer than two 100-byte blocks returns "-1", though the "rw" open has
			// already created an empty image.png.
			if((intEPos - intSPos) < 2) {
				sFilePathToWrite="-1";
			}
			else {
				for(int k=intSPos;k<intEPos;k++)
				{
					rFile.seek((k)*100);
					rFile.read(tempCopy, 0,100);
	
					image.seek((k-intSPos)*100);
					image.write(tempCopy);
				}				
			}			

			rFile.close();
			image.close();
		}catch (FileNotFoundException e)
		{
			// A missing index or archive file returns "-1" at once. Other failures fall through
			// and still return the image path.
			sFilePathToWrite="-1";
			return sFilePathToWrite;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return sFilePathToWrite;
	}

	/**
	 * Mode 0 returns the trimmed 6-byte entry at slot number, counted from 0. Mode 1 writes
	 * strPoint there and returns "0", as do a failed read and any other mode.
	 */
	public static String quizPoint (int mode, int number, String strPoint) {
		byte[] tempByte = new byte[6];
		String pathname = App.getContext().getFilesDir().getPath();
		pathname += "/Zalrotro/wordDir/quizpoint.dat";
		String returnStr = "0";
		switch (mode) {
		case 0:
			try {
				RandomAccessFile f  = new RandomAccessFile(pathname, "r");
				f.seek(number*6);
				f.read(tempByte, 0, 6);
				returnStr = new String(tempByte,"KSC5601");
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
	
		case 1:
			try {
				RandomAccessFile f  = new RandomAccessFile(pathname, "rw");
	
				f.seek(number*6);
				f.write(strPoint.getBytes());
				f.close();
	        } catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		returnStr = returnStr.trim();
		return returnStr;
	}

	/**
	 * Mode 0 reads and mode 1 writes a value stored in slot idx, counted from 0, as six decimal
	 * digits offset by 100000. choice picks the file: 1 general, 2 quiz, anything else puzzle.
	 * Other modes return 0.
	 */
	public static int continueAddrByType(int mode, int choice, int idx, int val) {
    	String pathname = App.getContext().getFilesDir().getPath();
    	byte[] tempByte = new byte[6];
    	String str = "";
    	
    	switch (choice) {
    	case 1:
    		pathname += "/Zalrotro/wordDir/continueaddr.idx";
    		break;
    	case 2:
    		pathname += "/Zalrotro/wordDir/continuequizaddr.idx";
    		break;
    	default:
    		pathname += "/Zalrotro/wordDir/continuepuzzleaddr.idx";
    		break;
    	}
    	switch (mode) {
    	case 0: {
    		RandomAccessFile f;
    		try {
        		f  = new RandomAccessFile(pathname, "rw");
        		f.seek(idx*6);
        		f.read(tempByte,0,6);
        		str = decodeKsc(tempByte, 0, 5);
            	// A field shorter than five characters reads as 0. A new file opened "rw" is
            	// empty, and the NUL bytes left in the buffer are trimmed by decodeKsc, so an
            	// unset slot gives 0; "100042" gives 42. A non-numeric field throws
            	// NumberFormatException, which the IOException catch does not handle.
            	if (str.length() < 5)
            		str = "100000";
        		val = Integer.valueOf(str) - 100000;
        	} catch (IOException e) {
        		val = 0;
        		e.printStackTrace();
        		break;
        	}
    		try {
    			f.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		break;
    	}

    	case 1:
    		// A negative value is stored as 100000, yet the method returns val as passed in. 42 is
    		// written as "100042".
    		str  = String.valueOf(100000 + (val < 0 ? 0 : val));
    		try {
        		RandomAccessFile f  = new RandomAccessFile(pathname, "rw");

        		f.seek(idx*6);
        		f.write(str.getBytes());
        		f.close();

        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		break;

    	default:
    		val = 0;
    		break;
    	}
    	return val;
	}

	/**
	 * Same 6-digit layout as continueAddrByType on the general file, but without the
	 * negative-value guard.
	 */
	public static int continueAddr (int mode, int idx, int val) {
    	String pathname = App.getContext().getFilesDir().getPath();
    	byte[] tempByte = new byte[6];
    	String str;
    	
    	pathname += "/Zalrotro/wordDir/continueaddr.idx";
    	switch (mode) {
    	case 0: {
    		RandomAccessFile f;
    		try {
        		f  = new RandomAccessFile(pathname, "rw");
        		f.seek(idx*6);
        		f.read(tempByte,0,6);
        		str = decodeKsc(tempByte, 0, 5);
            	if (str.length() < 5)
            		str = "100000";
        		val = Integer.valueOf(str) - 100000;
        	} catch (IOException e) {
        		val = 0;
        		e.printStackTrace();
        		break;
        	}
    		try {
    			f.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		break;
    	}

    	case 1:
    		// Without the guard, a negative value becomes five characters: -5 is written as
    		// "99995", and the slot's sixth byte stays as it was.
    		str  = String.valueOf(100000 + val);
    		try {
        		RandomAccessFile f  = new RandomAccessFile(pathname, "rw");

        		f.seek(idx*6);
        		f.write(str.getBytes());
        		f.close();

        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		break;

    	default:
    		val = 0;
    		break;
    	}
    	return val;
	}    

}
