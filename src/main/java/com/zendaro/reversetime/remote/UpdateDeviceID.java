/*
 * Asks the server to accept a new device id and, when it does, moves MainActivity on to restoring.
 * doInBackground posts the updatedeviceid action with a JSON array of uid, Base64 password,
 * params[2] and params[3]. It returns the reply decoded as a JSON string, or null if anything
 * throws. onPostExecute treats null or FAIL as refusal. Any other reply shows the success toast
 * and then calls SetRegisterMM before UpdateRestorFromBack.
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

public class UpdateDeviceID extends AsyncTask<String, Object, String> {

    static final String BaseUrl = MainActivity.IP;

    static final String appName = MainActivity.ServerName;

    /**
     * Computed once at class load; every instance posts to the same address.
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

    public UpdateDeviceID(MainActivity pM) {
        pMainActivity = pM;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null || result.equals("FAIL")) {
            Toast.makeText(MainActivity.ctx, "更新手机ID被拒绝,请检查校验码,并确认是原绑定的手机运行!",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.ctx, "更新成功，准备恢复!",
                    Toast.LENGTH_LONG).show();

            // SetRegisterMM runs before UpdateRestorFromBack, both on the UI thread and only after
            // a reply other than null or FAIL.
            pMainActivity.SetRegisterMM();
            pMainActivity.UpdateRestorFromBack();

        }

    }

    @Override
    protected String doInBackground(String... params) {
        String charset = "UTF-8";
        String strAction = "updatedeviceid";
        String strUid = params[0];
        String strPass = null;
        try {
            strPass = Base64.encodeToString(params[1].getBytes("utf-8"),
                    Base64.DEFAULT);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String strCode = params[2];
        String strDid = params[3];
        ArrayList<String> ValueList = new ArrayList<String>();
        ValueList.add(strUid);
        ValueList.add(strPass);
        ValueList.add(strCode);
        ValueList.add(strDid);
        Gson gson = new Gson();
        String gsEncodeValue = gson.toJson(ValueList);
        String urlParameters = null;
        try {
            String p1 = URLEncoder.encode(strAction, charset);
            String p2 = URLEncoder.encode(gsEncodeValue, charset);
            // For uid u1, password pass and values c and d, the JSON: field carries
            // ["u1","cGFzcw==\n","c","d"] before percent-encoding.
            urlParameters = String.format("actionmethod=%s&JSON:=%s", p1, p2);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {

            // Create connection
            connection = (HttpURLConnection) url.openConnection();
            // These settings must all be made before getOutputStream, because connecting fixes
            // them.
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
            bos.close();

            // getInputStream sends the request and throws on an HTTP error status, which ends in a
            // null result and the refusal toast.
            String strReply = IOUtils.toString(connection.getInputStream());
            String resultstr = gson.fromJson(strReply, String.class);
            return resultstr;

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
