package com.syvirex;

import android.os.AsyncTask;

import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Encrypts the vault's JSON text and writes it to the given path off the UI thread; Done gets
 * false on any failure.
 */
public class SaveTask extends AsyncTask<String, Void, Boolean>
{
	public interface OnDone
	{
		void Done(Boolean success);
	}
	
	private JSONObject _vault;
	private OnDone _done;
	
	public SaveTask(JSONObject vault, OnDone done)
	{
		_vault = vault;
		_done = done;
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		try
		{
			String data = Crypto.Encrypt(_vault.toString());
			FileOutputStream out = new FileOutputStream(params[0]);
			out.write(data.getBytes("UTF8"));
			out.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		_done.Done(result);
	}
}
