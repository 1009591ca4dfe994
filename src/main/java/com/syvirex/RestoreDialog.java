/*
 * Lists backup files from _backupFolder grouped by vault number with the newest first, and copies
 * a chosen backup over _backupTarget. onCreate connects the buttons and calls LoadList, which
 * parses file names into Restorable entries and builds rows; each row and its button carry the
 * entry as a tag. onClick reads those tags to restore one backup or to delete the checked ones,
 * then rebuilds the list. After a successful restore, the IRestoreDone callback runs and the
 * dialog closes.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class RestoreDialog extends Dialog implements View.OnClickListener
{
	private LayoutInflater _inf;
	private File _backupFolder;
	private File _backupTarget;
	private IRestoreDone _done;

	public RestoreDialog(Context context, File backupFolder, File backupTarget, IRestoreDone done)
	{
		super(context);
		_backupFolder = backupFolder;
		_backupTarget = backupTarget;
		_done = done;
	}
	
	/**
	 * Removes text from the last dot onward: "a.b.bak" becomes "a.b". A name with no dot is
	 * returned unchanged, and null returns null.
	 */
	static String stripExtension (String str) {
    	if (str == null)
    		return null;
    	int pos = str.lastIndexOf(".");
    	if (pos != -1) {
    		str = str.substring(0, pos);
    	}
    	return str;
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Back and outside taps do nothing; only the cancel button or a restore closes the dialog.
		super.setCancelable(false);
		super.setContentView(R.layout.restore_dialog);
		super.setTitle("Restore Vaults");
		findViewById(R.id.btnResCancel).setOnClickListener(this);
		findViewById(R.id.deleteBackup).setOnClickListener(this);
		_inf = super.getLayoutInflater();
		LoadList();
	}

	private void LoadList()
	{
		try
		{
			HashMap<Integer, ArrayList<Restorable>> files = new HashMap<Integer, ArrayList<Restorable>>();
					
			// listFiles returns null when the folder is not a readable directory; the outer catch
			// then shows the failure toast.
			File[] fls = _backupFolder.listFiles();
			for (int x=0; x<fls.length; x++)
			{
				final File fl = fls[x];
				if (fl.isFile())
					try
					{
						String name = stripExtension(fl.getName());
						// Three parts are prefix-type-seconds; four parts are
						// prefix-type-customName-seconds. A custom name containing "-" makes more
						// parts, so that file is skipped.
						String[] parts = name.split(Pattern.quote("-"));
						if (parts.length == 3)
						{
							String type = parts[1];
							// The vault id is the last character of the type part, so "vault2"
							// gives 2; a non-digit throws and the per-file catch skips only that
							// file.
							String last = type.substring(type.length() - 1);
							int id = Integer.parseInt(last);
							int time = Integer.parseInt(parts[2]);
							
							if ((id >= 1) && (id <= 3))
							{
								ArrayList<Restorable> backups;
								if (files.containsKey(id))
									backups = files.get(id);
								else
								{
									backups = new ArrayList<RestoreDialog.Restorable>();
									files.put(id, backups);
								}
								Restorable rs = new Restorable();
								// The seconds are widened to long before multiplying by 1000, so
								// the product cannot overflow int.
								rs.Date = new Date((long)time*1000L);
								rs.File = fl;
								backups.add(rs);
							}
						}
						else if (parts.length == 4)
						{
							String type = parts[1];
							int id = Integer.parseInt(type.substring(type.length() - 1));
							String customName = parts[2];
							int time = Integer.parseInt(parts[3]);
							
							if ((id >= 1) && (id <= 3))
							{
								ArrayList<Restorable> backups;
								if (files.containsKey(id))
									backups = files.get(id);
								else
								{
									backups = new ArrayList<RestoreDialog.Restorable>();
									files.put(id, backups);
								}
								Restorable rs = new Restorable();
								rs.CustomName = customName;
								rs.Date = new Date((long)time*1000L);
								rs.File = fl;
								backups.add(rs);
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
			}
			LinearLayout list = (LinearLayout)findViewById(R.id.restoreList);
			list.removeAllViews();
			int groups = 0;
			// The TreeSet orders groups by ascending vault id.
			SortedSet<Integer> keys = new TreeSet<Integer>(files.keySet());
	        for (Integer key : keys)
	        {
	        	TextView tv = new TextView(super.getContext());
	        	tv.setTextSize(24);
	        	tv.setText("Vault #"+String.valueOf(key)+" backups: ");
	        	if (groups > 0)
	        		CreateSpacer(list);
	        	list.addView(tv);
	        	groups++;
	        	CreateSpacer(list);
	        	ArrayList<Restorable> backups = files.get(key);
	        	Collections.sort(backups, new Comparator<Restorable>()
	        	{
					@Override
					public int compare(Restorable o1, Restorable o2)
					{
						return o1.Date.compareTo(o2.Date);
					}
				});
	        	// An ascending sort by Date followed by a reverse puts the newest backup first.
	        	Collections.reverse(backups);
	        	for (int y=0; y<backups.size(); y++)
	        	{
	        		Restorable res = backups.get(y);
	        		View v = _inf.inflate(R.layout.restore_item, list, false);
	        		if ((res.CustomName != null) && (res.CustomName.length() > 0))
	        			((Button)v.findViewById(R.id.resBtn)).setText(res.CustomName+" ("+res.Date.toLocaleString()+")");
	        		else
	        			((Button)v.findViewById(R.id.resBtn)).setText(res.Date.toLocaleString());
	        		v.findViewById(R.id.resBtn).setOnClickListener(this);
	        		// The button's tag drives restore, and the row's tag drives delete; headers
	        		// and spacers have no tag, so the delete loop skips them.
	        		v.findViewById(R.id.resBtn).setTag(res);
	        		v.setTag(res);	        		
	        		list.addView(v);
	        		if (y < backups.size() - 1)
	        			CreateSpacer(list);
	        	}
	        }
		}
		catch (Exception ex)
		{
			Toast.makeText(super.getContext(), "Failed to load list! "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void CreateSpacer(LinearLayout parent)
	{
		View v = _inf.inflate(R.layout.item_spacer, parent, false);
		parent.addView(v);		
	}
	
	public void Maximize()
	{
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(lp);
	}	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.deleteBackup:
				LinearLayout list = (LinearLayout)findViewById(R.id.restoreList);
				for (int x=0; x<list.getChildCount();x++)
				{
					View row = list.getChildAt(x);
					if (row.getTag() != null)
					{
						CheckBox cb = (CheckBox)row.findViewById(R.id.resCb);
						if ((cb != null) && cb.isChecked())
						{
							Restorable res = (Restorable)row.getTag();
							// Stops at the first failed delete without reloading, so backups
							// deleted earlier in this pass are already gone while the list still
							// shows them.
							if (!res.File.delete())
							{
								Toast.makeText(getContext(), "Failed to delete backup: \""+res.File.getAbsolutePath()+"\"!", Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
				}
				LoadList();
				break;
			case R.id.btnResCancel:
				super.dismiss();
				break;
			case R.id.resBtn:
				Restorable res = (Restorable)v.getTag();
				if (res != null)
				{
					try
					{
						// Overwrites the target. If the copy throws, the dialog stays open and the
						// toast shows the error.
						CopyFile(res.File, _backupTarget);
						Toast.makeText(getContext(), "Backup restored!", Toast.LENGTH_LONG).show();
						if (_done != null)
							_done.OnRestoreDone();
						super.dismiss();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						Toast.makeText(getContext(), "Failed to restore: "+ex.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}		
	}

	interface IRestoreDone
	{
		void OnRestoreDone();
	}
	
	public void CopyFile(File src, File dst) throws IOException
	{
	    // Try-with-resources closes both streams even when copying fails; opening the output
	    // stream truncates dst.
	    try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst))
	    {
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0)
		        out.write(buf, 0, len);
	    }
	}
	
	/**
	 * Filled in by LoadList; CustomName stays null for three-part file names.
	 */
	class Restorable
	{
		public File File;
		public Date Date;
		public String CustomName;
	}
}
