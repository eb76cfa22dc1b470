/*
 * Downloads the whole autocomplete list in the background and replaces the local autocomplete
 * table with it. doInBackground posts action acquire_autocomlist, maps each object in the JSON
 * array reply onto AutoCompleteItem, clears the table and adds every entry. It returns the entry
 * count, or -1 on any failure. onPostExecute reloads through AcquireAutoList when the count is
 * zero or more, and otherwise shows a toast asking the user to check the network.
 */
package com.zendaro.reversetime;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class GetAllAutoComplet extends AsyncTask<String, Object, Integer>
{
	static final String BaseUrl = MainActivity.IP;
	static final String appName = MainActivity.ServerName;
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
	
	/**
	 * Gson fills these private fields by name from each JSON object, so the field names must match
	 * the server's keys. toString leaves out itempath.
	 */
	class AutoCompleteItem	{
		private AutoCompleteItem(String name,String source,String path) {
			itemname = name;
			itemurl = source;
			itempath=path;
		}
		private String itemname;
		private String itemurl;
		private String itempath;
		
		@Override
		public String toString() {
			return String.format("(itemname=%s, itemurl=%s)", itemname, itemurl);
		}
	}
	
	public GetAllAutoComplet(MainActivity pm)
	{
		pMainActivity = pm;
	}
	@Override
	protected void onPostExecute(Integer result)
	{
		// A count of zero counts as success, so an empty server list leaves the table cleared and
		// still triggers a reload.
		if (result>=0)
		{
			pMainActivity.AcquireAutoList();
	    } else {
	    	Toast.makeText(MainActivity.ctx, "资料更新失败,请检查网络!", Toast.LENGTH_LONG).show();
	    }
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		HttpURLConnection connection = null;

		String charset = "UTF-8";
		String strAction = "acquire_autocomlist";

        String urlParameters = null;
        try {
			urlParameters = String.format("actionmethod=%s",
				    URLEncoder.encode(strAction, charset));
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
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Cache-Control", "no-cache");

            connection.setDoInput(true);
            
            BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
            IOUtils.write(urlParameters, bos, charset);
            bos.flush();
            
            bos.close(); // No more content!
            strReply = IOUtils.toString(connection.getInputStream(), "utf-8");
            JsonParser parser = new JsonParser();
            Gson gson=new Gson();

            // A reply that is not a JSON array throws here, before the local table is touched, so
            // the existing entries are kept.
            JsonArray array = parser.parse(strReply).getAsJsonArray();
            int lengthofJson = array.size();
            AutoCompleteItem[] items = gson.fromJson(array, AutoCompleteItem[].class);
            // The table is cleared only after parsing succeeds. An exception while adding rows
            // returns -1 and leaves only the rows added so far.
            pMainActivity.DeleteAllAutoDB();
            for (int i = 0; i < lengthofJson; i++)
            {
            	AutoCompleteItem item=items[i];
            	pMainActivity.AddAutoDB(item.itemname, item.itemurl,item.itempath);
            }
			return lengthofJson;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return -1;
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
