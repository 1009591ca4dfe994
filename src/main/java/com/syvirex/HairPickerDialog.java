/*
 * Shows a dialog that previews one hair style tinted with a colour and lists every style of the
 * chosen gender as tinted image buttons, two per row. The static maps tie hair ID strings to
 * drawable resources. SetSelected picks a map, sets the preview and rebuilds the grid, and it
 * needs the views found in onCreate. Tapping a button passes that button's hair ID to the OnSelect
 * callback and closes the dialog.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.HashMap;

public class HairPickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Hair ID to drawable resource for male styles, filled once by the static block and shared by
	 * every instance; lookups need an exact key match.
	 */
	public static final HashMap<String, Integer> _maleHairs = new HashMap<String, Integer>();
	public static final HashMap<String, Integer> _femaleHairs = new HashMap<String, Integer>();
	
	static 
	{
		_maleHairs.put("01", R.drawable.mh_01);
		_maleHairs.put("02", R.drawable.mh_02);
		_maleHairs.put("03", R.drawable.mh_03);
		_maleHairs.put("04", R.drawable.mh_04);
		_maleHairs.put("05", R.drawable.mh_05);
		_maleHairs.put("07", R.drawable.mh_07);
		_maleHairs.put("08", R.drawable.mh_08);
		_maleHairs.put("09", R.drawable.mh_09);
		_maleHairs.put("10", R.drawable.mh_10);
		_maleHairs.put("11", R.drawable.mh_11);
		_maleHairs.put("12", R.drawable.mh_12);
		_maleHairs.put("13", R.drawable.mh_13);
		_maleHairs.put("14", R.drawable.mh_14);
		_maleHairs.put("15", R.drawable.mh_15);
		_maleHairs.put("16", R.drawable.mh_16);
		_maleHairs.put("17", R.drawable.mh_17);
		_maleHairs.put("18", R.drawable.mh_18);
		_maleHairs.put("19", R.drawable.mh_19);
		_maleHairs.put("20", R.drawable.mh_20);
		_maleHairs.put("21", R.drawable.mh_21);
		_maleHairs.put("22", R.drawable.mh_22);
		_maleHairs.put("23", R.drawable.mh_23);
		_maleHairs.put("24", R.drawable.mh_24);
		_maleHairs.put("hair_21-2", R.drawable.mh_21_2);
		_maleHairs.put("hair_23-2", R.drawable.mh_23_2);
		_maleHairs.put("hair_radiation", R.drawable.mg_rad);
		
		_femaleHairs.put("01", R.drawable.fh_01);
		_femaleHairs.put("02", R.drawable.fh_02);
		_femaleHairs.put("03", R.drawable.fh_03);
		_femaleHairs.put("04", R.drawable.fh_04);
		_femaleHairs.put("05", R.drawable.fh_05);
		_femaleHairs.put("06", R.drawable.fh_06);
		_femaleHairs.put("07", R.drawable.fh_07);
		_femaleHairs.put("08", R.drawable.fh_08);
		_femaleHairs.put("09", R.drawable.fh_09);
		_femaleHairs.put("10", R.drawable.fh_10);
		_femaleHairs.put("11", R.drawable.fh_11);
		_femaleHairs.put("12", R.drawable.fh_12);
		_femaleHairs.put("13", R.drawable.fh_13);
		_femaleHairs.put("14", R.drawable.fh_14);
		_femaleHairs.put("15", R.drawable.fh_15);
		_femaleHairs.put("16", R.drawable.fh_16);
		_femaleHairs.put("17", R.drawable.fh_17);
		_femaleHairs.put("18", R.drawable.fh_18);
		_femaleHairs.put("19", R.drawable.fh_19);
		_femaleHairs.put("20", R.drawable.fh_20);
		_femaleHairs.put("21", R.drawable.fh_21);
		_femaleHairs.put("22", R.drawable.fh_22);
		_femaleHairs.put("23", R.drawable.fh_23);
		_femaleHairs.put("23_1", R.drawable.fh_23_2);
		_femaleHairs.put("24", R.drawable.fh_24);
		_femaleHairs.put("hair_radiation", R.drawable.fh_rad);
	}
	
	private ImageView _preview;
	private TableLayout _list;
	/**
	 * Map chosen by the latest SetSelected call; the grid buttons are built from it.
	 */
	private HashMap<String, Integer> _activeMap;
	/**
	 * May be null, in which case a tap only closes the dialog.
	 */
	private OnSelect _l;
	
	public HairPickerDialog(Context context, OnSelect l) {
		super(context);
		_l = l;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise the
		// window throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.hair_picker);
        _preview = (ImageView) super.findViewById(R.id.hairView);
        _list = (TableLayout) super.findViewById(R.id.faceMaskList);
	}
	
	/**
	 * Call only after the dialog has been created (shown), since _preview and _list are set in
	 * onCreate. Gender 1 selects the female map; any other value selects the male map.
	 */
	public void SetSelected(String hairID, int gender, int modColor)
	{
		if(gender == 1)
		{
			_activeMap = _femaleHairs;
		}
		else
		{
			_activeMap = _maleHairs;
		}
		
		// An ID missing from the active map, including one that exists only for the other gender,
		// shows the unknown-hair image, since get would return null and unboxing it would throw.
		if(!_activeMap.containsKey(hairID)) //Safe check
		{
			_preview.setImageResource(R.drawable.hr_unknown);
		}
		else
		{
			_preview.setImageResource(_activeMap.get(hairID));
		}
		// MULTIPLY scales each colour channel of the image by modColor, so light areas take the
		// colour and dark areas stay dark.
		_preview.setColorFilter(modColor, PorterDuff.Mode.MULTIPLY);
		// Clearing first stops repeated calls from stacking old buttons under the new ones.
		_list.removeAllViews();
		TableRow activeList = null;
		// HashMap order is unspecified, so the buttons are not sorted by ID.
		Object[] keys = _activeMap.keySet().toArray();
		int items = 0;
		
		for(int x = 0; x < keys.length; x++)
		{
			if(activeList == null)
			{
				activeList = new TableRow(super.getContext());
				activeList.setOrientation(LinearLayout.HORIZONTAL);
			}
			
			ImageButton ib = new ImageButton(super.getContext());
			ib.setImageResource(_activeMap.get(keys[x]));
			// The tag carries the hair ID back to onClick.
			ib.setTag(keys[x]);
			ib.setColorFilter(modColor, PorterDuff.Mode.MULTIPLY);
			ib.setOnClickListener(this);
			activeList.addView(ib);
			// When a row holds two buttons it goes into the table and a fresh row starts; with 5
			// IDs, rows are added after buttons 2 and 4, and button 5 waits in the open row.
			if(++items >= 2)
			{
				_list.addView(activeList);
				activeList = new TableRow(super.getContext());
				activeList.setOrientation(LinearLayout.HORIZONTAL);
				items = 0;
			}
		}
		
		// Appends the last open row, which holds the leftover button when the count is odd.
		if(items < 2)
		{
			_list.addView(activeList);
		}
	}

	@Override
	public void onClick(View v) {
		if(_l != null)
		{
			_l.Selected((String)v.getTag());
		}
		// Dismissal happens whether or not a listener was given.
		super.dismiss();
	}
	
	public static interface OnSelect
	{
		void Selected(String id);
	}
}
