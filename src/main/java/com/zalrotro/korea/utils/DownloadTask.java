/*
 * Fetches a URL with an HTTP GET on a background thread and passes the body text to a callback on
 * the main thread. doInBackground returns the body, an empty string for any status other than 200,
 * or null if an exception was thrown. onPostExecute forwards that value unchanged, so the callback
 * must handle all three cases.
 */
package com.zalrotro.korea.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String> {

    public ResponseCallback callback;

    public DownloadTask(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Only the first argument is used as the URL. Calling execute with no arguments throws
            // inside the try and yields null.
            String stringUrl = params[0] ;

            URL url = new URL(stringUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 10 seconds and each read up to 100 seconds. A timeout ends
            // in the catch and gives a null result.
            conn.setReadTimeout(100000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(false);

            int responseCode = conn.getResponseCode();

            System.out.println("[TRACE], response code : "+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = null;
                String line;

                inputStream = conn.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferReader = new BufferedReader(inputStreamReader);

                StringBuilder sb = new StringBuilder();
                while ((line = bufferReader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline back. A non-empty
                    // body therefore always ends with one.
                    sb.append(line + "\n");
                }
                bufferReader.close();
                conn.disconnect();

                return sb.toString();
            }

            return "";

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onResponse(result);

    }

    public interface ResponseCallback {
        void onResponse(String response);
    }
}
