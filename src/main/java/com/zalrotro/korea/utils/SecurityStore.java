/*
 * Saves the app's point count and several preference values as JSON in app storage, with every
 * value AES-encrypted except the device id. The file lives as .security.dt under Zalrotro/total.
 * Each save renames it to .security.txt, deletes it, writes the new JSON there and renames it back
 * to .security.dt. Any failure is printed and swallowed, so callers get no signal, and the file
 * may be left missing or under the .txt name.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class SecurityStore {

    public SecurityStore() {

    }

    public static void saveSecurityState(int point) {

        Context context = App.getContext();

        String filePath = App.getContext().getFilesDir().getPath();
        File zalrotroFile = new File(filePath + "/Zalrotro");
        // Directories are created only when absent. mkdirs also creates missing parents, while the
        // inner folder uses mkdir because its parent exists by then.
        if (!zalrotroFile.exists()) {
            if (zalrotroFile.mkdirs()) Log.d(context.getClass().getSimpleName(), ">>>>샘플앱 루트 폴더 최초생성");
        }

        File totalFile = new File(zalrotroFile + "/total");
        if (!totalFile.exists()) {
            if (totalFile.mkdir())  Log.d(context.getClass().getSimpleName(), ">>>>릴레이 폴더 최초생성");
        }

        File securityFileDt = new File(totalFile + "/.security.dt");
        File securityFile = new File(totalFile + "/.security.txt");
        if(securityFileDt.exists())  securityFileDt.renameTo(securityFile);
        try {
            if (securityFile.exists()) securityFile.delete();

            AesCipher aesCipher = new AesCipher("YOUR_AES_KEY_PLACEHOLDER");
            // Each value is encrypted on its own and stored as Base64 text. The flags are turned
            // into "1" or "0" before encryption.
            String encryptedPoint = aesCipher.encrypt(String.valueOf(point));
            String encryptedFirstInstall = aesCipher.encrypt(AppPrefs.getFirstInstall()?"1":"0");
            String encryptedDailyCount = aesCipher.encrypt(String.valueOf(AppPrefs.getDailyCount()));
            String encryptedPushList = aesCipher.encrypt(AppPrefs.getPushList());
            String encryptedTermsOfUse = aesCipher.encrypt((!AppPrefs.getTermsOfUse())?"0":"1");
            // The Android ID is stored as plain text, unlike every other value.
            String androidId  = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AB", androidId);//기기 고유 id
            jsonObject.put("BA", encryptedPoint);//포인트
            jsonObject.put("CD", encryptedFirstInstall);//최초실행 여부
            jsonObject.put("HG", encryptedDailyCount);//일일횟수
            jsonObject.put("GH", encryptedPushList);//푸쉬
            jsonObject.put("ER", encryptedTermsOfUse);//이용약관동의여부

            FileOutputStream fos = new FileOutputStream(securityFile);
            // An exception from here on skips the final rename, leaving the data under the .txt
            // name.
            fos.write(jsonObject.toString().getBytes());
            fos.close();

            if(securityFile.exists()) {
                securityFile.renameTo(securityFileDt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
