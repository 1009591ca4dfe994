/*
 * Edits a JSON object's "items" array as a list of checkable rows. The user can add items through
 * an ItemSelector, hide checked rows as removed, filter by name, edit pet data through
 * PetEditDialog, and flag weapons or outfits as recipes. InflateItem builds each row, tags it with
 * an ItemTag and pairs it by position with a checkbox in _cbList. SetInventorySource may come
 * before or after creation, and the _loaded flag decides whether onCreate or the setter builds the
 * rows. Closing the dialog rebuilds the array from the rows still present and tells OnDone whether
 * anything changed.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryEditDialog extends Dialog 
implements View.OnClickListener, ItemSelector.OnSelect, DialogInterface.OnDismissListener, PetEditDialog.IPetEditResult,
CompoundButton.OnCheckedChangeListener {

	/**
	 * The JSON object being edited; onDismiss overwrites its "items" key.
	 */
	private JSONObject _inventory;
	private LayoutInflater _inflater;
	private ItemSelector _itemSelector;
	private LinearLayout _itemList;
	private EditText _searchTerm;
	/**
	 * One name checkbox per row, in the same order as the children of _itemList, so index x
	 * addresses the same item in both.
	 */
	private ArrayList<CheckBox> _cbList = new ArrayList<CheckBox>();
	/**
	 * Positions of rows the user removed; those rows stay in the layout, hidden, and are skipped
	 * when saving.
	 */
	private ArrayList<Integer> _removedIndexList = new ArrayList<Integer>();
	private PetEditDialog _petEdit;
	private View _petEditTarget;
	private boolean _loaded = false;
	private boolean _modified = false;
	/**
	 * Set only while LoadItems runs, so recipe checkboxes restored from saved data don't mark the
	 * dialog modified or replace the item's extra data.
	 */
	private boolean _loadingData = false;
	/**
	 * When true, no recipe checkbox is offered, and items flagged as recipes go into the vault's
	 * recipe list on dismiss instead of the items array.
	 */
	private boolean _vaultStorageEdit = false;
	private OnDone _l;
	
	public InventoryEditDialog(Context context, OnDone l, boolean vaultStorageEdit) {
		super(context);
		_vaultStorageEdit = vaultStorageEdit;
		_l = l;
	}
	
	private void SetClick(int id, View.OnClickListener l)
	{
		super.findViewById(id).setOnClickListener(l);
	}
	
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		super.setOnDismissListener(this);
        super.setContentView(R.layout.dweller_inventory);
        super.setTitle("Dweller items");
        
		SetClick(R.id.btnDwIAdd, this);
        SetClick(R.id.btnItemAll, this);
        SetClick(R.id.btnItemNone, this);
        SetClick(R.id.btnDwIRemove, this);
        SetClick(R.id.btnDwINormal, this);
        findViewById(R.id.btnItemSearch).setOnClickListener(this);
        
        _itemSelector = new ItemSelector(super.getContext(), this, false, false);
        _inflater = getLayoutInflater();
        _petEdit = new PetEditDialog(getContext(), this);
        _itemList = (LinearLayout) findViewById(R.id.dwItemList);
        _searchTerm = (EditText) findViewById(R.id.tbSearchTerm);
        
        // A source set before creation is built here; otherwise _loaded lets a later
        // SetInventorySource build rows at once.
        if(_inventory != null)
        {
        	LoadItems();
        }
        else
        {
        	_loaded = true;
        }
	}
	
	public void SetInventorySource(JSONObject inventoryObject)
	{
		try
		{
			_inventory = inventoryObject;
			_modified = false;
			if(_loaded)
	        {
	        	LoadItems();
	        }
		}
		catch(Exception e)
		{
			Toast.makeText(super.getContext(), "An error ocurred while loading the items!", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void LoadItems()
	{
		_loadingData = true;
		try
		{
			JSONArray items = _inventory.getJSONArray("items");
			for(int x = 0; x < items.length(); x++)
			{
				JSONObject item = items.getJSONObject(x);
				String type = item.getString("type");
				String id = item.getString("id");
				// Items missing from ItemDB still get a placeholder row, so their id and type are
				// written back on save.
				ItemBase it = ItemDB.FindItem(id, type);
				if(it == null)
				{
					it = new ItemBase();
					it.ID = id;
					it.DisplayName = "Unknown item";
					it.ItemTypeID = type;
				}
				
				ItemTag itg = new ItemTag();
				itg.ArrayIndex = x;
				itg.Item = it;
				if(item.has("extraData"))
				{
					itg.Extra = item.getJSONObject("extraData");
				}
				InflateItem(itg, View.VISIBLE);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(super.getContext(), "Failed to load items!", Toast.LENGTH_SHORT).show();
		}
		_loadingData = false;
	}
	
	private void InflateItem(ItemTag itg, int visibility)
	{
		// Pets get a layout with an edit button; weapons and outfits that can be recipes get one
		// with a recipe checkbox outside vault storage mode; all others get the plain layout.
		boolean isPet = itg.Item.ItemTypeID.equalsIgnoreCase("pet");
		int resourceID = R.layout.list_item_ch;
		
		if(isPet)
		{
			resourceID = R.layout.list_item_ch_pet;
		}
		else if(itg.IsRecipeAvailable() && !_vaultStorageEdit)
		{
			resourceID = R.layout.list_item_ch_recipe;
		}
		
		View v = _inflater.inflate(resourceID, null);
		CheckBox cb = (CheckBox) v.findViewById(R.id.listItemNamecb); 
		if(isPet)
		{
			try
			{
				// Label example: DisplayName Pet with uniqueName Rex, bonus Damage and bonusValue
				// 2 reads "Pet(Rex, Damage: 2.0)"; a missing key falls back to the plain name.
				cb.setText(itg.Item.DisplayName + "(" + itg.Extra.getString("uniqueName") + ", " + 
						itg.Extra.getString("bonus") + ": " + String.valueOf(itg.Extra.getDouble("bonusValue")) + ")");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				cb.setText(itg.Item.DisplayName);
			}
		}
		else
		{
			cb.setText(itg.Item.DisplayName);
		}
		_cbList.add(cb);
		((TextView) v.findViewById(R.id.listItemDesc)).setText(itg.Item.Description + " (" + itg.Item.ItemTypeID + ")");
		if(isPet)
		{
			Button btn = (Button) v.findViewById(R.id.itemPetEdit);
			btn.setOnClickListener(this);
			// The button's tag is the row view, whose own tag is the ItemTag, so onClick can reach
			// the pet's data.
			btn.setTag(v);
		}
		if(itg.IsRecipeAvailable() && !_vaultStorageEdit)
		{
			CheckBox cbRecipe = (CheckBox) v.findViewById(R.id.cbRecipe); 
			cbRecipe.setOnCheckedChangeListener(this);
			cbRecipe.setTag(v);
			if(itg.Extra != null && itg.Extra.has("isRecipe"))
			{
				try 
				{
					boolean rec = itg.Extra.getBoolean("isRecipe");
					cbRecipe.setChecked(rec);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
					Toast.makeText(getContext(), "Failed to load recipe data!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		v.setTag(itg);
		v.setVisibility(visibility);
		_itemList.addView(v);
		// The spacer is inflated inside the row view rather than into _itemList, so each item adds
		// exactly one child and the index pairing with _cbList holds.
		_inflater.inflate(R.layout.item_spacer, (ViewGroup) v);
	}

	@Override
	public void onClick(View view) {
		String src;
		switch(view.getId())
		{
		case R.id.btnDwIAdd:
			_itemSelector.show();
			_itemSelector.Maximize();
			break;
		case R.id.btnDwIRemove:
			// Removal only hides checked rows and records their positions; the JSON is untouched
			// until onDismiss.
			for(int x = 0; x < _cbList.size(); x++)
			{
				if(_cbList.get(x).isChecked())
				{
					if(!_removedIndexList.contains(x))
					{
						_removedIndexList.add(x);
						_itemList.getChildAt(x).setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.btnItemAll:
			for(int x = 0; x < _cbList.size(); x++)
			{
				_cbList.get(x).setChecked(true);
			}
			break;
		case R.id.btnItemNone:
			for(int x = 0; x < _cbList.size(); x++)
			{
				_cbList.get(x).setChecked(false);
			}
			break;
		case R.id.btnDwINormal:
			for(int x = 0; x < _cbList.size(); x++)
			{
				View row = _itemList.getChildAt(x);
				ItemTag tg = (ItemTag) row.getTag();
				// Checks every row whose rarity Rarity.IsCrappy accepts and unchecks the rest,
				// hidden rows included.
				_cbList.get(x).setChecked(Rarity.IsCrappy(tg.Item.Rarity));
			}
			break;
		case R.id.btnItemSearch:
			src = _searchTerm.getText().toString().toLowerCase();
			
			for(int x = 0; x < _cbList.size(); x++)
			{
				View v = _itemList.getChildAt(x);
				// Removed rows stay hidden whatever the search; matching is a case-insensitive
				// substring test on the display name.
				if(!_removedIndexList.contains(x))
				{
					ItemTag tg = (ItemTag) v.getTag();
					v.setVisibility(tg.Item.DisplayName.toLowerCase().contains(src) ? View.VISIBLE : View.GONE);
				}
			}
			break;
		case R.id.itemPetEdit:
			try
			{
				View vbase = (View) view.getTag();
				ItemTag item = (ItemTag) vbase.getTag();
				
				// PetEditDialog gets an object holding only extraData and id; _petEditTarget
				// remembers which row OnPetEdit must update.
				JSONObject fakePet = new JSONObject();
				fakePet.put("extraData", item.Extra);
				fakePet.put("id", item.Item.ID);
				_petEditTarget = vbase;
				_petEdit.SetEdit(fakePet);
				_petEdit.show();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Toast.makeText(getContext(), "An error ocurred: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void OnItemSelected(String type, String id, int count,
			Object tag, JSONObject extra, boolean recipe) {
		ItemBase it = ItemDB.FindItem(id, type);
		if(it != null)
		{
			_modified = true;
			for(int x = 0; x < count; x++)
			{			
				ItemTag itg = new ItemTag();
				// -1 marks a row added in this session, which makes onDismiss report a change.
				itg.ArrayIndex = -1;
				itg.Item = it;
				itg.Extra = extra;
				
				// New rows follow the current search filter, so they stay hidden while a
				// non-matching term is active.
				InflateItem(itg, it.DisplayName.toLowerCase().contains(_searchTerm.getText().toString().toLowerCase()) ? View.VISIBLE : View.GONE);
			}
		}
		else
		{
			Toast.makeText(getContext(), "Unknown item!", Toast.LENGTH_SHORT).show();
		}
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
	public void onDismiss(DialogInterface dialog) {
		// Reset so that a source set before the next onCreate is built there.
		_loaded = false;
		boolean changed = false;
		if(_removedIndexList.size() > 0)
		{
			changed = true;
		}
		try
		{
			JSONArray newArray = new JSONArray();
			for(int x = 0; x < _cbList.size(); x++)
			{
				View v = _itemList.getChildAt(x);
				if(!_removedIndexList.contains(x))
				{
					ItemTag tg = (ItemTag) v.getTag();
					if(!changed && tg.ArrayIndex == -1)
					{
						changed = true;
					}
					JSONObject entry = new JSONObject();
					entry.put("id", tg.Item.ID);
					entry.put("type", tg.Item.ItemTypeID);
					// Every saved entry gets both assignment flags set to false, whatever the
					// loaded item had.
					entry.put("hasBeenAssigned", false);
					entry.put("hasRandonWeaponBeenAssigned", false);
					if(tg.Extra != null)
					{
						entry.put("extraData", tg.Extra);
					}
					// In vault storage mode, a weapon or outfit flagged as a recipe is appended by
					// ID to the vault's survivalW.recipes array instead of the items array.
					if(_vaultStorageEdit && tg.IsRecipeAvailable() && tg.Extra != null && tg.Extra.has("isRecipe") && tg.Extra.getBoolean("isRecipe"))
					{
						JSONObject survival = EditView.GetVault().getJSONObject("survivalW");
						JSONArray recipes = survival.getJSONArray("recipes");
						recipes.put(tg.Item.ID);
						survival.put("recipes", recipes);
						EditView.GetVault().put("survivalW", survival);
					}
					else
					{
						newArray.put(entry);
					}
				}
			}
			// Reached only if the loop finishes; after an exception the old array stays and the
			// listener is still called.
			_inventory.put("items", newArray);
		}
		catch(Exception ex)
		{
			Toast.makeText(super.getContext(), "Failed to save items! " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		if(_l != null)
		{
			// changed covers removals and new rows; _modified also covers pet edits and recipe
			// toggles.
			_l.Done(changed || _modified);
		}
	}
	
	public static interface OnDone
	{
		public void Done(boolean changed);
	}

	@Override
	public void OnPetEdit(JSONObject newPet) {
		try
		{
			JSONObject extra = newPet.getJSONObject("extraData");
			ItemTag item = (ItemTag) _petEditTarget.getTag();
			item.Extra = extra;
			_petEditTarget.setTag(item);
			_modified = true;
			CheckBox cb = (CheckBox) _petEditTarget.findViewById(R.id.listItemNamecb); 
			cb.setText(item.Item.DisplayName + "(" + item.Extra.getString("uniqueName") + ", " + 
					item.Extra.getString("bonus") + ": " + String.valueOf(item.Extra.getDouble("bonusValue")) + ")");
		}catch(Exception ex)
		{
			ex.printStackTrace();
			Toast.makeText(super.getContext(), "An error ocurred: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Per-row state, stored as the row view's tag.
	 */
	class ItemTag
	{
		public ItemBase Item;
		public int ArrayIndex;
		public JSONObject Extra;
		
		public boolean IsRecipeAvailable()
		{
			// The type comparison ignores case, and the catalogue entry must also allow recipes.
			return (Item.ItemTypeID.equalsIgnoreCase("weapon") || Item.ItemTypeID.equalsIgnoreCase("outfit")) && Item.CanBeRecipe;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!_loadingData && buttonView.getId() == R.id.cbRecipe)
		{
			ItemTag it = (ItemTag) ((View)buttonView.getTag()).getTag();
			_modified = true;
			if(isChecked)
			{
				try 
				{
					// Checking replaces the whole extra object with one holding only isRecipe
					// true; unchecking drops extraData from the saved entry.
					it.Extra = new JSONObject("{\"isRecipe\":true}");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					Toast.makeText(getOwnerActivity(), "Failed to convert to recipe!", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				it.Extra = null;
			}
		}
	}
}
