/*
 * Main menu of the vault editor. Load wires every button to onClick and, once per session, warns
 * when the save's appVersion is newer than the game version the editor targets. onClick either
 * swaps in another edit view through EditView.ChangeEditView or edits the shared Vault JSON in
 * place, setting EditView.VaultModified when a change succeeds and showing a toast either way. The
 * storage button opens an inventory dialog whose Done callback folds its result into the same
 * modified flag, and the save button hands off to EditView.Save.
 */
package com.syvirex;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMainView extends EditViewBase implements View.OnClickListener, InventoryEditDialog.OnDone {

    /**
     * Built once in Load and reused by every storage button press; this view is passed as its
     * OnDone listener.
     */
    private InventoryEditDialog _storageEdit;

    @Override
    public int GetViewResource() {
        return R.layout.edits;
    }

    @Override
    public void Load() {
        //Save button
        // The raw JSON export button stays hidden on the main menu.
        GetView(R.id.btnSaveJson).setVisibility(View.GONE);
        SetClick(R.id.btnVaultInfo,this); //Open basic vault info edit view
        SetClick(R.id.btnVaultSave,this); //Save the vault
        SetClick(R.id.btnBasicRes,this); //Open basic resources edit view
        SetClick(R.id.btnRemoveRocks,this); //Remove free rocks
        SetClick(R.id.btnDwellerEdit,this); //Dweller edit view
        SetClick(R.id.btnLunchboxEdit,this); //Lunchbox edit view
        SetClick(R.id.btnEditDeathclaw,this); //Deathclaw edit view
        SetClick(R.id.btnEditStorage,this); //Storage edit dialog
        SetClick(R.id.btnUnlockAll,this); //Unlock view
        SetClick(R.id.btnObjComp,this); //Objectives view
        SetClick(R.id.btnDeadMrRemove,this); //Remove dead robots
        SetClick(R.id.btnMrHandyManage,this); //Robot management
        SetClick(R.id.btnPetHeal,this); //Pet healing
        SetClick(R.id.btnRoomUnlock,this); //Room unlock
        SetClick(R.id.btnStopIncidents,this); //Incident stopper
        SetClick(R.id.btnEditRecipes,this); //Recipes view
        // The dialog is created before any click can reach the storage case, which relies on it
        // being non-null.
        _storageEdit = new InventoryEditDialog(Activity, this, true);
        try {
            // Warns at most once per session, because the static flag stays set after the first
            // warning and reopening this menu skips the check. A save without an appVersion key is
            // never compared.
            if (Vault.has("appVersion") && !EditView.VaultVersionMismatchWarned) {

                String ver = Vault.getString("appVersion").trim();
                Version saveVer = new Version(ver);
                Version edGameVer = new Version(Update.FSGameVersion);
                // A compareTo result above zero means the save's version is higher than the
                // targeted one; equal or older saves pass silently.
                if (saveVer.compareTo(edGameVer) > 0) {
                    EditView.VaultVersionMismatchWarned = true;
                    Utils.MessageBox("The save is from a newer version of the game ("+ver+"). The current version of the editor was designed to edit an older version ("+Update.FSGameVersion+"). Unexpected results may happen! Backup your vault!");
                }
            }
        }
        catch (Exception ex){
            // Any lookup or version parse failure is only printed, so a malformed version string
            // never stops the menu from loading.
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Navigation cases build a fresh view each time; editing cases mark the vault modified
        // only after their JSON edits finish without an exception.
        switch (view.getId()) {
            case R.id.btnVaultInfo:
                EditView.ChangeEditView(new EditVaultInfo());
                break;
            case R.id.btnBasicRes:
                EditView.ChangeEditView(new EditBasicResources());
                break;
            case R.id.btnDwellerEdit:
                EditView.ChangeEditView(new EditDwellerEditView());
                break;
            case R.id.btnLunchboxEdit:
                EditView.ChangeEditView(new EditLunchboxView());
                break;
            case R.id.btnEditStorage:
                try {
                    // The dialog gets the live inventory object on every open, so its edits land
                    // directly in Vault, and Done later reports whether anything changed.
                    _storageEdit.SetInventorySource(Vault.getJSONObject("vault").getJSONObject("inventory"));
                    _storageEdit.show();
                    _storageEdit.Maximize();
                }
                catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(Activity, "Failed to edit storage: " + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMrHandyManage:
                EditView.ChangeEditView(new EditMrHandys());
                break;
            case R.id.btnEditDeathclaw:
                EditView.ChangeEditView(new EditDeathclaw());
                break;
            case R.id.btnEditRecipes:
                EditView.ChangeEditView(new EditRecipes());
                break;
            case R.id.btnUnlockAll:
                EditView.ChangeEditView(new UnlockablesEditScreen());
                break;
            case R.id.btnStopIncidents:
                try {
                    JSONObject em = Vault.getJSONObject("vault").getJSONObject("emergencyData");
                    // The emergency data is replaced rather than patched: only randomEventTaskId
                    // is carried over and active is set to false, so every other field of the old
                    // object is dropped. A missing randomEventTaskId throws before the put and
                    // leaves the old object in place.
                    JSONObject newObj = new JSONObject();
                    newObj.put("randomEventTaskId",em.getInt("randomEventTaskId"));
                    newObj.put("active",false);
                    Vault.getJSONObject("vault").put("emergencyData",newObj);
                    super.MakeShortToast("Incidents stopped!");
                    EditView.VaultModified = true;
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(Activity, "An error ocurred! " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRoomUnlock:
                try {
                    JSONObject unlock = Vault.getJSONObject("unlockableMgr");
                    JSONArray locked = unlock.getJSONArray("objectivesInProgress");
                    JSONArray completed = unlock.getJSONArray("completed");
                    // Each in-progress entry adds its objectiveID string to completed, appended
                    // without checking for an existing copy; two in-progress entries and five
                    // completed ones give seven completed.
                    for(int x = 0; x < locked.length(); x++)
                    {
                        completed.put(locked.getJSONObject(x).getString("objectiveID"));
                    }
                    // Emptying the in-progress list after the copy keeps an objective from sitting
                    // in both arrays.
                    unlock.put("objectivesInProgress",new JSONArray());
                    unlock.put("completed",completed);
                    super.MakeShortToast("Done!");
                    EditView.VaultModified = true;
                }
                catch (Exception e){
                    Toast.makeText(Activity, "Failed to unlock rooms! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.btnPetHeal:
                try {
                    JSONArray actors = Vault.getJSONObject("dwellers").getJSONArray("actors");
                    for(int x = 0; x < actors.length(); x++)
                    {
                        JSONObject actor = actors.getJSONObject(x);
                        // Only actors of type 3 are changed, and VaultModified is set inside the
                        // loop, so a vault with no such actors is not marked modified although the
                        // toast still shows.
                        if(actor.getInt("characterType") == 3) { //Pet
                            actor.put("health", 5000);
                            actor.put("death",false); //Wake up
                            EditView.VaultModified = true;
                        }
                    }
                    Vault.getJSONObject("dwellers").put("actors",actors);
                    super.MakeShortToast("Pets healed!");
                }
                catch (JSONException e){
                    Toast.makeText(Activity, "Failed to heal! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.btnDeadMrRemove:
                try {
                    JSONObject dwellers = Vault.getJSONObject("dwellers");
                    JSONArray actors = dwellers.getJSONArray("actors");
                    JSONArray keptActors = new JSONArray();
                    for(int x = 0; x < actors.length(); x++)
                    {
                        JSONObject actor = actors.getJSONObject(x);
                        //If it's not a robot, or alive (has some health and isn't in death state) add to new array
                        if(actor.getInt("characterType") != 2 || (!actor.getBoolean("death") && actor.getDouble("health") > 0))
                        {
                            keptActors.put(actor);
                        }
                    }
                    // The filtered copy replaces the actors array; the rooms' mrHandyList arrays
                    // are not touched here.
                    dwellers.put("actors",keptActors);
                    EditView.VaultModified = true;
                    Toast.makeText(Activity, (actors.length() - keptActors.length()) + " Mr.Handys removed!", Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e){
                    Toast.makeText(Activity, "Failed to heal! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.btnRemoveRocks:
                try {
                    JSONObject vault = Vault.getJSONObject("vault");
                    // All rocks are cleared by swapping in an empty array; a failure shows a toast
                    // without printing the trace.
                    vault.put("rocks",new JSONArray());
                    super.MakeShortToast("Rocks removed!");
                    EditView.VaultModified = true;
                }
                catch (Exception e){
                    super.MakeShortToast("Failed to remove rocks :(");
                }
                break;
            case R.id.btnObjComp:
                EditView.ChangeEditView(new EditObjectivesView());
                break;
            case R.id.btnSaveJson:
                try {
                    // Writes the whole Vault as one JSON string to vault.json at the external
                    // storage root; FileOutputStream truncates an existing file, so earlier
                    // content is overwritten.
                    File myFile = new File(Environment.getExternalStorageDirectory(), "vault.json");
                    myFile.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(myFile);
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.append(Vault.toString());
                    myOutWriter.close();
                    fOut.close();
                    Toast.makeText(Activity, "Vault saved to /sdcard/vault.json",Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    Toast.makeText(Activity, "Failed to save vault to /sdcard/vault.json: " + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnVaultSave: {
                // The interstitial is requested before EditView.Save runs; this is the last case,
                // so no break is needed.
                CBDelegate.ShowIntersistial(false);
                EditView.Save();
            }
        }
    }

    @Override
    public void Done(boolean changed) {
        // A change in the storage dialog marks the vault modified; no change keeps an earlier one.
        EditView.VaultModified |= changed;
    }
}
