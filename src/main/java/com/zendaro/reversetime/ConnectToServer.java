/*
 * Posts a registration request to the server in the background and hands the reply to
 * MainActivity. doInBackground Base64-encodes params[0], pairs it with params[1] in a two-element
 * JSON array, and sends it as a form POST to the URL built once from MainActivity.IP and
 * ServerName. The reply is read as a JSON string, and any exception yields null. onPostExecute
 * passes a non-null result to CreateOnce; otherwise it shows a toast and finishes the activity.
 */
package com.zendaro.reversetime;

import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class ConnectToServer extends AsyncTask<String, Object, String> {

	/**
	 * Shared by all instances; if the joined address is malformed, url stays null and every
	 * request fails inside the try below, returning null.
	 */
	static final String BaseUrl = MainActivity.IP;
	static final String appName = MainActivity.ServerName;
	static URL url = null;
	MainActivity pMainActivity = null;
	static {

		try {
			url = new URL(BaseUrl + appName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public ConnectToServer(MainActivity pM) {
		pMainActivity = pM;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			pMainActivity.CreateOnce(result);
		} else {
			Toast.makeText(MainActivity.ctx, "联网失败,请联网后重新运行!",
					Toast.LENGTH_LONG).show();
			pMainActivity.finish();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String charset = "UTF-8";
		String strAction = "user_regist";
		String gsEncodeValue = null;

		String strPass = null;
		try {
			// Base64.DEFAULT adds line breaks, which URL-encoding later turns into %0A.
			strPass = Base64.encodeToString(params[0].getBytes("utf-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		String strDeviceId = params[1];
		

		ArrayList<String> ValueList = new ArrayList<String>();
		ValueList.add(strPass);
		ValueList.add(strDeviceId);
		Gson gson = new Gson();

		// The result looks like ["<base64 text>","<device id>"].
		gsEncodeValue = gson.toJson(ValueList);

		String urlParameters = null;
		try {
			// Both values are URL-encoded; the second key is sent literally as "JSON:".
			urlParameters = String.format("actionmethod=%s&JSON:=%s",
					URLEncoder.encode(strAction, charset),
					URLEncoder.encode(gsEncodeValue, charset));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpURLConnection connection = null;
		try {
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(true);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Cache-Control", "no-cache");

				connection.setDoInput(true);

				BufferedOutputStream bos = new BufferedOutputStream(connection
						.getOutputStream());

				// The body is written as UTF-8, and the stream is closed before the response is
				// read.
				IOUtils.write(urlParameters, bos, charset);

				bos.flush();
				bos.close();
			

				
				// IOUtils.toString without a charset decodes with the platform default.
				String strReply = IOUtils.toString(connection.getInputStream());

				// A quoted JSON string reply such as "\"ok\"" yields ok; a reply Gson cannot read
				// as a String throws and ends in null.
				return gson.fromJson(strReply, String.class);

			} catch (Exception e) {
				e.printStackTrace();

				// null sends onPostExecute down its failure path.
				return null;
			}
		} finally {

			// The finally block runs after the return value is computed, so the connection is
			// released on success and failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}

	}
}
