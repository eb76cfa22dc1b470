/*
 * Posts an asknewvalidate request to the server in the background and reports the outcome with a
 * toast. doInBackground posts the asknewvalidate action with a JSON array of the uid and the
 * Base64 form of the password. It returns true only when the reply decodes to SUCCESS.
 * onPostExecute then runs on the UI thread and shows the success or failure toast.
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

public class AskNewValidate extends
        AsyncTask<String, Object, Boolean> {

    static final String BaseUrl = MainActivity.IP;

    static final String appName = MainActivity.ServerName;

    /**
     * Built once at class load from MainActivity.IP followed by ServerName; if that text is not a
     * valid URL it stays null, and the request below then fails into the catch, returning false.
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

    public AskNewValidate(MainActivity pM) {
        pMainActivity = pM;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(MainActivity.ctx, "校验码已生成，有效30分钟!",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.ctx, "获取校验码失败!请确认备份文件正确！",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected Boolean doInBackground(String... params) {
        String charset = "UTF-8";
        String strAction = "asknewvalidate";
        String strUid = params[0];
        String strPass = null;
        try {
            // Base64.DEFAULT appends a newline, so a password of pass becomes cGFzcw== plus a
            // newline inside the JSON array.
            strPass = Base64.encodeToString(params[1].getBytes("utf-8"),
                    Base64.DEFAULT);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        ArrayList<String> ValueList = new ArrayList<String>();
        ValueList.add(strUid);
        ValueList.add(strPass);

        Gson gson = new Gson();
        String gsEncodeValue = gson.toJson(ValueList);
        String urlParameters = null;
        try {
            String p1 = URLEncoder.encode(strAction, charset);
            String p2 = URLEncoder.encode(gsEncodeValue, charset);
            // For uid u1 the body starts actionmethod=asknewvalidate&JSON:=%5B%22u1%22%2C, since
            // brackets, quotes and commas are percent-encoded.
            urlParameters = String.format("actionmethod=%s&JSON:=%s", p1, p2);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {

            // Create connection
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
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
            // Closing ends the body; getInputStream then sends the request and throws for an HTTP
            // error status, which the catch turns into false.
            bos.close();

            String strReply = IOUtils.toString(connection.getInputStream());

            String resultstr = gson.fromJson(strReply, String.class);
            if (resultstr.equals("SUCCESS")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

}
