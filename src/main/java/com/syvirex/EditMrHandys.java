/*
 * Lists every robot actor (characterType 2) as a checkbox labelled with its room, death state and
 * health, sorted by the row of the room that holds it. All, None, Heal and Delete act on the
 * ticked boxes; each checkbox's tag is the actor's own JSONObject in Vault, so healing edits the
 * save directly, while deletion goes through Utils.RemoveActorIDs by serializeId. After a heal or
 * delete, LoadList rebuilds the list from Vault and keeps the ticks and scroll position.
 */
package com.syvirex;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMrHandys extends EditViewBase implements View.OnClickListener {

    /**
     * Holds robot CheckBoxes alternating with spacer views; only the CheckBoxes carry a tag, and
     * that tag is the live actor object.
     */
    private LinearLayout _list;

    @Override
    public int GetViewResource() {
        return R.layout.edit_mrhandy;
    }

    @Override
    public void Load() {
        _list = (LinearLayout)GetView(R.id.mrHandyList);
        SetClick(R.id.btnMrhAll,this);
        SetClick(R.id.btnMrhNone,this);
        SetClick(R.id.btnMrhHeal,this);
        SetClick(R.id.btnMrhDelete,this);
        LoadList();
    }

    private void LoadList(){
        // Scroll offset and ticked serializeIds are captured before the views are cleared, so a
        // rebuild after heal or delete keeps the user's place and selection.
        int sy = _list.getScrollY();
        ArrayList<Integer> checkedIds = new ArrayList<Integer>();
        for(int x = 0; x < _list.getChildCount(); x++){
            View ch = _list.getChildAt(x);
            if(ch instanceof CheckBox && ((CheckBox) ch).isChecked())
            {
                try {
                    checkedIds.add(((JSONObject)ch.getTag()).getInt("serializeId"));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        _list.removeAllViews();
        LayoutInflater inf = Activity.getLayoutInflater();
        try {
            // Maps each robot serializeId to the room whose mrHandyList holds it; if an id appears
            // in two rooms, the later room wins.
            HashMap<Integer,JSONObject> rooms = new HashMap<Integer, JSONObject>();
            JSONArray rms = Vault.getJSONObject("vault").getJSONArray("rooms");
            for(int x = 0; x < rms.length(); x++)
            {
                JSONObject room = rms.getJSONObject(x);
                JSONArray mrs = room.getJSONArray("mrHandyList");
                for(int y = 0; y < mrs.length(); y++)
                    rooms.put(mrs.getInt(y),room);
            }
            JSONArray actors = Vault.getJSONObject("dwellers").getJSONArray("actors");
            ArrayList<CBItem> cbs = new ArrayList<CBItem>();
            for(int x = 0; x < actors.length(); x++)
            {
                //If it's a robot, add it to the list
                JSONObject act = actors.getJSONObject(x);
                if(act.getInt("characterType") == 2)
                {
                    CheckBox ch = new CheckBox(Activity);
                    ch.setTag(act);
                    String text = act.getString("name");
                    int id = act.getInt("serializeId");
                    // Robots found in no room keep Integer.MAX_VALUE, so they sort after every
                    // placed robot and are labelled Waiting.
                    int row = Integer.MAX_VALUE;
                    if(rooms.containsKey(id)) {
                        JSONObject room = rooms.get(id);
                        row = room.getInt("row");
                        String roomName = room.getString("type");
                        text += " ("+row +". row, \"" + roomName+"\"";
                    }
                    else
                        text += " (Waiting";

                    if(act.getBoolean("death"))
                        text += ", Dead";
                    // Label example: robot R1 in row 3 of a room of type X, dead with 0 health,
                    // reads R1 (3. row, "X", Dead, HP 0/5k).
                    text += ", HP "+act.getInt("health")+"/5k)";
                    ch.setText(text);
                    if(checkedIds.contains( act.getInt("serializeId"))) {
                        ch.setChecked(true);
                    }
                    CBItem item = new CBItem();
                    item.CB = ch;
                    item.SortValue = row;
                    cbs.add(item);
                }
            }
            Collections.sort(cbs, new Comparator<CBItem>() {
                @Override
                public int compare(CBItem lhs, CBItem rhs) {
                    // Compares instead of subtracting, since MAX_VALUE minus a negative row would
                    // overflow and flip the order.
                    return lhs.SortValue > rhs.SortValue ? 1 : (lhs.SortValue < rhs.SortValue) ? -1 : 0;
                }
            });
            for(int x = 0; x < cbs.size(); x++) {
                _list.addView(cbs.get(x).CB);
                // A spacer follows each CheckBox; the instanceof checks in the loops skip these
                // spacers.
                inf.inflate(R.layout.item_spacer, _list);
            }
            _list.setScrollY(sy);
        }
        catch (Exception ex){
            ex.printStackTrace();
            super.MakeShortToast("Failed to load list!");
        }
    }

    @Override
    public EditViewBase CanGoBack() throws Exception {
        // Leaving needs no save step, because heals and deletes were already written into Vault.
        return new EditMainView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnMrhAll:
                for(int x = 0; x < _list.getChildCount(); x++){
                    View ch = _list.getChildAt(x);
                    if(ch instanceof CheckBox)
                        ((CheckBox)ch).setChecked(true);
                }
                break;
            case R.id.btnMrhNone:
                for(int x = 0; x < _list.getChildCount(); x++){
                    View ch = _list.getChildAt(x);
                    if(ch instanceof CheckBox)
                        ((CheckBox)ch).setChecked(false);
                }
                break;
            case R.id.btnMrhDelete:
                try {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    for(int x = 0; x < _list.getChildCount(); x++){
                        View ch = _list.getChildAt(x);
                        if(ch instanceof CheckBox && ((CheckBox)ch).isChecked()){
                            ids.add(((JSONObject)ch.getTag()).getInt("serializeId"));
                        }
                    }
                    // Utils.RemoveActorIDs decides success; only then is the vault marked modified
                    // and the list rebuilt. An empty selection still goes through that call.
                    if(Utils.RemoveActorIDs(Vault,ids)) {
                        super.MakeShortToast("Removed!");
                        EditView.VaultModified = true;
                        LoadList();
                    }
                    else {
                        super.MakeShortToast("Failed to remove!");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    super.MakeShortToast("Failed to remove!");
                }
                break;
            case R.id.btnMrhHeal:
                for(int x = 0; x < _list.getChildCount(); x++){
                    View ch = _list.getChildAt(x);
                    if(ch instanceof CheckBox && ((CheckBox)ch).isChecked()){
                        // The tag is the same object held in Vault's actors array, so these puts
                        // change the save directly; 5000 health matches the 5k shown in the
                        // labels.
                        JSONObject actor = (JSONObject)ch.getTag();
                        try {
                            actor.put("health",5000);
                            actor.put("death",false);
                            super.MakeShortToast("Done!");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            super.MakeShortToast("Failed to heal!");
                        }
                        EditView.VaultModified = true;
                    }
                }
                super.MakeShortToast("Done!");
                // The rebuild refreshes the HP and Dead text while keeping the ticks.
                LoadList();
                break;
        }
    }

    class CBItem {
        public CheckBox CB;
        public int SortValue;
    }
}
