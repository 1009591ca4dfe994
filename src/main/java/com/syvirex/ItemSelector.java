/*
 * Shows a full-screen dialog that lists every weapon, outfit, pet and junk entry from ItemDB. The
 * user can narrow the lists by search text, group and rarity, and the tapped entry is reported
 * with an amount to an OnSelect listener before the dialog closes. The constructor preselects
 * every group and rarity index. onCreate inflates one row per entry and tags it with its item
 * object, so onClick can tell rows apart from buttons. Group and rarity choices come back through
 * OnGroupSelect, which reads _groupMode to know which selection to replace and what to refilter;
 * _groupMode is set just before each GroupDialog is shown.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class ItemSelector extends Dialog implements View.OnClickListener, GroupDialog.OnSelected
{

	/**
	 * Receives the chosen entry. typeID is the item's ItemTypeID, or "pet" for the None row, where
	 * itemID is null and amount is 0. extra holds generated pet data or is null, and tag is this
	 * dialog's Tag field passed back unchanged.
	 */
	public static interface OnSelect
	{
		public void OnItemSelected(String typeID, String itemID, int amount, Object tag, JSONObject extra, boolean recipeMode);
	}

	private LinearLayout _weaponLayout;
	private LinearLayout _outfitLayout;
	private LinearLayout _junkLayout;
	private LinearLayout _petLayout;
	private OnSelect _l;
	private EditText _amountText;
	private TextView _src;
	private LayoutInflater _inflater;
	private LinearLayout _listWeapons;
	private LinearLayout _listOutfits;
	private LinearLayout _listPets;
	private LinearLayout _listJunk;
	private LinearLayout _filterBtns;
	private GroupDialog _groupDialog;
	/**
	 * Records which selection the open GroupDialog edits: 1 is weapon groups, 2 outfit groups, 3
	 * pet groups, and 5 to 8 are rarities opened from the weapon, outfit, pet or junk tab. It
	 * stays 0 until a dialog has been opened.
	 */
	private byte _groupMode = 0;
	private GroupDialog _rarityDialog;
	/**
	 * Caller-owned value handed back unchanged as the tag argument of each OnItemSelected call.
	 */
	public Object Tag;

	/**
	 * When true, the pet and junk tab buttons are hidden and the flag is forwarded to the
	 * listener.
	 */
	private boolean _recipeMode = false;
	/**
	 * When true, a "None" row is added at the top of the pet list.
	 */
	private boolean _petNone = false;

	/**
	 * Indexes into the matching ItemDB group lists that are currently allowed. All start fully
	 * selected, so nothing is hidden until a filter changes, and OnGroupSelect replaces a list
	 * with the one GroupDialog returns.
	 */
	private ArrayList<Integer> _selectedPetGroups;
	private ArrayList<Integer> _selectedWeaponGroups;
	private ArrayList<Integer> _selectedOutfitGroups;
	private ArrayList<Integer> _selectedRarities;

	/**
	 * Only stores settings and fills the selections; views are found and built later in onCreate.
	 */
	public ItemSelector(Context context, OnSelect listener, boolean petNone, boolean recipeMode)
	{
		super(context);
		_recipeMode = recipeMode;
		_petNone = petNone;
		_l = listener;
		_selectedPetGroups = new ArrayList<Integer>();
		// Selecting every index means every group passes; for example, three pet groups give [0,
		// 1, 2].
		for (int x = 0; x < ItemDB.PetGroups.size(); x++)
			_selectedPetGroups.add(x);
		_selectedWeaponGroups = new ArrayList<Integer>();
		for (int x = 0; x < ItemDB.WeaponGroups.size(); x++)
			_selectedWeaponGroups.add(x);
		_selectedOutfitGroups = new ArrayList<Integer>();
		for (int x = 0; x < ItemDB.OutfitGroups.size(); x++)
			_selectedOutfitGroups.add(x);
		_selectedRarities = new ArrayList<Integer>();
		for (int x = 0; x < ItemDB.RarityGroups.size(); x++)
			_selectedRarities.add(x);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects feature requests once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.d_items);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_amountText = (EditText)findViewById(R.id.evDwItemCount);
		// Limits typed amounts with the bounds 1 and Integer.MAX_VALUE. An empty field is still
		// read as 1 when an item is chosen, and as 0 by the +5 and +10 buttons.
		_amountText.setFilters(new InputFilter[] { new InputFilterMinMax(1, Integer.MAX_VALUE) });
		_weaponLayout = (LinearLayout)this.findViewById(R.id.listSelWeapon);
		_outfitLayout = (LinearLayout)this.findViewById(R.id.listSelOutfit);
		_petLayout = (LinearLayout)this.findViewById(R.id.listSelPets);
		_junkLayout = (LinearLayout)this.findViewById(R.id.listSelJunk);
		// Only the weapon list is visible at first; the others are shown by the tab buttons or by
		// SetItemFilter.
		_outfitLayout.setVisibility(View.GONE);
		_petLayout.setVisibility(View.GONE);
		_junkLayout.setVisibility(View.GONE);
		_filterBtns = (LinearLayout)this.findViewById(R.id.filterBtns);
		_inflater = super.getLayoutInflater();
		super.findViewById(R.id.srcBtn).setOnClickListener(this);
		super.findViewById(R.id.btnDwIAdd5).setOnClickListener(this);
		super.findViewById(R.id.btnDwIAdd10).setOnClickListener(this);
		super.findViewById(R.id.btnWpGroups).setOnClickListener(this);
		super.findViewById(R.id.btnOfGroups).setOnClickListener(this);
		super.findViewById(R.id.btnPtGroups).setOnClickListener(this);
		super.findViewById(R.id.btnWpRFilter).setOnClickListener(this);
		super.findViewById(R.id.btnOfRFilter).setOnClickListener(this);
		super.findViewById(R.id.btnPtRFilter).setOnClickListener(this);
		super.findViewById(R.id.btnJkRFilter).setOnClickListener(this);
		super.findViewById(R.id.iFltOutfits).setOnClickListener(this);
		super.findViewById(R.id.iFltWeapons).setOnClickListener(this);
		// In recipe mode the pet and junk tab buttons are hidden and get no listener, so those
		// lists cannot be opened from the tabs.
		if (_recipeMode)
		{
			super.findViewById(R.id.iFltPets).setVisibility(View.GONE);
			super.findViewById(R.id.iFltJunk).setVisibility(View.GONE);
		}
		else
		{
			super.findViewById(R.id.iFltPets).setOnClickListener(this);
			super.findViewById(R.id.iFltJunk).setOnClickListener(this);
		}
		_src = (TextView)super.findViewById(R.id.srcTerms);
		_listWeapons = (LinearLayout)this.findViewById(R.id.listWeapons);
		int x;
		// The keys are copied to an array so entries can be fetched by index; row order follows
		// the map's key-set iteration order.
		Object[] keys = ItemDB.Weapons.keySet().toArray();
		for (x = 0; x < ItemDB.Weapons.size(); x++)
		{
			ItemWeapon it = ItemDB.Weapons.get(keys[x]);
			View item = _inflater.inflate(R.layout.list_item, null);
			((TextView)item.findViewById(R.id.listItemName)).setText(it.DisplayName);
			((TextView)item.findViewById(R.id.listItemDesc)).setText(it.Description);
			item.setClickable(true);
			item.setOnClickListener(this);
			// The item itself is the row tag. onClick treats any view with a non-null tag as a
			// row, and FilterItems casts the tag back to its type.
			item.setTag(it);
			_listWeapons.addView(item);
			// The spacer is inflated into the row after the row is added, so it becomes the row's
			// last child rather than a separate entry in the list.
			_inflater.inflate(R.layout.item_spacer, (ViewGroup)item);
		}

		_listOutfits = (LinearLayout)this.findViewById(R.id.listOutfits);
		keys = ItemDB.Outfits.keySet().toArray();
		for (x = 0; x < ItemDB.Outfits.size(); x++)
		{
			ItemOutfit it = ItemDB.Outfits.get(keys[x]);
			View item = _inflater.inflate(R.layout.list_item, null);
			((TextView)item.findViewById(R.id.listItemName)).setText(it.DisplayName);
			((TextView)item.findViewById(R.id.listItemDesc)).setText(it.Description);
			item.setClickable(true);
			item.setOnClickListener(this);
			item.setTag(it);
			_listOutfits.addView(item);
			_inflater.inflate(R.layout.item_spacer, (ViewGroup)item);
		}

		_listPets = (LinearLayout)this.findViewById(R.id.listPets);
		if (_petNone)
		{
			View item = _inflater.inflate(R.layout.list_item, null);
			((TextView)item.findViewById(R.id.listItemName)).setText("None");
			((TextView)item.findViewById(R.id.listItemDesc)).setText("-");
			item.setClickable(true);
			item.setOnClickListener(this);
			// A String tag marks the None row. onClick reports it with a null item ID and amount
			// 0, and FilterItems keeps it visible under any filter.
			item.setTag("petnone");
			_listPets.addView(item);
			_inflater.inflate(R.layout.item_spacer, (ViewGroup)item);
		}

		for (x = 0; x < ItemDB.Pets.size(); x++)
		{
			PetPrototype pt = ItemDB.Pets.get(x);
			// Pets are read by list index rather than by key. The description shows only the first
			// buff, so each pet needs at least one entry in Buffs.
			View item = _inflater.inflate(R.layout.list_item, null);
			((TextView)item.findViewById(R.id.listItemName)).setText(pt.BaseName);

			((TextView)item.findViewById(R.id.listItemDesc)).setText(pt.Rarity + ", " + pt.PetType + ", " + pt.Buffs[0].Effect + ", " + pt.Buffs[0].Min + "-" + pt.Buffs[0].Max);
			item.setClickable(true);
			item.setOnClickListener(this);
			item.setTag(pt);
			_listPets.addView(item);
			_inflater.inflate(R.layout.item_spacer, (ViewGroup)item);
		}

		_listJunk = (LinearLayout)this.findViewById(R.id.listJunk);
		keys = ItemDB.Junks.keySet().toArray();
		for (x = 0; x < ItemDB.Junks.size(); x++)
		{
			JunkItem it = ItemDB.Junks.get(keys[x]);
			View item = _inflater.inflate(R.layout.list_item, null);
			((TextView)item.findViewById(R.id.listItemName)).setText(it.DisplayName);
			((TextView)item.findViewById(R.id.listItemDesc)).setText(it.Description);
			item.setClickable(true);
			item.setOnClickListener(this);
			item.setTag(it);
			_listJunk.addView(item);
			_inflater.inflate(R.layout.item_spacer, (ViewGroup)item);
		}
	}

	/**
	 * Hides or shows the whole amount row. The field keeps its value, so it is still read when an
	 * item is picked.
	 */
	public void SetAmountEnable(boolean enable)
	{
		((LinearLayout)super.findViewById(R.id.dwIAmountLayout)).setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Locks the dialog to one category: a case-insensitive match on weapon, outfit, pet or junk
	 * shows that list, and any other value hides all four. The tab buttons are hidden in every
	 * case. It uses layouts found in onCreate, so the dialog must be created first.
	 */
	public void SetItemFilter(String typeFilter)
	{
		_weaponLayout.setVisibility(typeFilter.equalsIgnoreCase("weapon") ? View.VISIBLE : View.GONE);
		_outfitLayout.setVisibility(typeFilter.equalsIgnoreCase("outfit") ? View.VISIBLE : View.GONE);
		_petLayout.setVisibility(typeFilter.equalsIgnoreCase("pet") ? View.VISIBLE : View.GONE);
		_junkLayout.setVisibility(typeFilter.equalsIgnoreCase("junk") ? View.VISIBLE : View.GONE);
		_filterBtns.setVisibility(View.GONE);
	}

	private void FilterItems(String filter)
	{
		// Mode 0 refilters every category whose layout is currently visible.
		FilterItems(filter, 0);
	}

	private void FilterItems(String filter, int mode)
	{
		FilterItems(filter, mode, false);
	}

	/**
	 * Hides rows whose name lacks the search text, or whose group or rarity is not selected. Modes
	 * 1 to 4 limit the pass to weapons, outfits, pets or junk, and a category is only refiltered
	 * while its layout is visible. forceFilter overrides both checks and refilters all four lists.
	 * A list that is skipped keeps its old row visibility until a later pass.
	 */
	private void FilterItems(String filter, int mode, boolean forceFilter)
	{
		int x;
		// names are compared in lower case
		filter = filter.toLowerCase();
		// Selected rarity indexes are turned into Rarity values through their group names. For
		// example, selection [0, 2] becomes the getValue() numbers of the first and third names in
		// RarityGroups.
		ArrayList<Integer> rarity = new ArrayList<Integer>();
		for (x = 0; x < _selectedRarities.size(); x++)
			rarity.add(Rarity.Find(ItemDB.RarityGroups.get(_selectedRarities.get(x))).getValue());

		if ((_weaponLayout.getVisibility() == View.VISIBLE && (mode == 0 || mode == 1)) || forceFilter)
		{
			// Group indexes become group names, which are matched against each weapon's Group
			// string.
			ArrayList<String> wpGroups = new ArrayList<String>();
			for (x = 0; x < _selectedWeaponGroups.size(); x++)
				wpGroups.add(ItemDB.WeaponGroups.get(_selectedWeaponGroups.get(x)));
			for (x = 0; x < _listWeapons.getChildCount(); x++)
			{
				View ch = _listWeapons.getChildAt(x);
				ItemWeapon wp = (ItemWeapon)ch.getTag();
				if (wp != null)
					ch.setVisibility(wp.DisplayName.toLowerCase().contains(filter) && wpGroups.contains(wp.Group) && rarity.contains(wp.Rarity.getValue()) ? View.VISIBLE : View.GONE);
			}
		}
		if ((_outfitLayout.getVisibility() == View.VISIBLE && (mode == 0 || mode == 2)) || forceFilter)
		{
			ArrayList<String> ofGroups = new ArrayList<String>();
			for (x = 0; x < _selectedOutfitGroups.size(); x++)
				ofGroups.add(ItemDB.OutfitGroups.get(_selectedOutfitGroups.get(x)));
			for (x = 0; x < _listOutfits.getChildCount(); x++)
			{
				View ch = _listOutfits.getChildAt(x);
				ItemOutfit of = (ItemOutfit)ch.getTag();
				if (of != null)
					ch.setVisibility(of.DisplayName.toLowerCase().contains(filter) && ofGroups.contains(of.Group) && rarity.contains(of.Rarity.getValue()) ? View.VISIBLE : View.GONE);
			}
		}
		if ((_petLayout.getVisibility() == View.VISIBLE && (mode == 0 || mode == 3)) || forceFilter)
		{
			// Pets are grouped by the string form of PetType, so PetGroups has to hold those same
			// strings for a pet to match.
			ArrayList<String> ptGroups = new ArrayList<String>();
			for (x = 0; x < _selectedPetGroups.size(); x++)
				ptGroups.add(ItemDB.PetGroups.get(_selectedPetGroups.get(x)));
			for (x = 0; x < _listPets.getChildCount(); x++)
			{
				View ch = _listPets.getChildAt(x);
				Object tag = ch.getTag();
				// Only PetPrototype rows are tested; the None row has a String tag and is always
				// shown.
				if(tag instanceof PetPrototype)
				{
					PetPrototype pt = (PetPrototype)tag;
					if (pt != null)
						ch.setVisibility(pt.BaseName.toLowerCase().contains(filter) && ptGroups.contains(String.valueOf(pt.PetType)) && rarity.contains(pt.Rarity.getValue()) ? View.VISIBLE : View.GONE);
				}
				else
					ch.setVisibility(View.VISIBLE);
			}
		}
		if ((_junkLayout.getVisibility() == View.VISIBLE && (mode == 0 || mode == 4)) || forceFilter)
		{
			// Junk has no groups, so only the name and rarity tests apply.
			for (x = 0; x < _listJunk.getChildCount(); x++)
			{
				View ch = _listJunk.getChildAt(x);
				JunkItem junk = (JunkItem)ch.getTag();
				if (junk != null)
					ch.setVisibility(junk.DisplayName.toLowerCase().contains(filter) && rarity.contains(junk.Rarity.getValue()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Any ImageButton reruns the text filter; any view with a tag is an item row, which is
	 * reported and then closes the dialog; any other view is dispatched by its ID. The tab, group
	 * and amount buttons therefore need to be non-ImageButtons without tags to reach the switch.
	 */
	@Override
	public void onClick(View v)
	{
		if (v instanceof ImageButton)
			FilterItems(_src.getText().toString());
		else if (v.getTag() != null)
		{
			// With no listener set, a row click only dismisses the dialog.
			if (_l != null)
			{
				Object tag = v.getTag();
				String text = _amountText.getText().toString();
				int amm = 1;
				// An empty amount means 1. Integer.valueOf throws on text it cannot parse, such as
				// a number above Integer.MAX_VALUE.
				if (text.length() > 0)
					amm = Integer.valueOf(text);
				if (tag instanceof ItemBase)
				{
					ItemBase ib = (ItemBase)v.getTag();
					JSONObject extra = null;
					try
					{
						// Builds pet data. A non-Legendary pet gets a random name from the pool
						// for its PetType, while a Legendary pet keeps its DisplayName; both also
						// get the first buff's effect and a value.
						if (ib instanceof PetPrototype || ib.ItemTypeID.equalsIgnoreCase("pet"))
						{
							Random rnd = new Random();
							extra = new JSONObject();
							PetPrototype pt = (PetPrototype)ib;
							if(pt.Rarity != Rarity.Legendary)
							{
								ArrayList<String> lst = ItemDB.PetNamePool.get(pt.PetType);
								extra.put("uniqueName", lst.get(rnd.nextInt(lst.size())));
							}
							else
								extra.put("uniqueName", pt.DisplayName);
							extra.put("bonus", String.valueOf(pt.Buffs[0].Effect));
							// When the max-stat box is checked the value is Max. Otherwise it is
							// Min plus a random fraction of the range, truncated: Min 10, Max 20
							// and nextFloat 0.57 give (int)15.7 = 15, so Max itself is only
							// reached through the checkbox.
							if (((CheckBox)super.findViewById(R.id.cbPetMaxStat)).isChecked())
								extra.put("bonusValue", pt.Buffs[0].Max);
							else
								extra.put("bonusValue", (int)(pt.Buffs[0].Min + (rnd.nextFloat() * (pt.Buffs[0].Max - pt.Buffs[0].Min))));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Toast.makeText(this.getContext(), "Failed to generate extra data for pet!", Toast.LENGTH_SHORT).show();
					}
					// extra is null for non-pet items. If building it failed, the listener is
					// still called, and extra may be partly filled.
					_l.OnItemSelected(ib.ItemTypeID, ib.ID, amm, Tag, extra, _recipeMode);
				}
				else if(tag instanceof String)
				{
					// Any other String tag is ignored, but the dialog still closes below.
					if(((String)tag).equalsIgnoreCase("petnone"))
						_l.OnItemSelected("pet", null, 0, Tag, null, _recipeMode);
				}
			}
			super.dismiss();
		}
		else
		{
			String text;
			int amm;
			switch (v.getId())
			{
			// The +5 and +10 buttons treat an empty field as 0, so the first tap gives 5 or 10.
			case R.id.btnDwIAdd5:
				text = _amountText.getText().toString();
				amm = 0;
				if (text.length() > 0)
					amm = Integer.valueOf(text);
				_amountText.setText(String.valueOf(amm + 5));
				break;
			case R.id.btnDwIAdd10:
				text = _amountText.getText().toString();
				amm = 0;
				if (text.length() > 0)
					amm = Integer.valueOf(text);
				_amountText.setText(String.valueOf(amm + 10));
				break;
			// The tab buttons only switch which list is shown; each list keeps the row visibility
			// from its last filter pass.
			case R.id.iFltWeapons:
				_weaponLayout.setVisibility(View.VISIBLE);
				_outfitLayout.setVisibility(View.GONE);
				_petLayout.setVisibility(View.GONE);
				_junkLayout.setVisibility(View.GONE);
				break;
			case R.id.iFltOutfits:
				_weaponLayout.setVisibility(View.GONE);
				_outfitLayout.setVisibility(View.VISIBLE);
				_petLayout.setVisibility(View.GONE);
				_junkLayout.setVisibility(View.GONE);
				break;
			case R.id.iFltPets:
				_weaponLayout.setVisibility(View.GONE);
				_outfitLayout.setVisibility(View.GONE);
				_petLayout.setVisibility(View.VISIBLE);
				_junkLayout.setVisibility(View.GONE);
				break;
			case R.id.iFltJunk:
				_weaponLayout.setVisibility(View.GONE);
				_outfitLayout.setVisibility(View.GONE);
				_petLayout.setVisibility(View.GONE);
				_junkLayout.setVisibility(View.VISIBLE);
				break;
			// All four rarity buttons edit the same _selectedRarities list; the mode only records
			// which tab opened the dialog.
			case R.id.btnWpRFilter:
				_rarityDialog = new GroupDialog(super.getContext(), ItemDB.RarityGroups, _selectedRarities, this);
				_groupMode = 5;
				_rarityDialog.show();
				break;
			case R.id.btnWpGroups:
				_groupDialog = new GroupDialog(super.getContext(), ItemDB.WeaponGroups, _selectedWeaponGroups, this);
				_groupMode = 1;
				_groupDialog.show();
				break;
			case R.id.btnOfRFilter:
				_rarityDialog = new GroupDialog(super.getContext(), ItemDB.RarityGroups, _selectedRarities, this);
				_groupMode = 6;
				_rarityDialog.show();
				break;
			case R.id.btnOfGroups:
				_groupDialog = new GroupDialog(super.getContext(), ItemDB.OutfitGroups, _selectedOutfitGroups, this);
				_groupMode = 2;
				_groupDialog.show();
				break;
			case R.id.btnPtRFilter:
				_rarityDialog = new GroupDialog(super.getContext(), ItemDB.RarityGroups, _selectedRarities, this);
				_groupMode = 7;
				_rarityDialog.show();
				break;
			case R.id.btnPtGroups:
				_groupDialog = new GroupDialog(super.getContext(), ItemDB.PetGroups, _selectedPetGroups, this);
				_groupMode = 3;
				_groupDialog.show();
				break;
			case R.id.btnJkRFilter:
				_rarityDialog = new GroupDialog(super.getContext(), ItemDB.RarityGroups, _selectedRarities, this);
				_groupMode = 8;
				_rarityDialog.show();
				break;
			}
		}
	}

	/**
	 * Copies the current window attributes and changes only the width and height to fill the
	 * parent, so the other attributes are kept.
	 */
	public void Maximize()
	{
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	/**
	 * Stores the returned index list in the selection picked by _groupMode and refilters only that
	 * category. A rarity change refilters all four lists, because one rarity list applies to each.
	 * Modes 0 and 4 match no branch, so the returned list is dropped.
	 */
	@Override
	public void OnGroupSelect(ArrayList<Integer> groups)
	{
		if (_groupMode == 1)
		{
			_selectedWeaponGroups = groups;
			FilterItems(_src.getText().toString(), 1);
		}
		else if (_groupMode == 2)
		{
			_selectedOutfitGroups = groups;
			FilterItems(_src.getText().toString(), 2);
		}
		else if (_groupMode == 3)
		{
			_selectedPetGroups = groups;
			FilterItems(_src.getText().toString(), 3);
		}
		else if (_groupMode > 4 && _groupMode <= 8)
		{
			_selectedRarities = groups;
			FilterItems(_src.getText().toString(), 0, true);
		}
	}
}
