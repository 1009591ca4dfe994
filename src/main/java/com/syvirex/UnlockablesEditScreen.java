/*
 * Shows and edits one category at a time of the unlock lists stored in the vault's "survivalW"
 * JSON object, as a column of check boxes. Load wires every button to onClick, keeps a reference
 * to that object and fills the list with dwellers. A category button's click runs LoadList, which
 * reads that category's array into _unlocks (and breeds into _unlockedBreeds for pets), records
 * the key in _activeArray and adds one tagged check box per known item. Toggling a box makes
 * onCheckedChanged add or remove the item's code, after which UpdateArray writes the lists back
 * into the JSON and marks the vault modified.
 */
package com.syvirex;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlockablesEditScreen extends EditViewBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public int GetViewResource() { return R.layout.edit_unlockables; }

    @Override
    public void Load() {
        // Category buttons and the All/None buttons share this class as click listener; onClick
        // treats any id other than All/None as a category and passes it to LoadList.
        SetClick(R.id.unlockDwellers,this);
        SetClick(R.id.unlockWeapons,this);
        SetClick(R.id.unlockOutfits,this);
        SetClick(R.id.unlockPets,this);
        SetClick(R.id.unlockJunk,this);
        SetClick(R.id.btnAllU,this);
        SetClick(R.id.btnNoneU,this);
        _list=(LinearLayout)GetView(R.id.unlockList);
        _inf=Activity.getLayoutInflater();
        try {
            // The object is kept and changed in place: UpdateArray puts rebuilt arrays back into
            // this same instance, so edits reach the vault without copying.
            surv=Vault.getJSONObject("survivalW");
            // Dwellers are the category shown when the screen opens; if the lookup above throws,
            // no list is built and only the toast appears.
            LoadList(R.id.unlockDwellers);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            MakeShortToast("Failed to load Survival Guide!");
        }
    }

    /**
     * Key of the survival array now shown; UpdateArray writes _unlocks back under this key, so it
     * must always name the category whose boxes are on screen.
     */
    private String _activeArray;
    private JSONObject surv;
    /**
     * Codes of the active category with their first character removed; cleared and refilled on
     * every category load, so it never mixes categories.
     */
    private ArrayList<String> _unlocks = new ArrayList<String>();
    /**
     * Breed numbers, filled only when the pets category is loaded and written back only from
     * there.
     */
    private ArrayList<Integer> _unlockedBreeds=new ArrayList<Integer>();
    private LinearLayout _list;
    private LayoutInflater _inf;

    private void LoadList(int id) {
        // Old boxes are dropped and scrolling reset so a newly chosen category starts at its top
        // with no leftover boxes.
        _list.removeAllViews();
        _list.setScrollY(0);
        switch(id) {
            case R.id.unlockOutfits:
                try {
                    JSONArray unlocked=surv.getJSONArray("outfits");
                    _unlocks.clear();
                    _activeArray="outfits";
                    int x=0;
                    // Each stored string loses its first character, e.g. "Oabc" becomes "abc"; an
                    // empty string makes substring throw, which the catch below turns into a
                    // toast.
                    for(x=0;x<unlocked.length();x++) _unlocks.add(unlocked.getString(x).substring(1));
                    // Box order follows the map's key-set order; the key array is indexed
                    // alongside size(), so both must come from the same unchanged map.
                    Object[] keys=ItemDB.Outfits.keySet().toArray();
                    for(x=0;x<ItemDB.Outfits.size();x++) {
                        final CheckBox cb = new CheckBox(Activity);
                        ItemBase tp = ItemDB.Outfits.get(keys[x]);
                        cb.setTag(tp);
                        cb.setText(tp.DisplayName);
                        // The checked state is set before the listener is attached, so building
                        // the list never fires onCheckedChanged and never rewrites the array.
                        cb.setChecked(_unlocks.contains(tp.CodeName));
                        cb.setOnCheckedChangeListener(this);
                        _list.addView(cb);
                        // A spacer view follows every box; it is inflated without attaching and
                        // added explicitly, and the All/None loops skip it because it is not a
                        // CheckBox.
                        View sep=_inf.inflate(R.layout.item_spacer,_list,false);
                        _list.addView(sep);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    MakeShortToast("An error ocurred: " + ex.getMessage());
                }
                break;
            case R.id.unlockWeapons:
                try {
                    JSONArray unlocked=surv.getJSONArray("weapons");
                    _unlocks.clear();
                    _activeArray="weapons";
                    int x=0;
                    for(x=0;x<unlocked.length();x++) _unlocks.add(unlocked.getString(x).substring(1));
                    Object[] keys=ItemDB.Weapons.keySet().toArray();
                    for(x=0;x<ItemDB.Weapons.size();x++) {
                        final CheckBox cb = new CheckBox(Activity);
                        ItemBase tp = ItemDB.Weapons.get(keys[x]);
                        cb.setTag(tp);
                        cb.setText(tp.DisplayName);
                        cb.setChecked(_unlocks.contains(tp.CodeName));
                        cb.setOnCheckedChangeListener(this);
                        _list.addView(cb);
                        View sep=_inf.inflate(R.layout.item_spacer,_list,false);
                        _list.addView(sep);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    MakeShortToast("An error ocurred: " + ex.getMessage());
                }
                break;
            case R.id.unlockPets:
                try {
                    JSONArray unlocked=surv.getJSONArray("pets");
                    _unlocks.clear();
                    _activeArray="pets";
                    int x=0;
                    for(x=0;x<unlocked.length();x++) _unlocks.add(unlocked.getString(x).substring(1));
                    for(x=0;x<ItemDB.Pets.size();x++) {
                        PetPrototype pt=ItemDB.Pets.get(x);
                        // Only legendary pets get a box, but codes of other pets already in the
                        // array stay in _unlocks and are written back unchanged.
                        if(pt.Rarity != Rarity.Legendary) continue;
                        final CheckBox cb = new CheckBox(Activity);
                        cb.setTag(pt);
                        cb.setText("Pet: " + pt.BaseName + "(" + pt.PetType + ", " + pt.Rarity + ")");
                        cb.setChecked(_unlocks.contains(pt.CodeID));
                        cb.setOnCheckedChangeListener(this);
                        _list.addView(cb);
                        View sep=_inf.inflate(R.layout.item_spacer,_list,false);
                        _list.addView(sep);
                    }
                    _unlockedBreeds.clear();
                    JSONArray breeds=surv.getJSONArray("breeds");
                    // Breeds are stored as prefixed numbers, e.g. "O4" becomes 4; a non-numeric
                    // entry throws NumberFormatException and lands in the catch.
                    for(x=0;x<breeds.length();x++) _unlockedBreeds.add(Integer.parseInt(breeds.getString(x).substring(1)));
                    PetBreed[] brds=PetBreed.values();
                    for(x=0;x<brds.length;x++) {
                        final CheckBox cb = new CheckBox(Activity);
                        cb.setTag(brds[x]);
                        cb.setText("Breed: " + brds[x].name());
                        // The int from getValue is boxed, so contains compares Integer values with
                        // equals rather than by identity.
                        cb.setChecked(_unlockedBreeds.contains(brds[x].getValue()));
                        cb.setOnCheckedChangeListener(this);
                        _list.addView(cb);
                        View sep=_inf.inflate(R.layout.item_spacer,_list,false);
                        _list.addView(sep);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    MakeShortToast("An error ocurred: " + ex.getMessage());
                }
                break;
            case R.id.unlockJunk:
                try {
                    JSONArray unlocked=surv.getJSONArray("junk");
                    _unlocks.clear();
                    _activeArray="junk";
                    int x=0;
                    for(x=0;x<unlocked.length();x++) _unlocks.add(unlocked.getString(x).substring(1));
                    Object[] keys=ItemDB.Junks.keySet().toArray();
                    for(x=0;x<ItemDB.Junks.size();x++) {
                        final CheckBox cb = new CheckBox(Activity);
                        JunkItem tp = ItemDB.Junks.get(keys[x]);
                        cb.setTag(tp);
                        cb.setText(tp.DisplayName);
                        cb.setChecked(_unlocks.contains(tp.CodeName));
                        cb.setOnCheckedChangeListener(this);
                        _list.addView(cb);
                        View sep=_inf.inflate(R.layout.item_spacer,_list,false);
                        _list.addView(sep);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    MakeShortToast("An error ocurred: " + ex.getMessage());
                }
                break;
            case R.id.unlockDwellers:
                try {
                    JSONArray unlocked=surv.getJSONArray("dwellers");
                    _unlocks.clear();
                    _activeArray="dwellers";
                    int x=0;
                    for(x=0;x<unlocked.length();x++) _unlocks.add(unlocked.getString(x).substring(1));
                    for(x=0;x<ItemDB.LegendaryDwellers.size();x++) {
                        final CheckBox cb = new CheckBox(Activity);
                        DwellerPrototype tp = ItemDB.LegendaryDwellers.get(x);
                        cb.setTag(tp);
                        cb.setText(tp.Name + " " + tp.LastName);
                        cb.setChecked(_unlocks.contains(tp.CodeName));
                        cb.setOnCheckedChangeListener(this);
                        _list.addView(cb);
                        View sep=_inf.inflate(R.layout.item_spacer,_list,false);
                        _list.addView(sep);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    MakeShortToast("An error ocurred: " + ex.getMessage());
                }
                break;
        }
    }

    /**
     * While true, UpdateArray returns at once, so bulk toggling does not rebuild the JSON array
     * once per box.
     */
    private boolean _noUpdate=false;

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnAllU:
                // Each setChecked still fires onCheckedChanged, which updates _unlocks or
                // _unlockedBreeds; only the JSON write is deferred to the single UpdateArray call
                // after the loop.
                _noUpdate=true;
                // In the pets view this marks both the pet boxes and the breed boxes, since both
                // are CheckBox children of the same list.
                for(int x=0;x<_list.getChildCount();x++) {
                   View v = _list.getChildAt(x);
                   if(v instanceof CheckBox) {
                       CheckBox cb=(CheckBox)v;
                       cb.setChecked(true);
                   }
                }
                _noUpdate=false;
                UpdateArray();
                break;
            case R.id.btnNoneU:
                _noUpdate=true;
                for(int x=0;x<_list.getChildCount();x++) {
                    View v = _list.getChildAt(x);
                    if(v instanceof CheckBox) {
                        CheckBox cb=(CheckBox)v;
                        cb.setChecked(false);
                    }
                }
                _noUpdate=false;
                UpdateArray();
                break;
            default:
                // Any other view wired in Load is a category button; LoadList ignores ids that
                // match none of its cases after clearing the list.
                LoadList(view.getId());
        }
    }

    private void UpdateArray() {
        // Called after every single toggle, so the JSON always matches the boxes except during an
        // All/None loop.
        if(_noUpdate) return;
        try {
            int x;
            // Entries in the save are stored with a leading "O"
            if(_activeArray.equalsIgnoreCase("pets")) {
                // Breeds are rewritten only while pets are active, because _unlockedBreeds is
                // loaded only then and would otherwise hold stale or empty data.
                JSONArray breeds=new JSONArray();
                for(x=0;x<_unlockedBreeds.size();x++) breeds.put("O" + String.valueOf(_unlockedBreeds.get(x)));
                surv.put("breeds",breeds);
            }
            JSONArray unlocked=new JSONArray();
            // The prefix is restored, so "abc" is stored as "Oabc"; entries keep their _unlocks
            // order, with newly checked ones appended at the end.
            for(x=0;x<_unlocks.size();x++) unlocked.put("O"+_unlocks.get(x));
            surv.put(_activeArray,unlocked);
            EditView.VaultModified=true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            MakeShortToast("An error ocurred: " + ex.getMessage());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView instanceof CheckBox) {
            Object tag=buttonView.getTag();
            // The tag's type decides which code is used: dwellers, junk and generic items use
            // CodeName, pets use CodeID and breeds use their int value.
            if(tag instanceof DwellerPrototype) {
                DwellerPrototype dw=(DwellerPrototype) tag;
                // The contains checks keep the lists free of duplicates and skip the write when
                // the state did not actually change.
                if(isChecked && !_unlocks.contains(dw.CodeName)) {
                    _unlocks.add(dw.CodeName);
                    UpdateArray();
                }
                if(!isChecked && _unlocks.contains(dw.CodeName)) {
                    _unlocks.remove(dw.CodeName);
                    UpdateArray();
                }
            }
            else if(tag instanceof PetPrototype) {
                PetPrototype pp=(PetPrototype) tag;
                if(isChecked && !_unlocks.contains(pp.CodeID)) {
                    _unlocks.add(pp.CodeID);
                    UpdateArray();
                }
                if(!isChecked && _unlocks.contains(pp.CodeID)) {
                    _unlocks.remove(pp.CodeID);
                    UpdateArray();
                }
            }
            else if(tag instanceof JunkItem) {
                JunkItem ib=(JunkItem) tag;
                if(isChecked && !_unlocks.contains(ib.CodeName)) {
                    _unlocks.add(ib.CodeName);
                    UpdateArray();
                }
                if(!isChecked && _unlocks.contains(ib.CodeName)) {
                    _unlocks.remove(ib.CodeName);
                    UpdateArray();
                }
            }
            else if(tag instanceof PetBreed) {
                PetBreed pb=(PetBreed)tag;
                int value=pb.getValue();
                if(isChecked && !_unlockedBreeds.contains(value)) {
                    _unlockedBreeds.add(value);
                    UpdateArray();
                }
                if(!isChecked && _unlockedBreeds.contains(value)) {
                    // The cast makes ArrayList call remove(Object) and delete the value; with a
                    // bare int it would remove by index instead.
                    _unlockedBreeds.remove((Integer)value);
                    UpdateArray();
                }
            }
            else if(tag instanceof ItemBase) {
                ItemBase ib=(ItemBase) tag;
                if(isChecked && !_unlocks.contains(ib.CodeName)) {
                    _unlocks.add(ib.CodeName);
                    UpdateArray();
                }
                if(!isChecked && _unlocks.contains(ib.CodeName)) {
                    _unlocks.remove(ib.CodeName);
                    UpdateArray();
                }
            }
        }
    }
}
