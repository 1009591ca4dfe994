/*
 * Lets the user tick which weapons and outfits are known recipes in survivalW.recipes. Load reads
 * the saved ids, builds one checkbox row for each ItemDB item that can be a recipe, and
 * FilterItems shows the weapons or outfits that match the search text. Checkbox changes are only
 * recorded in the added and removed lists; CanGoBack merges them into the saved array when the
 * user leaves.
 */
package com.syvirex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class EditRecipes extends EditViewBase implements View.OnClickListener {

    private LayoutInflater _inflater;
    /**
     * The change listener keeps _added and _removed disjoint: ticking moves an id into _added,
     * unticking moves it into _removed, so the last action on an id wins.
     */
    private ArrayList<String> _added = new ArrayList<>();
    private ArrayList<String> _removed = new ArrayList<>();
    private LinearLayout _list;
    /**
     * 0 shows only weapons and 1 only outfits; starting at 0 means the list opens on weapons.
     */
    private int _filterGroup = 0;

    @Override
    public int GetViewResource() {
        return R.layout.edit_recipes;
    }

    @Override
    public void Load() {
        _inflater = Activity.getLayoutInflater();
        _list = (LinearLayout)GetView(R.id.recList);
        SetClick(R.id.btnRecAll,this);
        SetClick(R.id.btnRecNone,this);
        SetClick(R.id.btnRecWps,this);
        SetClick(R.id.btnRecOfs,this);
        GetView(R.id.btnItemSearch).setOnClickListener(this);
        // If reading the recipes fails, unlocked stays empty and every row starts unticked.
        ArrayList<String> unlocked = new ArrayList<>();
        try {

            JSONArray recipes = Vault.getJSONObject("survivalW").getJSONArray("recipes");
            for (int x = 0; x < recipes.length(); x++)
                unlocked.add(recipes.getString(x));
        }
        catch (Exception ex){
            ex.printStackTrace();
            super.MakeShortToast("Failed to load recipes: " + ex.getMessage());
        }
        Object[] keys = ItemDB.Weapons.keySet().toArray();
        for(int x = 0; x < keys.length; x++){
            ItemBase wp = ItemDB.Weapons.get(keys[x]);
            if(!wp.CanBeRecipe)
                continue;
            InflateItem(wp,unlocked.contains(wp.ID));
        }
        keys = ItemDB.Outfits.keySet().toArray();
        for(int x = 0; x < keys.length; x++){
            ItemBase of = ItemDB.Outfits.get(keys[x]);
            if(!of.CanBeRecipe)
                continue;
            InflateItem(of,unlocked.contains(of.ID));
        }
        FilterItems();
    }

    private void InflateItem(ItemBase item,boolean isUnlocked){
        View v = _inflater.inflate(R.layout.list_item_ch,null);
        CheckBox cb = (CheckBox)v.findViewById(R.id.listItemNamecb);
        cb.setText(item.DisplayName);
        // The initial state is set before the listener is attached, so loading saved recipes
        // records nothing in _added or _removed.
        cb.setChecked(isUnlocked);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item comes from the row's tag, which is set further down; the listener only
                // fires on later changes, by which time the tag is present.
                ItemBase ib = (ItemBase)((View)buttonView.getParent()).getTag();
                String id = ib.ID;
                if(isChecked){
                    if(!_added.contains(id))
                        _added.add(id);
                    if(_removed.contains(id))
                        _removed.remove(id);
                }
                else if(!isChecked){
                    if(_added.contains(id))
                        _added.remove(id);
                    if(!_removed.contains(id))
                        _removed.add(id);
                }
            }
        });
        TextView tv = (TextView)v.findViewById(R.id.listItemDesc);
        tv.setText(item.Description);
        v.setTag(item);
        _list.addView(v);
        // The spacer goes inside the row rather than into _list, so every child of _list is a
        // tagged row that the filter and All/None loops can treat alike.
        _inflater.inflate(R.layout.item_spacer, (ViewGroup) v);
    }

    @Override
    public EditViewBase CanGoBack() throws Exception {
        JSONArray recipes;
        try {
            // A missing recipes key counts as an empty saved list. VaultModified is set whenever
            // the rewrite succeeds, even when nothing changed.
            if (Vault.getJSONObject("survivalW").has("recipes"))
                recipes = Vault.getJSONObject("survivalW").getJSONArray("recipes");
            else
                recipes = new JSONArray();
            // Added ids go first, then saved ids that were neither unticked nor added again.
            // Example: saved [a,b], added [c], removed [b] gives [c,a].
            JSONArray newRecipes = new JSONArray();
            for (int x = 0; x < _added.size(); x++)
                newRecipes.put(_added.get(x));
            for (int y = 0; y < recipes.length(); y++) {
                String id = recipes.getString(y);
                if (!_removed.contains(id) && !_added.contains(id))
                    newRecipes.put(id);
            }
            Vault.getJSONObject("survivalW").put("recipes", newRecipes);
            EditView.VaultModified = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            super.MakeShortToast("Failed to save recipes: " + ex.getMessage());
        }
        return new EditMainView();
    }

    private void FilterItems(){
        String find = ((EditText)GetView(R.id.tbSearchTerm)).getText().toString().toLowerCase();
        for(int x = 0; x < _list.getChildCount(); x++){

            View v = _list.getChildAt(x);
            if(v.getTag() == null)
                continue;
            // Rows outside the chosen group are hidden before the text test; the match is a
            // case-insensitive substring, so an empty search shows the whole group.
            if((_filterGroup == 0 && v.getTag() instanceof ItemOutfit) || (_filterGroup == 1 && v.getTag() instanceof ItemWeapon)){
                v.setVisibility(View.GONE);
                continue;
            }
            ItemBase item = (ItemBase)v.getTag();
            v.setVisibility(item.DisplayName.toLowerCase().contains(find) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnItemSearch:
                FilterItems();
                break;
            case R.id.btnRecAll:
                for(int x = 0; x < _list.getChildCount(); x++){
                    View vv = _list.getChildAt(x);
                    // Only visible rows change, so All and None apply to the current group and
                    // search results; each setChecked passes through the listener and updates the
                    // change lists.
                    if(vv.getVisibility() == View.VISIBLE)
                        ((CheckBox)vv.findViewById(R.id.listItemNamecb)).setChecked(true);
                }
                break;
            case R.id.btnRecNone:
                for(int x = 0; x < _list.getChildCount(); x++){
                    View vv = _list.getChildAt(x);
                    if(vv.getVisibility() == View.VISIBLE)
                        ((CheckBox)vv.findViewById(R.id.listItemNamecb)).setChecked(false);
                }
                break;
            case R.id.btnRecWps:
                _filterGroup = 0;
                FilterItems();
                break;
            case R.id.btnRecOfs:
                _filterGroup = 1;
                FilterItems();
                break;
        }
    }
}
