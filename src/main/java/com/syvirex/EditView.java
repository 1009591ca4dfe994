/*
 * Hosts the vault editor, holding the vault JSON, swapping inner edit screens into one container,
 * and handling saving and leaving. Load fills the header and opens EditMainView. ChangeEditView
 * wires each EditViewBase to the activity, the shared vault and this host before loading it.
 * OnBack either steps back through CanGoBack or, on the main screen, asks about unsaved changes.
 * Save runs a SaveTask whose Done callback then either streams the vault back through
 * Activity.RemoteThread or exits when the prompt asked for it. The streaming callbacks post their
 * work to the activity's UI thread.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class EditView extends FragmentBase implements SaveTask.OnDone
{
	/**
	 * Static, so GetVault gives any class the vault of the most recently constructed editor, and
	 * each new EditView replaces it.
	 */
	private static JSONObject _vaultJson;
	private FrameLayout _container;
	private View _activeView;
	private EditViewBase _currentEdit;
	private LayoutInflater _inflater;
	private TextView _infoText;
	private SaveTask _saveTask;
	/**
	 * Set by EditViewBase.OnModify and cleared only by a successful save; OnBack reads it to
	 * decide whether to prompt.
	 */
	public boolean VaultModified = false;
	public boolean VaultVersionMismatchWarned = false;
	private String _file;
	/**
	 * Set by the Save button of the exit prompt so that Done leaves the editor after the save.
	 */
	private boolean _exit;
	/**
	 * One field serves both the save dialog and the streaming dialog that Done opens in its place,
	 * so the streaming callbacks dismiss whichever one is current.
	 */
	private ProgressDialog _progress;
	
	public int GetViewResource()
	{
		return R.layout.base_edit_view;
	}
	
	public EditView(JSONObject json, String file)
	{
		_vaultJson = json;
		_file = file;
	}
	
	public static JSONObject GetVault()
	{
		return _vaultJson;
	}
	
	/**
	 * Activity must be set first, because the inflater and both widgets are looked up through it.
	 */
	public void Load()
	{
		_inflater = (LayoutInflater) Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_infoText = (TextView) GetView(R.id.lblEditText);
		_container = (FrameLayout) GetView(R.id.innerView); 
		
		_infoText.setText("RETEK");
		
		UpdateVaultInfoLabel();
		ChangeEditView(new EditMainView());
	}
	
	/**
	 * Reads vault.VaultName; if either key is missing, the JSONException path shows UNKNOWN
	 * instead.
	 */
	public void UpdateVaultInfoLabel()
	{
		try
		{
			String vn = _vaultJson.getJSONObject("vault").getString("VaultName");
			_infoText.setText("Edit vault #" + vn);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			_infoText.setText("Edit your vault: UNKNOWN");
		}
	}
	
	public void ChangeEditView(EditViewBase innerView)
	{
		innerView.Activity = Activity;
		innerView.Vault = _vaultJson;
		innerView.EditView = this;
		// Inflated with attachToRoot false, so the view gets the container's layout params but is
		// added explicitly below, replacing the screen shown before.
		_activeView = _inflater.inflate(innerView.GetViewResource(), _container, false);
		try
		{
			_container.removeAllViews();
			_container.addView(_activeView, 0);
			
			// Load runs after the view is attached because it finds its widgets through the
			// activity. If it throws, the error is shown and the half-loaded screen still
			// becomes current.
			innerView.Load();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MakeShortToast("An error ocurred: " + e.getMessage());
		}
		_currentEdit = innerView;
	}
	
	public void OnBack()
	{
		// Only the main screen can leave the editor; any other screen asks CanGoBack for the
		// screen to return to.
		if (_currentEdit != null && _currentEdit instanceof EditMainView)
		{
			if (VaultModified)
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which)
				    {
				        switch (which)
				        {
				        case DialogInterface.BUTTON_POSITIVE:
				        {
				            // Exit runs here only when ShowIntersistial returns false; a true
				            // result leaves the editor open.
				            if (!CBDelegate.ShowIntersistial(true))
				            {
				            	Exit();
				            }
				            break;
				        }
				        case DialogInterface.BUTTON_NEGATIVE:
				        {
				        	CBDelegate.ShowIntersistial(true);
				        	dialog.dismiss();
				        	break;	
				        }
				        case DialogInterface.BUTTON_NEUTRAL:
					    {
						    // The flag is set before Save so the Done callback of this save knows
						    // to exit afterwards.
						    _exit = true;
				           	CBDelegate.ShowIntersistial(true);
				           	Save();
				           	break;	
					    }
				       }
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity);
				builder.setTitle("Are you sure?").setMessage("There are some unsaved changes, are you sure want to exit?");
				builder.setPositiveButton("Yes", dialogClickListener);
				builder.setNegativeButton("No", dialogClickListener);
				builder.setNeutralButton("Save", dialogClickListener);
				builder.show();
			}
			else
			{
				if (!CBDelegate.ShowIntersistial(true))
				{
					Exit();
				}
			}
		}
		else
		{
			try
			{
				// A null result keeps the current screen.
				EditViewBase backView = _currentEdit.CanGoBack();
				if (backView != null)
				{
					ChangeEditView(backView);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				super.MakeShortToast("An error ocurred: " + e.getMessage());
			}
		}
	}
	
	public void Save()
	{
		_saveTask = new SaveTask(_vaultJson, this);
		_progress = new ProgressDialog(Activity);
		_progress.setTitle("Saving...");
		_progress.setMessage("Please wait.");
		_progress.setCancelable(false);
		_progress.setIndeterminate(true);
		_progress.show();
		_saveTask.execute(_file);
	}

	@Override
	public void Done(Boolean success)
	{
		_progress.dismiss();
		if (!success)
		{
			Toast.makeText(Activity, "Failed to save toast!", Toast.LENGTH_LONG).show();
			// A failed save from the exit prompt keeps the editor open.
			_exit = false;
		}
		// Cleared only when the save succeeded, so a failed save still triggers the exit prompt.
		else
			VaultModified = false;	
		
		// In a remote session _exit is not checked here; StreamDone later switches to the save
		// list instead.
		if (Activity.RemoteThread != null)
		{
			_progress = new ProgressDialog(Activity);
			_progress.setTitle("Streaming back");
			_progress.setMessage("Please wait");
			_progress.setCancelable(false);
			_progress.setIndeterminate(true);
			_progress.show();
			Activity.RemoteThread.StreamBack(this);
		}
		else if (_exit)
		{
			Exit();
		}
	}
	
	public void StreamProgress(final float prog)
	{
		Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// prog is scaled and truncated, so 0.456 becomes (int)45.6 = 45 and shows as
				// Please wait: 45%.
				_progress.setMessage("Please wait: " + String.valueOf((int)(prog * 100)) + "%");
			}
		});
	}
	
	public void StreamDone()
	{
		Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				_progress.dismiss();
				// The session is over, so later saves write their file again.
				Activity.RemoteThread = null;
				Activity.ChangeFragment(new SelectSaveView());
				Utils.MessageBox("Remote editing done!");
			}
		});
	}
	
	public void Timeout()
	{
		Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				_progress.dismiss();
				Toast.makeText(Activity, "Connection timed out!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void ConnectionError(final String err)
	{
		Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				_progress.dismiss();
				Utils.MessageBox("Error while streaming vault: " + err);
			}
		});
	}
	
	/**
	 * In editor mode the activity finishes with RESULT_CANCELED; otherwise the app returns to the
	 * save selection screen.
	 */
	public static void Exit()
	{
		if (MainActivity.EditorMode)
		{
			MainActivity.Act.setResult(android.app.Activity.RESULT_CANCELED);
			MainActivity.Act.finish();
		}
		else
		{
			MainActivity.Act.ChangeFragment(new SelectSaveView());
		}
	}
}
