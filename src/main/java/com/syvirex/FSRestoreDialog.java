/*
 * Offers to restore each of three vault saves from its backup file in the save folder. onCreate
 * disables the button of any slot whose VaultN.sav.bkp is missing, so onClick only sees slots that
 * have a backup. A click asks for confirmation and then copies the backup over VaultN.sav,
 * reporting success or failure by toast.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class FSRestoreDialog extends Dialog implements View.OnClickListener
{
	private Button _res1;
	private Button _res2;
	private Button _res3;
	
	public FSRestoreDialog(Context context)
	{
		super(context);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView adds content.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fs_restore);
		
		_res1 = (Button) super.findViewById(R.id.btnFS1Restore);
		_res2 = (Button) super.findViewById(R.id.btnFS2Restore);
		_res3 = (Button) super.findViewById(R.id.btnFS3Restore);
		
		Button[] btnList = new Button[] {_res1,_res2,_res3};
		
		File saveFolder = SelectSaveView.GetSaveFolder();
		
		File[] bkpList = new File[] {
				new File(saveFolder, "Vault1.sav.bkp"),
				new File(saveFolder, "Vault2.sav.bkp"),
				new File(saveFolder, "Vault3.sav.bkp")
		};
		
		// Buttons and backup files are matched by index, so index 0 pairs btnFS1Restore with
		// Vault1.sav.bkp.
		for (int x = 0; x < btnList.length; x ++)
		{
			if (!bkpList[x].exists())
			{
				btnList[x].setText("Not found");
				btnList[x].setEnabled(false);
			}
			else
			{
				btnList[x].setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnFS1Restore:
				Restore(1);
				break;
			case R.id.btnFS2Restore:
				Restore(2);
				break;
			case R.id.btnFS3Restore:
				Restore(3);
				break;
		}
	}
	
	private void Close()
	{
		super.dismiss();
	}
	
	private void Restore(final int num)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Are you sure?");
		builder.setMessage("This will overwrite your save with a backup made by the game. Are you sure want to continue?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	// num 2 gives Vault2, so Vault2.sav.bkp is copied onto Vault2.sav.
		    	String vault = "Vault" + String.valueOf(num);
		    	File folder = SelectSaveView.GetSaveFolder();
				File source = new File(folder, vault + ".sav.bkp");
				File target = new File(folder, vault + ".sav");
	
				try
				{
					Utils.copy(source, target);
					Toast.makeText(getContext(), "Backup restored!", Toast.LENGTH_SHORT).show();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Toast.makeText(getContext(), "Failed to overwrite file: "
				+ e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
				// Both dialogs close whether or not the copy succeeded.
				dialog.dismiss();
				Close();
		    }
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		       dialog.dismiss();
		    }
		});

		builder.show();
	}
	
	/**
	 * Stretches the dialog window to fill the screen in both directions, copying the current
	 * attributes first so the others are kept.
	 */
	public void Maximize()
	{
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    layoutParams.copyFrom(getWindow().getAttributes());
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(layoutParams);
	}
}
