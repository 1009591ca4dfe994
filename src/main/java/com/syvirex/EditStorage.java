/*
 * Shows the vault's stored items as a checkable list, lets the user add, hide-for-removal, search
 * and edit pets, then writes the surviving rows back when leaving. Load reads the inventory object
 * from Vault and builds one row per item through InflateItem. Every later step relies on row
 * position: child x of _itemList, checkbox x of _cbList and the indices in _removedIndexList all
 * name the same row. CanGoBack rebuilds the items array from rows not marked removed.
 */
package com.syvirex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditStorage extends EditViewBase implements View.OnClickListener, ItemSelector.OnSelect, PetEditDialog.IPetEditResult {
    
	/**
	 * Links a row view to its catalogue entry, to its position in the loaded items array (-1 for
	 * rows added in this session) and to a pet's extraData.
	 */
	class ItemTag {
		public ItemBase Item;
		public int ArrayIndex;
		public JSONObject Extra;
	}
	
	/**
	 * One checkbox per row, in insertion order; rows are never taken out of the layout, only
	 * hidden, so positions stay valid.
	 */
	private ArrayList<CheckBox> _cbList = new ArrayList<CheckBox>();

	private LinearLayout _itemList;
	private ItemSelector _itemSelector;
	private LayoutInflater _inflater;
	private EditText _searchTerm;
	/**
	 * Row whose pet is open in the edit dialog; set before the dialog is shown and read back in
	 * OnPetEdit.
	 */
	private View _petEditTarget;
	/**
	 * Positions of rows marked for deletion; those rows stay in the layout but are hidden and
	 * skipped on save.
	 */
	private ArrayList<Integer> _removedIndexList = new ArrayList<Integer>();
	
	private PetEditDialog _petEdit;

	
	private JSONObject _inventory;
	
	@Override
	public int GetViewResource() {
		return R.layout.edit_storage;
	}

	@Override
	public void Load() {
		SetClick(R.id.btnItemAdd, this);
		SetClick(R.id.btnItemAll, this);
		SetClick(R.id.btnItemNone, this);
		SetClick(R.id.btnItemRemove, this);
		GetView(R.id.btnItemSearch).setOnClickListener(this);
		
		_petEdit = new PetEditDialog(Activity, this);
		
		_itemSelector = new ItemSelector(Activity, this, false, false);
		
		_inflater = Activity.getLayoutInflater();
		_itemList = (LinearLayout) GetView(R.id.storageList);
		_searchTerm = (EditText) GetView(R.id.tbSearchTerm);
		
		try {
			// _inventory stays a live reference into Vault, so CanGoBack can replace its items
			// array in place.
			_inventory = Vault.getJSONObject("vault").getJSONObject("inventory");
			LoadItems();
		} catch (Exception e) {
			MakeShortToast("An error ocurred while loading the items!");
		}
	}
	
	/**
	 * Items missing from ItemDB are kept under a placeholder name so they are still written back
	 * on save. A pet without extraData is loaded without it.
	 */
	private void LoadItems() {
		JSONArray items;
		try {
			items = _inventory.getJSONArray("items");
			for(int x = 0; x < items.length(); x++) {
				JSONObject item = items.getJSONObject(x);
				String type = item.getString("type");
				String id = item.getString("id");
				
				ItemBase it = ItemDB.FindItem(id, type);
				if(it == null) {
					it = new ItemBase();
					it.ID = id;
					it.DisplayName = "Unknown item";
					it.ItemTypeID = type;
				}
				
				ItemTag itg = new ItemTag();
				// The original position is only used at save time to tell loaded rows from added
				// ones.
				itg.ArrayIndex = x;
				itg.Item = it;
				
				if(type.equalsIgnoreCase("pet") && item.has("extraData"))
					itg.Extra = item.getJSONObject("extraData");
				
				InflateItem(itg, View.VISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			MakeShortToast("Failed to load items!");
		}		
	}
	
	private void InflateItem(ItemTag itg, int visibility) {
		final boolean isPet = itg.Item.ItemTypeID.equalsIgnoreCase("pet");
		
		View v = _inflater.inflate(isPet ? R.layout.list_item_ch_pet : R.layout.list_item_ch, null);
		
		CheckBox cb = (CheckBox) v.findViewById(R.id.listItemNamecb);
		if(isPet) {
			try {
				// Label reads like name(uniqueName, bonus: value); if Extra is null or a key is
				// missing, the exception falls back to the plain name.
				cb.setText(itg.Item.DisplayName + "(" + itg.Extra.getString("uniqueName") + ", " + itg.Extra.getString("bonus") + ": " + itg.Extra.getDouble("bonusValue") + ")");
			} catch (Exception e) {
				e.printStackTrace();
				cb.setText(itg.Item.DisplayName);
			}
		}else cb.setText(itg.Item.DisplayName);
		_cbList.add(cb);

		((TextView) v.findViewById(R.id.listItemDesc)).setText(itg.Item.Description + " (" + itg.Item.ItemTypeID + ")");
		
		if(isPet) {
			Button btn = (Button) v.findViewById(R.id.itemPetEdit);
			btn.setOnClickListener(this);
			// The button's tag holds its row view, so the click handler can reach that row's
			// ItemTag.
			btn.setTag(v);
		}
		
		v.setTag(itg);
		v.setVisibility(visibility);
		
		_itemList.addView(v);
		// The spacer goes inside the item view so list children stay aligned with _cbList
		_inflater.inflate(R.layout.item_spacer, (ViewGroup) v);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnItemAll:
			for(int x = 0; x < _cbList.size(); x++)
				_cbList.get(x).setChecked(true);
			break;
			
		case R.id.btnItemNone:
			for(int x = 0; x < _cbList.size(); x++)
				_cbList.get(x).setChecked(false);
			break;
			
		case R.id.btnItemSearch: {
			String src = _searchTerm.getText().toString().toLowerCase();
			for(int x = 0; x < _cbList.size(); x++) {
				View v = _itemList.getChildAt(x);
				// Removed rows are skipped so a search cannot show them again; an empty term
				// matches every name and shows all other rows.
				if(_removedIndexList.contains(x)) continue;
				
				ItemTag tg = (ItemTag) v.getTag(); 
				// Rows hidden by the search are still saved, because CanGoBack skips only removed
				// positions.
				v.setVisibility(tg.Item.DisplayName.toLowerCase().contains(src) ? View.VISIBLE : View.GONE);
			}
			}
			break;
			
		case R.id.btnItemAdd: {
			_itemSelector.show();
			_itemSelector.Maximize();
			}
			break;
			
		case R.id.btnItemRemove:
			for(int x = 0; x < _cbList.size() ;x++) {
				if(_cbList.get(x).isChecked()) {
					if(_removedIndexList.contains(x))
						continue;
					
					// A row that stays checked across several presses is recorded once.
					_removedIndexList.add(x);
					_itemList.getChildAt(x).setVisibility(View.GONE);
				}
			}
			
			break;
			
		case R.id.itemPetEdit: {
			try {
				View vbase = (View) view.getTag();
				final ItemTag item = (ItemTag) vbase.getTag();
				
				// Builds an object with the row's extraData and id for the dialog to edit.
				JSONObject fakePet = new JSONObject();
				fakePet.put("extraData", item.Extra);
				fakePet.put("id", item.Item.ID);
				
				_petEditTarget = vbase;
				_petEdit.SetEdit(fakePet);
				_petEdit.show();
				
			} catch (Exception e) {
				e.printStackTrace();
				super.MakeShortToast("An error ocurred: " + e.getMessage());
			}
			}
			break;
		}
		
	}

	@Override
	public void OnItemSelected(String type, String id, int count, Object tag, JSONObject extra, boolean recipe) {
		ItemBase it = ItemDB.FindItem(id, type);
		// Ids not found in ItemDB are ignored without a message.
		if(it == null) return;
		
		for(int x = 0; x < count; x++) {
			ItemTag itg = new ItemTag();
			itg.Item = it;
			itg.ArrayIndex = -1;
			itg.Extra = extra;
			
			// Added rows take their visibility from the current search term, so they follow the
			// active filter.
			InflateItem(itg, it.DisplayName.toLowerCase().contains(_searchTerm.getText().toString().toLowerCase()) ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public EditViewBase CanGoBack() throws Exception {
		// The vault counts as modified if anything was removed or if any added row (ArrayIndex -1)
		// survives; pet edits set it in OnPetEdit.
		if(_removedIndexList.size() > 0) EditView.VaultModified = true;
		
		JSONArray newArray = new JSONArray();
		for(int x = 0; x < _cbList.size(); x++) {
			View v = _itemList.getChildAt(x);
			if(_removedIndexList.contains(x))
				continue;
			
			ItemTag tg = (ItemTag) v.getTag();
			if(!EditView.VaultModified && tg.ArrayIndex == -1)
				EditView.VaultModified = true;
				
			// Each kept row is rebuilt with only id, type, both assignment flags as false and
			// extraData when present; other fields of loaded items are not carried over.
			JSONObject obj = new JSONObject();
			obj.put("id", tg.Item.ID);
			obj.put("type", tg.Item.ItemTypeID);
			obj.put("hasBeenAssigned", false);
			obj.put("hasRandonWeaponBeenAssigned", false);
			
			if(tg.Extra != null)
				obj.put("extraData", tg.Extra);
			
			newArray.put(obj);
		}
		
		_inventory.put("items", newArray);
		
		return new EditMainView();
	}

	@Override
	public void OnPetEdit(JSONObject newPet) {

		try {
			// A missing extraData throws here before the row or its tag is touched, so the row
			// keeps its old data.
			JSONObject extra = newPet.getJSONObject("extraData");
			
			ItemTag item = (ItemTag) _petEditTarget.getTag();
			item.Extra = extra;
			_petEditTarget.setTag(item);
			
			EditView.VaultModified = true;
			((CheckBox)_petEditTarget.findViewById(R.id.listItemNamecb)).setText(
				item.Item.DisplayName + "(" + 
				item.Extra.getString("uniqueName") + ", " + 
				item.Extra.getString("bonus") + ": " + 
				item.Extra.getDouble("bonusValue") + ")");
			
			
		} catch (Exception e) {

			e.printStackTrace();
			super.MakeShortToast("An error ocurred: " + e.getMessage());
		}
		
	}

}
