/*
 * Fetches a key string from the server in the background and hands it to MainActivity.
 * doInBackground posts the getkey action with a JSON array of uid, Base64 password and params[2].
 * It returns the reply decoded as a JSON string, or null on any exception. onPostExecute, on the
 * UI thread, shows a failure toast for null or FAIL and otherwise passes the string to
 * RecoverDbWithKey.
 */
package com.zendaro.reversetime.remote;

import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendaro.reversetime.MainActivity;

import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class GetBackupKey extends AsyncTask<String, Object, String> {

    static final String BaseUrl = MainActivity.IP;

    static final String appName = MainActivity.ServerName;

    /**
     * Shared by every instance and set once at class load; a malformed base leaves it null, which
     * surfaces as a null result and the failure toast.
     */
    static URL url = null;

    static {
        try {
            url = new URL(BaseUrl + appName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    MainActivity pMainActivity = null;

    public GetBackupKey(MainActivity pM) {
        pMainActivity = pM;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any reply other than FAIL counts as a key, so a reply of abc goes to RecoverDbWithKey
        // unchanged.
        if (result == null || result.equals("FAIL")) {
            Toast.makeText(MainActivity.ctx, "获取恢复数据解密失败!",
                    Toast.LENGTH_LONG).show();
        } else {

            pMainActivity.RecoverDbWithKey(result);

        }

    }

    @Override
    protected String doInBackground(String... params) {
        String charset = "UTF-8";
        String strAction = "getkey";
        String strUid = params[0];
        String strPass = null;
        try {
            strPass = Base64.encodeToString(params[1].getBytes("utf-8"),
                    Base64.DEFAULT);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String strDid = params[2];
        ArrayList<String> ValueList = new ArrayList<String>();
        ValueList.add(strUid);
        ValueList.add(strPass);
        ValueList.add(strDid);
        Gson gson = new Gson();
        String gsEncodeValue = gson.toJson(ValueList);
        String urlParameters = null;

        try {
            String p1 = URLEncoder.encode(strAction, charset);
            String p2 = URLEncoder.encode(gsEncodeValue, charset);
            urlParameters = String.format("actionmethod=%s&JSON:=%s", p1, p2);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {

            // Create connection
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            // Output must be enabled and the method set before getOutputStream, which opens the
            // connection and fixes these settings.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setDoInput(true);

            BufferedOutputStream bos = new BufferedOutputStream(
                    connection.getOutputStream());

            IOUtils.write(urlParameters, bos, charset);
            bos.flush();
            bos.close();

            // An HTTP error status makes getInputStream throw, and the catch returns null, which
            // onPostExecute treats as failure.
            String strReply = IOUtils.toString(connection.getInputStream());

            return gson.fromJson(strReply, String.class);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

}
