/*
 * Hosts the app's screens as FragmentBase objects, swapping the whole content view for each one.
 * Lifecycle, back and activity-result events go to the Chartboost SDK and to the current screen.
 * onCreate sets up static state in a fixed order: the Act reference, settings, the SDK, an update
 * check, Crypto and ItemDB, all before the first screen is loaded. When started with ACTION_SEND,
 * the activity turns on editor mode with the vault path from the intent extras and sets a
 * cancelled result in advance.
 */
package com.syvirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

public class MainActivity extends Activity
{

	private FragmentBase _fragment;
	public RemoteThread RemoteThread;
	/**
	 * Static handle to the most recently created activity; UpdateFound and its button listeners
	 * use it as their context.
	 */
	public static MainActivity Act;
	/**
	 * Set when the activity is launched through ACTION_SEND; nothing here resets it.
	 */
	public static boolean EditorMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Act = this;
		AppSettings.Load(this);
		// The SDK is started with two strings decoded from Base64 at runtime.
		Chartboost.startWithAppId(this, new String(Base64.decode("NTZlZTVmM2I0MzE1MGYxYmYxNTk0NmUx", 0)), new String(Base64.decode("YjY2NjBkZWY3ZWU5MjJkNWIyMTRkN2I3MThmOTBkMjk1NTE4MWFhYQ==", 0)));
		Chartboost.setLoggingLevel(CBLogging.Level.NONE);
		Chartboost.setDelegate(CBDelegate.GetSingelton());
		Chartboost.onCreate(this);
		Update.CheckForUpdate();
		Crypto.Init();
		ItemDB.Load(this);
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction()))
		{
			// getExtras returns null when the intent carries no extras, and this line would then
			// throw.
			String path = intent.getExtras().getString("vaultPath");
			MainActivity.EditorMode = true;
			// The result stays cancelled unless a screen later sets another one.
			super.setResult(Activity.RESULT_CANCELED);
			ChangeFragment(new SelectSaveView(path));
		}
		else
			ChangeFragment(new SelectSaveView());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Chartboost.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Chartboost.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Chartboost.onResume(this);
	}

	/**
	 * Activity is assigned before Load so the screen can use it while loading. If Load fails, a
	 * toast is shown but the screen still becomes the current one.
	 */
	public void ChangeFragment(FragmentBase fragment)
	{
		fragment.Activity = this;
		super.setContentView(fragment.GetViewResource());
		try
		{
			fragment.Load();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fragment.MakeShortToast("An error ocurred: " + e.getMessage());
		}
		_fragment = fragment;
	}

	@Override
	public void onBackPressed()
	{
		// The SDK sees the back press first; the current screen handles it only when the SDK did
		// not.
		if(!Chartboost.onBackPressed())
			_fragment.OnBack();
	}

	/**
	 * Shows a yes/no prompt with the installed versionName and Update's online versions. Yes opens
	 * Update.DownloadURL, or a built-in Base64-encoded address when that field is null or empty.
	 * Any failure is only logged.
	 */
	public void UpdateFound()
	{
		try
		{
			String ver = Act.getPackageManager().getPackageInfo(Act.getPackageName(), 0).versionName;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Update found!");
			builder.setMessage("A newer version of the editor is available! The current version is " + ver + ", the new version is " + Update.OnlineVersion + " (for Fallout Shelter v" + Update.OnlineGameVersion + "). Do you want to download it?");

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(Update.DownloadURL == null || Update.DownloadURL.length() == 0)
						Act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("aHR0cDovL3JvYm90OTcwNi5naXRodWIuaW8vRlNTRS9Eb3dubG9hZC9GU1NFLmFwaw==", 0)))));
					else
						Act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Update.DownloadURL))));
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that arrive before any screen is set are dropped.
		if (_fragment != null)
			_fragment.HandleActivityResult(requestCode, resultCode, data);
	}
}
