/*
 * Lets the user pick a face mask from a grid of image buttons and reports the chosen key. Two
 * static tables map mask keys to drawables, one for gender 1 and one for every other gender value.
 * GetResourceID looks keys up without any dialog. SetSelection fills the grid from the matching
 * table, shows the current mask in the preview and tints everything with the given colour. A tap
 * hands the button's tag, which is its mask key, to the OnDone listener and closes the dialog.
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

import java.util.ArrayList;
import java.util.HashMap;

public class FaceMaskPickerDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Receives the key of the tapped mask.
	 */
	public interface OnDone
	{
		public void OnFaceMaskSelect(String faceMask);
	}
	
	private TableLayout _list;
	private ImageView _preview;
	/**
	 * Keys are mask names and values are drawable IDs; both tables are filled once in the static
	 * block and only read afterwards.
	 */
	private static HashMap<String, Integer> _maleFaceMasks = new HashMap<String, Integer>();
	private static HashMap<String, Integer> _femaleFaceMasks = new HashMap<String, Integer>();
	private OnDone _listener;
	/**
	 * Collects every button SetSelection creates so that the colour tint can be applied to each of
	 * them.
	 */
	private ArrayList<ImageButton> _buttons = new ArrayList<ImageButton>();
	
	static
	{
		_maleFaceMasks.put("f_hair_01", R.drawable.fhair01);
		_maleFaceMasks.put("f_hair_02", R.drawable.fhair02);
		_maleFaceMasks.put("f_hair_03", R.drawable.fhair03);
		_maleFaceMasks.put("f_hair_04", R.drawable.fhair04);
		_maleFaceMasks.put("f_hair_05", R.drawable.fhair05);
		_maleFaceMasks.put("f_hair_06", R.drawable.fhair06);
		_maleFaceMasks.put("f_hair_07", R.drawable.fhair07);
		_maleFaceMasks.put("f_hair_08", R.drawable.fhair08);
		_maleFaceMasks.put("f_hair_09", R.drawable.fhair09);
		_maleFaceMasks.put("f_hair_10", R.drawable.fhair10);
		_maleFaceMasks.put("f_hair_11", R.drawable.fhair11);
		_maleFaceMasks.put("f_hair_12", R.drawable.fhair12);
		_maleFaceMasks.put("f_hair_13", R.drawable.fhair13);
		_maleFaceMasks.put("clown_nose", R.drawable.fclown);
		_maleFaceMasks.put("fake_pointy_ears", R.drawable.fpears);
		_maleFaceMasks.put("glasses", R.drawable.fglasses);
		_maleFaceMasks.put("glasses2", R.drawable.fghair2);
		_maleFaceMasks.put("glasses3_raider", R.drawable.fraiderg);
		_maleFaceMasks.put("glasses2_withBeard", R.drawable.fhairglass);
		_maleFaceMasks.put("gogges", R.drawable.fgs);
		_maleFaceMasks.put("monocle", R.drawable.fmnc);
		_maleFaceMasks.put("scars_01", R.drawable.fscr1);
		_maleFaceMasks.put("scars_02", R.drawable.fscr2);
		_maleFaceMasks.put("scars_03", R.drawable.fscr3);
		_maleFaceMasks.put("wrinkles", R.drawable.fhairwrink);
		// The key NULL is an ordinary string entry with its own drawable, so it appears in the
		// grid like any other key.
		_maleFaceMasks.put("NULL", R.drawable.nope);
		_maleFaceMasks.put("face_paint", R.drawable.fm_fm_facepaint);
		_maleFaceMasks.put("ghoul_face", R.drawable.fm_fm_ghoulface);
		_maleFaceMasks.put("glitter_makeup", R.drawable.fm_fm_glitter);
		_maleFaceMasks.put("skull_face_paint", R.drawable.fm_fm_skullface);
		_maleFaceMasks.put("thief_mask", R.drawable.fm_fm_thiefmask);
		
		
		_femaleFaceMasks.put("clown_nose", R.drawable.fclown);
		_femaleFaceMasks.put("glasses", R.drawable.fmgs);
		_femaleFaceMasks.put("glasses2", R.drawable.fmgs2);
		_femaleFaceMasks.put("glasses3_raider", R.drawable.fraiderg);
		_femaleFaceMasks.put("glasses4", R.drawable.fgs4);
		_femaleFaceMasks.put("scars", R.drawable.fscr);
		_femaleFaceMasks.put("surgeon_mask", R.drawable.fsmsk);
		_femaleFaceMasks.put("makeup", R.drawable.fmkp1);
		_femaleFaceMasks.put("makeup_02", R.drawable.fmkp2);
		_femaleFaceMasks.put("makeup_03", R.drawable.fmkp3);
		_femaleFaceMasks.put("makeup_04", R.drawable.fmkp4);
		_femaleFaceMasks.put("makeup_05", R.drawable.fmkp5);
		_femaleFaceMasks.put("makeup_06", R.drawable.fmkp6);
		_femaleFaceMasks.put("monocle", R.drawable.fmnc);
		_femaleFaceMasks.put("wrinkles", R.drawable.fwrnk);
		_femaleFaceMasks.put("NULL", R.drawable.nope);
		_femaleFaceMasks.put("face_paint", R.drawable.fm_fm_facepaint);
		_femaleFaceMasks.put("ghoul_face", R.drawable.fm_fm_ghoulface);
		_femaleFaceMasks.put("glitter_makeup", R.drawable.fm_fm_glitter);
		_femaleFaceMasks.put("skull_face_paint", R.drawable.fm_fm_skullface);
		_femaleFaceMasks.put("thief_mask", R.drawable.fm_fm_thiefmask);
	}
	
	/**
	 * Returns -1 when the key is absent from the table for that gender: GetResourceID("glasses4",
	 * 0) gives -1 because only the gender 1 table has glasses4.
	 */
	public static int GetResourceID(String faceMask, int gender)
	{
		int ret = -1;
		
		if (gender == 1)
		{
			if (_femaleFaceMasks.containsKey(faceMask))
			{
				ret = _femaleFaceMasks.get(faceMask);
			}
		}
		else
		{
			if (_maleFaceMasks.containsKey(faceMask))
			{
				ret = _maleFaceMasks.get(faceMask);
			}
		}
		
		return ret;
	}
	
	public FaceMaskPickerDialog(Context context, OnDone listener)
	{
		super(context);
		_listener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fh_picker);
		
		_list = (TableLayout) super.findViewById(R.id.faceMaskList);
		_preview = (ImageView) super.findViewById(R.id.hairView);
	}
	
	/**
	 * Must be called after onCreate, since it uses _list and _preview. An unknown faceMask leaves the
	 * preview image unchanged.
	 */
	public void SetSelection(String faceMask, int gender, int modColor)
	{
		if (gender == 1)
		{
			if (_femaleFaceMasks.containsKey(faceMask))
			{
				_preview.setImageResource(_femaleFaceMasks.get(faceMask));
			}
			
			_list.removeAllViews();
			
			// Button order follows the HashMap's key order, which HashMap does not define.
			Object[] keys = _femaleFaceMasks.keySet().toArray();
			TableRow activeList = null;
			int items = 0;
			
			// Two buttons per table row
			for (int x = 0; x < keys.length; x ++)
			{
			    if (activeList == null)
			    {
			    	activeList = new TableRow(super.getContext());
			    	activeList.setOrientation(LinearLayout.HORIZONTAL);
			     }

			    ImageButton ib = new ImageButton(super.getContext());
			    ib.setImageResource(_femaleFaceMasks.get(keys[x]));
			    ib.setTag(keys[x]);
			    ib.setOnClickListener(this);
			    _buttons.add(ib);
			    activeList.addView(ib);
			    
			    items ++;
			    
			    // After every second button, the row goes into the table and a fresh row starts.
			    if (items >= 2)
			    {
			    	_list.addView(activeList);
			    	
			    	activeList = new TableRow(super.getContext());
			    	activeList.setOrientation(LinearLayout.HORIZONTAL);
			    	
			    	items = 0;
				}
			}
			
			// The 21 female entries fill 10 full rows and leave one button, so items is 1 and that
			// last half row is added here.
			if (items < 2)
			{
				_list.addView(activeList);
			}
		}
		else
		{
			if (_maleFaceMasks.containsKey(faceMask))
			{
				_preview.setImageResource(_maleFaceMasks.get(faceMask));
			}
			
			_list.removeAllViews();

			Object[] keys = _maleFaceMasks.keySet().toArray();
			TableRow activeList = null;
			int items = 0;

			// Two buttons per table row
			for (int x = 0; x < keys.length; x ++)
			{
			    if (activeList == null)
			    {
			    	activeList = new TableRow(super.getContext());
			    	activeList.setOrientation(LinearLayout.HORIZONTAL);
				}

			   	ImageButton ib = new ImageButton(super.getContext());
			    ib.setImageResource(_maleFaceMasks.get(keys[x]));
			    ib.setTag(keys[x]);
			    ib.setOnClickListener(this);
			    _buttons.add(ib);
			    activeList.addView(ib);
			    items ++;

			    if (items >= 2)
			    {
			    	_list.addView(activeList);
			    	
			    	activeList = new TableRow(super.getContext());
			    	activeList.setOrientation(LinearLayout.HORIZONTAL);
			    	
			    	items = 0;
				}
			}
			
			// The 31 male entries give 15 full rows, plus one row holding a single button.
			if (items < 2)
			{
				_list.addView(activeList);
			}
		}
		
		// MULTIPLY tints the preview and every collected button by modColor, so white areas of an
		// image take exactly modColor.
		_preview.setColorFilter(modColor, PorterDuff.Mode.MULTIPLY);
		
		for (int x = 0; x < _buttons.size(); x ++)
		{
			_buttons.get(x).setColorFilter(modColor, PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (_listener != null)
		{
			// The tag is the mask key set when the button was built; with a null listener the
			// dialog still closes.
			_listener.OnFaceMaskSelect((String) v.getTag());
		}
		super.dismiss();
	}
}
