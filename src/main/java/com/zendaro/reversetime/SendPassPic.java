/*
 * Uploads an encoded byte payload and two string ids to a server on a background thread, then
 * reports back to the owning add-item screen. doInBackground packs the three values into a JSON
 * array and posts it as a form body to a URL built once when the class loads. A reply integer
 * above zero counts as success. onPostExecute then either completes the save or shows an error and
 * closes the screen.
 */
package com.zendaro.reversetime;

import android.os.AsyncTask;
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

public class SendPassPic extends AsyncTask<Object, Object, Boolean> {
	static final String BaseUrl = MainActivity.IP;
	static final String appName = MainActivity.ServerName; 
	/**
	 * Shared by every instance; stays null if the joined address is malformed.
	 */
	static URL url = null;
	static
	{
		try {
			url = new URL (BaseUrl+appName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	AddItemActivity PAddItemActivity = null;
	
	public SendPassPic(AddItemActivity pa) {
		PAddItemActivity = pa;
	}	
	
	@Override
	protected void onPostExecute(Boolean result){
		// Runs on the UI thread; false covers both thrown errors and a non-positive reply.
		if (result) {
			PAddItemActivity.CompleteSaveItemPic();
		}else{
			Toast.makeText(PAddItemActivity, "联网失败,上传数据失败!",Toast.LENGTH_LONG).show();
			PAddItemActivity.CompletNetSave();
			PAddItemActivity.finish();	//数据保存失败，关闭界面
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// Parameters must arrive in this order: encoded bytes, pass id string, uid string.
		byte[] encodepasspicup = (byte[]) params[0];
		String strEncodePassUp = null;
		try {
			strEncodePassUp = new String(encodepasspicup, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}	
		String strPassId = (String) params[1];
		String strUid = (String) params[2];
		String charset = "UTF-8";
		String strAction = "item_new";
		
		ArrayList<String> ValueList = new ArrayList<String>();		//作为 gson 的子容器
		ValueList.add(strEncodePassUp);
		ValueList.add(strPassId);
		ValueList.add(strUid);
		
		/* json序列化 */
		Gson gson = new Gson();
		// Produces a three-element JSON array in list order, such as [payload, passId, uid].
		String gsEncodeValue = gson.toJson(ValueList);
		
		String urlParameters = null;		//表单参数
		try {
			// URL-encoding keeps any & or = in the JSON from splitting the form fields.
			urlParameters  = String.format("actionmethod=%s&JSON:=%s",   
					URLEncoder.encode(strAction, charset),   
					URLEncoder.encode(gsEncodeValue, charset)); 
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		HttpURLConnection connection = null;
		Boolean succeeded = true;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Cache-Control", "no-cache");
			
			connection.setDoInput(true);
			BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
			IOUtils.write(urlParameters, bos, charset);
			bos.flush();
			bos.close();
			
			String strReply = IOUtils.toString(connection.getInputStream(), "utf-8");
			// The reply must parse as a JSON integer; a parse or I/O failure reaches the catch and
			// yields false.
			if (gson.fromJson(strReply, Integer.class) > 0) {					
				succeeded = true;
			}else
				succeeded = false;	
		} catch (Exception e) {		
			e.printStackTrace();
			succeeded = false;
		}finally{
			if (connection != null) 
				connection.disconnect();
		}
		return succeeded;
		
	}
}
