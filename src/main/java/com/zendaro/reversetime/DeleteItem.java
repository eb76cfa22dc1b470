/*
 * Asks the server, in the background, to delete an item and removes it locally once the server
 * confirms. doInBackground posts a form body with action item_delete and a JSON array holding the
 * uid, the Base64 of the UTF-8 password and the pass id. onPostExecute calls DeleteItemInLocal
 * only when the result is non-null.
 */
package com.zendaro.reversetime;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class DeleteItem extends AsyncTask<String, Object, String>
{
	static final String BaseUrl = MainActivity.IP;
	static final String appName = MainActivity.ServerName;
	/**
	 * Built once for the class. If the address is malformed, url stays null and every request
	 * fails inside the try, which returns null.
	 */
	static URL url = null;
	MainActivity pMainActivity = null;

	static {
		try
		{
			url = new URL(BaseUrl + appName);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}
	public DeleteItem(MainActivity pm)
	{
		pMainActivity = pm;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		if (result != null)
		{
			pMainActivity.DeleteItemInLocal();
	    }
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		// params must hold at least three entries, in the order uid, password, pass id.
		String strUid = params[0];
    	String strPass = null;
		try {
			strPass = Base64.encodeToString(params[1].getBytes("utf-8"),
					Base64.DEFAULT);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String strPassId = params[2];
		
		HttpURLConnection connection = null;

		String charset = "UTF-8";
		String strAction = "item_delete";
		ArrayList<String> ValueList = new ArrayList<String>();
		ValueList.add(strUid);
		ValueList.add(strPass);
		ValueList.add(strPassId);
		
		Gson gson=new Gson();
		
		String gsEncodeValue = gson.toJson(ValueList);
        String urlParameters = null;
		try {
			urlParameters = String.format("actionmethod=%s&JSON:=%s",
			    URLEncoder.encode(strAction, charset),
			    URLEncoder.encode(gsEncodeValue, charset)

			    );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String strReply=null;
		try
		{
			connection = (HttpURLConnection) url.openConnection();

            connection.setUseCaches(false);
            connection.setDoOutput(true);
             
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Cache-Control", "no-cache");
        
            connection.setDoInput(true);
            
            BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
            IOUtils.write(urlParameters, bos, charset);
            bos.flush();
            
            bos.close(); // No more content!
            strReply = IOUtils.toString(connection.getInputStream(), "utf-8");
			if (strReply == null) {
				return null;
			}
			// The server confirms when the reply, read by Gson as a String, equals "true"; the
			// pass id is then returned as the non-null result. Any other reply, an empty body or
			// any exception gives null, and nothing is deleted locally.
			Boolean ResultData = gson.fromJson(strReply, String.class).equals(
					Boolean.TRUE.toString());
			if (ResultData) {
				return strPassId;
			} else {
				return null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}

	}
}
