/*
 * Shows one checkbox per group name, pre-checked from a list of indices, and reports the checked
 * indices when the dialog goes away. The listener is called from onDismiss, so OK or any other
 * dismissal reports the current state.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GroupDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener
{
	public interface OnSelected
	{
		public void OnGroupSelect(ArrayList<Integer> selected);
	}
	
	private ArrayList<String> _groups;
	/**
	 * Holds indices into _groups, not names: groups [A, B, C] with selected [2] start with only C
	 * checked.
	 */
	private ArrayList<Integer> _selected;
	private ArrayList<CheckBox> _cbs;
	private OnSelected _listener;
	
	public GroupDialog(Context context, ArrayList<String> groups, ArrayList<Integer> selected, OnSelected listener)
	{
		super(context);
		_groups = groups;
		_selected = selected;
		_listener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setTitle("Groups:");
		super.setContentView(R.layout.group_select);
		super.setOnDismissListener(this);
		super.findViewById(R.id.btnOK).setOnClickListener(this);
		super.findViewById(R.id.btnAll).setOnClickListener(this);
		super.findViewById(R.id.btnNone).setOnClickListener(this);
		
		_cbs = new ArrayList<CheckBox>();
		LinearLayout groupList = (LinearLayout) super.findViewById(R.id.groupList);
		for (int x = 0; x < _groups.size(); x ++)
		{
			CheckBox cb = new CheckBox(super.getContext());
			cb.setText(_groups.get(x));
			cb.setChecked(_selected.contains(x));
			_cbs.add(cb);
			groupList.addView(cb);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (_listener != null)
		{
			// Indices are rebuilt from checkbox positions, so checking A in that example reports
			// [0, 2].
			ArrayList<Integer> checked = new ArrayList<Integer>();
			for (int x = 0; x < _cbs.size(); x ++)
			{
				if (_cbs.get(x).isChecked())
				{
					checked.add(x);
				}
			}
			_listener.OnGroupSelect(checked);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnAll:
			{
				for (int x = 0; x < _cbs.size(); x ++)
				{
					_cbs.get(x).setChecked(true);
				}
				// All and None return before the dismiss below, so the dialog stays open; only OK
				// reaches it.
				return;
			}
			case R.id.btnNone:
			{
				for (int x = 0; x < _cbs.size(); x ++)
				{
					_cbs.get(x).setChecked(false);
				}
				return;
			}
		}
		
		super.dismiss();
	}
}
