/*
 * Shows a start screen that lists up to three vault save files in an app's external files folder
 * and lets the user open one, pick any other file, back up or restore vaults, or move to other
 * screens. Opening a save runs LoadTask off the UI thread: it rotates safety copies, reads and
 * decrypts the file and parses it as JSON, and LoadingFinished then passes the object and its path
 * to EditView. BackupTask copies each checked vault into a VaultBackup folder on external storage.
 * Load must fill _paths and the buttons before any vault, backup or restore click, and LoadTask
 * and BackupTask share the _progress dialog.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class SelectSaveView extends FragmentBase implements View.OnClickListener, RestoreDialog.IRestoreDone {

	/**
	 * Base64 text that onClick decodes into a web address and opens with ACTION_VIEW; the second
	 * string is used the same way.
	 */
	private static String firstLinkUrl = "aHR0cDovL3d3dy5zZTdlbnNpbnMuY29tL2ZvcnVtcy90aHJlYWRzL3dpcC1mYWxsb3V0LXNoZWx0ZXItc2F2ZS1lZGl0b3ItYXBwLWZvci1hbmRyb2lkLW5vLWZpbGUtY29weWluZy1lbmNyeXB0aW5nLWRlY3J5cHRpbmcuMTM4MDE5NS8=";
	private static String secondLinkUrl = "aHR0cDovL2JpdC5seS9mc3Nlc2l0ZQ==";
	
	/**
	 * Request code for the file picker; HandleActivityResult matches it to recognise that picker's
	 * answer.
	 */
	private static int PICKFILE_RESULT_CODE = 231;
	
	/**
	 * When non-empty, Load opens only this file and failures close the activity instead of showing
	 * the vault list.
	 */
	private String _customPath;
	
	private Button _v1;
	private Button _v2;
	private Button _v3;
	private Button _backup;
	private Button _restore;
	/**
	 * Index x of these boxes maps to _paths[x], so the box order must match the order of _paths.
	 */
	private CheckBox[] _backupBoxes;
	
	private String[] _paths;
	/**
	 * Remembered because LoadTask returns only the parsed JSON, and EditView also needs the file's
	 * path.
	 */
	private String _activePath;
	
	/**
	 * One dialog shared by loading and backing up; SetProgressMessage updates it from the
	 * background threads.
	 */
	private ProgressDialog _progress;
	private LoadTask _loadTask;
	private BackupTask _backupTask;
	private RestoreDialog _restoreDialog;

	@Override
	public int GetViewResource() {
		return R.layout.select_save;
	}
	
	public SelectSaveView() {
		
	}
	
	public SelectSaveView(String path) {
		_customPath = path;
	}
	
	/**
	 * Builds <external storage>/Android/data/<package>/files without checking that any part of it
	 * exists.
	 */
	public static File GetSaveFolder() {
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android");
		path = new File(path, "data");
		path = new File(path, "com.bethsoft.falloutshelter");
		path = new File(path, "files");
		
		return path;
	}
	
	@Override
	public void Load() {
		// View Link
		TextView link = (TextView)GetView(R.id.lnk);
		link.setOnClickListener(this);
		link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		TextView link2 = (TextView)GetView(R.id.lnk2);
		link2.setOnClickListener(this);
		link2.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// Custom file path given: load it directly
		if (_customPath != null && _customPath.length() > 0) {
			File f = new File(_customPath);
			if (f.exists()) {
				LoadSave(_customPath);
			}
			else {
				CreateExitMessageBox("File not found! \"" + _customPath + "\"", -1);
			}
			return;
		}
		
		try {
			String ver = Activity.getPackageManager().getPackageInfo(Activity.getPackageName(), 0).versionName;
			
			// A stored version that differs from the installed one, including a null on first run,
			// resets the ad settings and saves them once.
			if (!TextUtils.equals(AppSettings.Version, ver)) { // Reset values
				AppSettings.Version = ver;
				AppSettings.AdsEnabled = false;
				AppSettings.AdsChoose = true;
				AppSettings.Save();
			}
			
			TextView tvVersion = (TextView)GetView(R.id.tvVerNumber);
			tvVersion.setText("v" + ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
				
		// V buttons
		_v1 = (Button)GetView(R.id.btnVault1);
		_v2 = (Button)GetView(R.id.btnVault2);
		_v3 = (Button)GetView(R.id.btnVault3);
		
		_backup = (Button)GetView(R.id.btnBackup);
		_backup.setOnClickListener(this);
		
		_restore = (Button)GetView(R.id.btnRestore);
		_restore.setOnClickListener(this);
		
		_backupBoxes = new CheckBox[] {
				(CheckBox)GetView(R.id.chV1),
				(CheckBox)GetView(R.id.chV2),
				(CheckBox)GetView(R.id.chV3),
		};
		
		File path = GetSaveFolder();
		// The order here fixes which button and checkbox refers to which file.
		_paths = new String[] { 
				new File(path, "Vault1.sav").getAbsolutePath(), 
				new File(path, "Vault2.sav").getAbsolutePath(), 
				new File(path, "Vault3.sav").getAbsolutePath()
		};
		
		// Run before the listeners are attached, so buttons for missing saves are already
		// disabled.
		ReloadButtons();
				
		_v1.setOnClickListener(this);
		_v2.setOnClickListener(this);
		_v3.setOnClickListener(this);
						
		// Update
		GetView(R.id.btnUpdate).setOnClickListener(this);
		
		// Web server access
		GetView(R.id.wsAccess).setOnClickListener(this);
		
		// Browse
		GetView(R.id.btnBrowse).setOnClickListener(this);
		
		// Restore Backup
		GetView(R.id.btnRestore2).setOnClickListener(this);
		
		// Remote Editor
		GetView(R.id.remEdit).setOnClickListener(this);
	}
	
	/**
	 * A vault button is enabled only while its save file exists; OnRestoreDone calls this again
	 * after a restore may have created one.
	 */
	private void ReloadButtons() {		
		_v1.setEnabled(new File(_paths[0]).exists());
		_v2.setEnabled(new File(_paths[1]).exists());
		_v3.setEnabled(new File(_paths[2]).exists());
	}
	
	/**
	 * ex becomes the activity's result code before it finishes: Load passes -1 for a missing file
	 * and LoadingFinished passes -2 for an unreadable one.
	 */
	private void CreateExitMessageBox(String text, final int ex) {
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Activity);
		dlgAlert.setMessage(text);
		dlgAlert.setTitle("Error");
		 dlgAlert.setPositiveButton("Ok",
		                    new DialogInterface.OnClickListener() {
		                		public void onClick(DialogInterface dialog, int which) {
		                			dialog.dismiss();
		                			Activity.setResult(ex);
		                			Activity.finish();
		                		}
		                	});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}
	
	@Override
	public boolean HandleActivityResult(final int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Prefers the path from the provider's data column; if the query gives nothing, the
			// address's own path is used.
			if (requestCode == PICKFILE_RESULT_CODE && resultCode == android.app.Activity.RESULT_OK) {                                                            
				String FilePath = data.getData().getPath();
				// A content address names no file itself: the provider's data column gives its
				// path.
				Cursor c = Activity.getContentResolver().query(data.getData(), new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (c != null) {
					int col = c.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (col >= 0 && c.moveToFirst() && c.getString(col) != null)
						FilePath = c.getString(col);
					c.close();
				}
				LoadSave(FilePath);
			}		
			// Reports the picker's result as handled even when the user cancelled, as long as data
			// was returned; a null intent always yields false.
			return requestCode == PICKFILE_RESULT_CODE;
		}
		return false; 
	}

	@Override
	public void onClick(View v) {
		// Each listed id returns here; any other view falls through to the identity checks on the
		// vault, backup and restore buttons.
		switch (v.getId()) {
		case R.id.lnk:
			Activity.startActivity(new Intent(Intent.ACTION_VIEW,
				    Uri.parse(new String(Base64.decode(firstLinkUrl, Base64.DEFAULT)))));
			return;
		case R.id.wsAccess:
			Activity.ChangeFragment(new WebServerView());
			return;
		case R.id.btnBrowse:
            Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
            fileintent.setType("*/*");
            try
            {
                Activity.startActivityForResult( fileintent, PICKFILE_RESULT_CODE );
            }
            catch (ActivityNotFoundException e)
            {
            	MakeShortToast("No activity can handle picking a file. Showing alternatives.");
            }
            return;
		case R.id.btnRestore2:
			FSRestoreDialog fs = new FSRestoreDialog(Activity);
			fs.show();
			fs.Maximize();
			return;
		case R.id.btnUpdate:
			ProgressDialog pd = new ProgressDialog(Activity);
			pd.setMessage("Please wait...");
			pd.setTitle("Looking for update..");
			pd.show();
			
			// The check runs in the background; its result comes back on the UI thread, where a
			// false result means no update was found.
			new Update.InfoUpdateTask() {
				@Override
				protected void onPostExecute(Boolean found) {
					pd.dismiss();
					if (!found) // If there isn't update
						Utils.MessageBox("No update available!");
				}
			}.execute();
			return;
		case R.id.lnk2:
			Activity.startActivity(new Intent(Intent.ACTION_VIEW,
				    Uri.parse(new String(Base64.decode(secondLinkUrl, Base64.DEFAULT)))));
			return;
		case R.id.remEdit:
			Activity.ChangeFragment(new RemoteEditorPrepare());
			return;
		}
		
		if (v == _v1) {
			LoadSave(_paths[0]);
		}
		else if (v == _v2) {
			LoadSave(_paths[1]);
		}
		else if (v == _v3) {
			LoadSave(_paths[2]);
		}
		else
		if (v == _backup) {
			// Final because the dialog's Backup listener reads it after this method has returned.
			final ArrayList<String> toBackup = new ArrayList<String>();
			
			for (int x = 0; x < _backupBoxes.length; x++) {
				if (_backupBoxes[x].isChecked()) {
					toBackup.add(_paths[x]);
				}
			}
			
			if (toBackup.size() == 0) {
				Toast.makeText(Activity, "No vault(s) selected!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(Activity);
			builder.setTitle("Backup vaults");

			// Set up the input
			final EditText input = new EditText(Activity);
			// Specify the type of input expected
			input.setHint("Enter a name for the backup(s) (not required)");
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setView(input);

			// Set up the buttons
			builder.setPositiveButton("Backup", new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        // An empty name is allowed; it just leaves an empty segment in the backup file
			        // name.
			        String text = input.getText().toString();
			        
			        _progress = new ProgressDialog(Activity);
					_progress.setTitle("Backing up Vaults...");
					_progress.setMessage("Please wait...");
					_progress.setCancelable(false);
					_progress.setIndeterminate(true);
					_progress.show();
			        
					_backupTask = new BackupTask(text);
					// The whole array is passed as one varargs element, so BackupTask finds the
					// path list in params[0].
					_backupTask.execute(toBackup.toArray());
			    }
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			    }
			});

			builder.show();

			return;
		}
		else
		if (v == _restore) {
			ArrayList<String> toRestore = new ArrayList<String>();
			
			for (int x = 0; x < _backupBoxes.length; x++) {
				if (_backupBoxes[x].isChecked()) {
					toRestore.add(_paths[x]);
				}
			}
			
			if (toRestore.size() == 0) {
				Toast.makeText(Activity, "Please select a vault to restore!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A restore needs exactly one checked vault, because RestoreDialog writes to a single
			// target file.
			if (toRestore.size() > 1) {
				Toast.makeText(Activity, "Can't restore more than one vault!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Offers the backups in VaultBackup for the chosen save file and reports back through
			// OnRestoreDone on this view.
			_restoreDialog = new RestoreDialog(
					Activity, 
					new File(Environment.getExternalStorageDirectory(), "VaultBackup"), 
					new File(toRestore.get(0)),
					this
			);
			_restoreDialog.setCancelable(false);
			_restoreDialog.show();
			_restoreDialog.Maximize();
		}
	}
	
	private void BackupFinished(boolean success) {		
		_progress.dismiss();
		
	}
	
	/**
	 * Records the path, shows a non-cancelable progress dialog and starts LoadTask;
	 * LoadingFinished later dismisses that dialog.
	 */
	private void LoadSave(String path) {
		if (AppSettings.AdsEnabled && Utils.isOnline())
			Chartboost.cacheInterstitial("Default");
		
		CBDelegate.ExitOnClose = false;
		
		_activePath = path;
		
		_progress = new ProgressDialog(Activity);
		_progress.setTitle("Loading...");
		_progress.setMessage("Please wait.");
		_progress.setCancelable(false);
		_progress.setIndeterminate(true);
		_progress.show();
		
		_loadTask = new LoadTask();
		_loadTask.execute(path);
	}
	
	/**
	 * A null result means any step of LoadTask failed; in custom-path mode the activity then exits
	 * with -2, otherwise a dialog just reports the error.
	 */
	private void LoadingFinished(JSONObject result) {
		_progress.dismiss();
		
		if (result == null) {
			if (_customPath != null && _customPath.length() > 0) {
				CreateExitMessageBox("Invalid or corrupted file!", -2);
			}
			else {
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Activity);
				dlgAlert.setMessage("The file is invalid or corrupted!");
				dlgAlert.setTitle("Error");
				dlgAlert.setPositiveButton("OK :(",
				                    new DialogInterface.OnClickListener() {
				                		public void onClick(DialogInterface dialog, int which) { }
				                	});
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
			}
			
			return;
		}
		
		Activity.ChangeFragment(new EditView(result, _activePath));
	}
		
	/**
	 * Runs on a background thread and returns the parsed save, or null on any failure.
	 */
	private class LoadTask extends AsyncTask<String, Boolean, JSONObject> {
		@Override
	    protected JSONObject doInBackground(String... params) {
			try {
				String path = params[0];
				
				File file = new File(path);
				
				SetProgressMessage("Creating safety backups..");
				
				// Shifts the older copies first: x = 2 copies .1.bak to .2.bak, then x = 1 copies
				// .0.bak to .1.bak, so three generations are kept and the oldest is overwritten.
				for (int x = 2; x > 0; x--) {
					File bak1 = new File(file.getAbsolutePath() + "." + String.valueOf(x - 1) + ".bak");
					File bak2 = new File(file.getAbsolutePath() + "." + String.valueOf(x) + ".bak");
					
					if (bak1.exists())
						CopyFile(bak1, bak2);
				}
				
				// Done after the shift, so .0.bak always holds the state from just before this
				// load.
				CopyFile(file, new File(file.getAbsolutePath() + ".0.bak"));
				
				SetProgressMessage("Reading file data..");
				
				// The whole file is read into one buffer sized from its length.
				int size = (int)file.length();
				byte[] bytes = new byte[size];
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
				buf.read(bytes, 0, bytes.length);
				buf.close();
				
				SetProgressMessage("Decrypting data..");
				
				String data = new String(bytes, "UTF8");
				String dec = Crypto.Decrypt(data);
				
				SetProgressMessage("Parsing JSON..");
				
				return new JSONObject(dec);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
	    protected void onPostExecute(JSONObject result) {
			LoadingFinished(result);
		}
	}
	
	/**
	 * Copies each given save into VaultBackup and returns whether every copy succeeded, showing a
	 * toast either way.
	 */
	private class BackupTask extends AsyncTask<Object[], Void, Boolean> {
		private String _name = "";
		
		public BackupTask(String name) {
			_name = name;
		}
		
		@Override
		protected Boolean doInBackground(Object[]... params) {
			try {
				File backupFolder = new File(Environment.getExternalStorageDirectory(), "VaultBackup");
				
				if (!backupFolder.exists()) {
					backupFolder.mkdir();
				}
				
				Object[] paths = params[0];
				
				Date date = new Date();
				// Seconds since the epoch, taken once so every file of one run shares the same
				// stamp.
				long time = date.getTime() / 1000L;
				String backupTime = String.valueOf(time);
				
				for (int x = 0; x < paths.length; x++) {
					File source = new File((String)paths[x]);
					String name = stripExtension(source.getName());
					
					// For example Vault2.sav with the name "old" becomes
					// backup-Vault2-old-<seconds>.backup.
					File backupFile = new File(backupFolder, "backup-" + name + "-" + _name + "-" + backupTime + ".backup");
					
					try {
						CopyFile(source, backupFile);
					}
					catch (Exception e) {
						e.printStackTrace();
						
						final Exception ex = e;
						
						Activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Activity, "Failed to backup file \"" + name + "\", " + ex.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
						return false;
					}
				}
				
				Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Activity, "Vaults saved to: \"" + backupFolder.getAbsolutePath() + "\"", Toast.LENGTH_LONG).show();
					}
				});
				return true;
		} catch (Exception e) {
				e.printStackTrace();
				
				final Exception ex = e;
				
				Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Activity, "Failed to backup vaults: " + ex.getMessage(), Toast.LENGTH_LONG).show();	
					}
				});
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			BackupFinished(result);
		}
	}
	
	/**
	 * Does nothing when no progress dialog exists; otherwise the change is posted to the UI
	 * thread, since callers run in the background.
	 */
	private void SetProgressMessage(final String message) {
		if (_progress != null) {
			Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_progress.setMessage(message);
				}
			});
		}
	}
	
	/**
	 * Copies in 1024-byte chunks, overwriting dst; try-with-resources closes both streams even
	 * when a read or write fails.
	 */
	public void CopyFile(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
	    }
	}
	
	/**
	 * Removes only the last extension: "Vault1.sav" gives "Vault1", "a.b.sav" gives "a.b", a name
	 * with no dot is returned unchanged and null stays null.
	 */
	static String stripExtension(String fileName) {
	    String baseName = fileName;
	    if (fileName == null) {
	        return null;
	    }
	    int pos = fileName.lastIndexOf(".");
	    if (pos != -1) {
	        baseName = fileName.substring(0, pos);
	    }
	    return baseName;
	}

	/**
	 * Back on this first screen closes the whole activity.
	 */
	@Override
	public void OnBack() {
		Activity.finish();
	}

	@Override
	public void OnRestoreDone() {
		ReloadButtons();
		
	}


}
