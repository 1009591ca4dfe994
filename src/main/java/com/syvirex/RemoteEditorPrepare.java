/*
 * Shows a screen where the user enters a "host:port" address by typing it or by scanning a QR
 * code, checks that the address parses, and starts a RemoteThread to download a vault from that
 * address. The thread calls the public callbacks from its own thread, and each callback posts its
 * work to the UI thread through runOnUiThread. Connect must run before any callback, because it
 * creates the progress dialog that every callback updates or closes. When a vault arrives intact,
 * the screen moves on to SelectSaveView for the downloaded local file.
 */
package com.syvirex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.InetSocketAddress;

public class RemoteEditorPrepare extends FragmentBase implements View.OnClickListener
{
	/**
	 * Created anew by each Connect and read by every callback, so a callback arriving before any
	 * Connect would find it null.
	 */
	private ProgressDialog _pd;
	
	@Override
	public int GetViewResource()
	{
		return R.layout.rem_prep;
	}

	@Override
	public void Load()
	{
		GetView(R.id.btnQR).setOnClickListener(this);
		GetView(R.id.btnRemIP).setOnClickListener(this);
	}

	@Override
	public void OnBack()
	{
		Activity.ChangeFragment(new SelectSaveView());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnRemIP:
				Connect(((EditText)super.GetView(R.id.remIP)).getText().toString());
				break;			
			case R.id.btnQR:
				try
				{				
					// Request code 4885 links this launch to HandleActivityResult below.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			        Activity.startActivityForResult(intent, 4885);									
				}
				catch (Exception ex)
				{
					// Reached when starting the scan throws, for example when no installed app
					// handles the SCAN action; the store page for a scanner app is opened instead.
					Uri store = Uri.parse("market://details?id=com.google.zxing.client.android");
					Activity.startActivity(new Intent(Intent.ACTION_VIEW, store));
				}
				break;
		}
	}
	
	@Override
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns true for request 4885 even when the scan was cancelled, so the result is
		// consumed without connecting; any other code returns false.
		if (requestCode == 4885)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Connect(data.getStringExtra("SCAN_RESULT"));
			}		
			return true;
		}
		else
			return false;
	}
	
	private void Connect(String address)
	{
		try
		{
			new InetSocketAddress(address.split(":")[0],Integer.parseInt(address.split(":")[1]));
		}
		catch (Exception ex)
		{
			super.MakeShortToast("Invalid IP: \""+address+"\"");
			return;
		}
		_pd = new ProgressDialog(Activity);
		_pd.setTitle("Connecting...");
		_pd.setMessage("Please wait.");
		// Not cancelable, so it closes only through Disconnected, GotVault, ConnectionError or
		// Timeout.
		_pd.setCancelable(false);
		_pd.show();
		// Kept on the activity rather than in this fragment; Disconnected and ConnectionError set
		// it back to null.
		Activity.RemoteThread = new RemoteThread(address,this);
		Activity.RemoteThread.start();		
	}

	public void Disconnected()
	{
		Activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	_pd.cancel();
	        	// Any exception from stopping the thread is ignored, and the reference is cleared
	        	// in every case.
	        	try
	        	{
	        		Activity.RemoteThread.stop();
	        	}
	        	catch (Exception ex)
	        	{
	        	}
	        	Activity.RemoteThread = null;
	        	Toast.makeText(Activity, "Disconnected!", Toast.LENGTH_SHORT).show();
	        } 
		});
	}
	
	public void Connected()
	{
		Activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	_pd.setMessage("Connected, waiting for vault...");
	        } 
		});
	}
	
	public void VaultStreamInfo(final float perc)
	{
		Activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	// perc is the fraction of chunks received; 0.375 becomes (int)37.5 = 37, shown as
	        	// "37%".
	        	_pd.setMessage("Connected, waiting for vault... "+String.valueOf((int)(perc*100))+"%");
	        } 
		});		
	}
	
	public void GotVault(final boolean ok)
	{
		Activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	_pd.cancel();
	        	if (ok)
	        	{
	        		// Detaches this fragment from the thread, so later events such as Disconnected
	        		// no longer reach it once it is replaced; the thread itself keeps its
	        		// connection.
	        		Activity.RemoteThread.ClearPrepare();
	        		// Opens the private file "remote" that RemoteThread wrote during the download.
	        		Activity.ChangeFragment(new SelectSaveView(Activity.getFileStreamPath("remote").getAbsolutePath()));
	        	}
	        	else
	        	{
	        		Utils.MessageBox("Received a corrupted file!");
	        	}
	        } 
		});	
	}

	public void ConnectionError(final String msg)
	{
		Activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	_pd.cancel();
	        	Activity.RemoteThread = null;
	        	Utils.MessageBox("Error while streaming vault: "+msg);
	        } 
		});
	}

	public void Timeout()
	{
		Activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
				// Leaves Activity.RemoteThread set; the thread calls Disconnected after its loop
				// ends, and that call clears it.
				_pd.dismiss();
	        	Toast.makeText(Activity, "Connection timed out!", Toast.LENGTH_SHORT).show();
	        } 
		});
	}
}
