/*
 * Bulk-edits the dwellers, wasteland teams, rooms and timed tasks held in the shared Vault JSON
 * object from one screen of buttons. Load registers this object as the click listener for each
 * button. onClick then dispatches on the view id to one of three things: an inline edit, a dialog
 * whose positive button runs the edit, or the helpers MakeRandomDweller and RemoveCrap.
 * OnDwellerSelect is the callback for DwellerPickDialog, which the add-dweller button opens. Edits
 * change Vault in place and set EditView.VaultModified when they succeed, and most cases report a
 * thrown exception's message in a short toast. The emptyDwellerJSON template seeds both the
 * new-dweller editor and each random dweller.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor view used to edit actual dwellers!
 *
 */
public class EditDwellerEditView extends EditViewBase implements View.OnClickListener, DwellerPickDialog.OnSelect {

    // Empty dweller JSON
    private static String emptyDwellerJSON = "{\"serializeId\":0,\"name\":\"First\",\"lastName\":\"Last\",\"happiness\":{\"happinessValue\":100.00},"
            + "\"health\":{\"healthValue\":105.00,\"radiationValue\":0.00,\"permaDeath\":false,\"lastLevelUpdated\":1,\"maxHealth\":105.00},"
            + "\"experience\":{\"experienceValue\":0.00,\"currentLevel\":1,\"storage\":0,\"accum\":0,\"needLvUp\":false,\"wastelandExperience\":0},"
            + "\"relations\":{\"relations\":[],\"partner\":-1,\"lastPartner\":-1,\"ascendants\":[-1,-1,-1,-1,-1,-1]},"
            + "\"equipment\":{\"storage\":{\"resources\":{\"Nuka\":0.00,\"Food\":0.00,\"Energy\":0.00,\"Water\":0.00,\"StimPack\":0.00,\"RadAway\":0.00,"
            + "\"Lunchbox\":0.00,\"MrHandy\":0.00,\"PetCarrier\":0.00},\"bonus\":{\"Nuka\":0.00,\"Food\":0.00,\"Energy\":0.00,\"Water\":0.00,\"StimPack\":0.00,"
            + "\"RadAway\":0.00,\"Lunchbox\":0.00,\"MrHandy\":0.00,\"PetCarrier\":0.00}},\"inventory\":{\"items\":[]}},"
            + "\"gender\":1,"
            + "\"stats\":{\"stats\":[{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00},{\"value\":1,\"mod\":0,\"exp\":0.00}]},"
            + "\"pregnant\":false,\"babyReady\":false,\"assigned\":false,\"sawIncident\":false,\"WillGoToWasteland\":false,\"WillBeEvicted\":false,\"IsEvictedWaitingForFollowers\":false,"
            + "\"skinColor\":4285552709,\"hairColor\":4294967122,\"outfitColor\":4294967295,\"pendingExperienceReward\":0,"
            + "\"hair\":\"03\",\"equipedOutfit\":{\"id\":\"jumpsuit\",\"type\":\"Outfit\",\"hasBeenAssigned\":false,\"hasRandonWeaponBeenAssigned\":false},"
            + "\"equipedWeapon\":{\"id\":\"Fist\",\"type\":\"Weapon\",\"hasBeenAssigned\":false,\"hasRandonWeaponBeenAssigned\":false},\"savedRoom\":-1,\"lastChildBorn\":-1,"
            + "\"rarity\":\"Normal\",\"deathTime\":-1}";

    /**
     * Supplies the layout that holds the button ids wired up in Load.
     */
    @Override
    public int GetViewResource() {
        return R.layout.edit_dweller_base;
    }

    /**
     * Each SetClick routes a button to onClick below, so a new button needs both a line here and a
     * case there; an id that has a case but no SetClick never reaches onClick.
     */
    @Override
    public void Load() {
        SetClick(R.id.btnDwEdit, this);
        SetClick(R.id.btnDwHealAll, this);
        SetClick(R.id.btnDwCureAll, this);
        SetClick(R.id.btnDwMaxStatAll, this);
        SetClick(R.id.btnDwHappyAll, this);
        SetClick(R.id.btnDwAll, this);
        SetClick(R.id.btnDw50All, this);
        SetClick(R.id.btnDwSuperAll, this);
        SetClick(R.id.btnResurect, this);
        SetClick(R.id.btnDwClearHierarchy, this);
        SetClick(R.id.btnAdddw, this);
        SetClick(R.id.btnDwRemoveCrap, this);
        SetClick(R.id.btnDwRemoveCrapJunk, this);
        SetClick(R.id.btnRetExps, this);
        SetClick(R.id.btnDwDeadRemove, this);
        SetClick(R.id.btnNwDweller, this);
        SetClick(R.id.btnDwellerRes, this);
        SetClick(R.id.btnDwSetHappiness, this);
        SetClick(R.id.btnDwAddRandom, this);
        SetClick(R.id.btnDwRndWithName, this);
        SetClick(R.id.dwBreedAll, this);
        SetClick(R.id.dwHaveBabyAll, this);
        SetClick(R.id.dwGrowAll, this);
        SetClick(R.id.csvExport, this);
        SetClick(R.id.csvExport2, this);
        SetClick(R.id.dwAbortAll, this);
        SetClick(R.id.btnExpTimes, this);
        SetClick(R.id.btnWSteams, this);
    }


    @Override
    public void onClick(View v) {
        // Each case reads its Vault paths fresh on the click, so edits made elsewhere in the
        // editor are seen. JSON arrays are changed in place, and where a case rebuilds an array
        // and puts it back, the same objects stay in the same order.
        switch (v.getId()) {
            case R.id.btnDwEdit:
                EditView.ChangeEditView(new EditDwellerList());
                break;
            case R.id.btnAdddw:
                try {
                    // The spawner's dwellersWaiting array is treated as full at exactly 10
                    // entries, the same limit btnRetExps and MakeRandomDweller check. The picker
                    // dialog therefore only opens when a slot is free, and the chosen dweller
                    // comes back through OnDwellerSelect.
                    JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
                    if (waiting.length() == 10) {
                        MakeShortToast("The waiting line is full (max 10 dwellers)!");
                    } else {
                        DwellerPickDialog dw = new DwellerPickDialog(Activity, this);
                        dw.show();
                        dw.Maximize();
                    }
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnNwDweller:
                // Opens the single-dweller editor on the template string rather than on an
                // existing dweller from Vault.
                EditView.ChangeEditView(new EditDweller(emptyDwellerJSON));
                break;
            case R.id.btnDwAddRandom:
                // A null name makes MakeRandomDweller keep its default first name and its
                // gender-based last name.
                MakeRandomDweller(null);
                break;
            case R.id.btnDwRndWithName:
                AlertDialog.Builder nameBuilder = new AlertDialog.Builder(Activity);
                nameBuilder.setTitle("Random dweller name");
                final EditText nameInput = new EditText(Activity);
                nameInput.setHint("Enter the name of your dweller (separated by space)");
                nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                nameBuilder.setView(nameInput);

                nameBuilder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The raw text, possibly empty, goes to MakeRandomDweller, which treats an
                        // empty string the same as null.
                        String text = nameInput.getText().toString();
                        MakeRandomDweller(text);
                    }
                });

                nameBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                nameBuilder.show();
                break;
            case R.id.btnDwSetHappiness:
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity);
                builder.setTitle("Set happiness");
                final EditText input = new EditText(Activity);
                input.setHint("Enter the happiness % you want.");
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Input is limited to the number keyboard and passed through InputFilterMinMax
                // with bounds 0 and 100 before it reaches the handler.
                input.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                builder.setView(input);

                builder.setPositiveButton("Change happiness", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String text = input.getText().toString();
                        // Empty input is rejected here. Digits beyond int range would make
                        // parseInt throw, and the catch below reports that.
                        if (text != null && text.length() != 0) {
                            try {
                                // The same whole number goes to every dweller, so 75 makes each
                                // happinessValue 75. An empty dweller list changes nothing but
                                // still reports success and marks the vault modified.
                                int happiness = Integer.parseInt(text);
                                JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");

                                for (int x = 0; x < dws.length(); x++) {
                                    // An int replaces the stored value whatever its type, while
                                    // the template holds 100.00.
                                    dws.getJSONObject(x).getJSONObject("happiness").put("happinessValue", happiness);
                                }
                                MakeShortToast("Happiness levels changed!");
                                EditView.VaultModified = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(Activity, "An error ocurred: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Activity, "Invalid happiness value!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                builder.show();
                break;
            case R.id.btnDwHealAll:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        JSONObject hp = dw.getJSONObject("health");
                        // getInt truncates a fractional maxHealth, so a maxHealth of 105.5 gives
                        // healthValue 105.
                        hp.put("healthValue", hp.getInt("maxHealth"));
                    }
                    MakeShortToast("All healed!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDwCureAll:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        JSONObject hp = dw.getJSONObject("health");
                        // Only radiation is cleared; healthValue and maxHealth stay as they are.
                        hp.put("radiationValue", 0);
                    }
                    MakeShortToast("All cured!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDwMaxStatAll:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        JSONArray stats = dw.getJSONObject("stats").getJSONArray("stats");
                        for (int y = 1; y < stats.length(); y++) { // Start with y=1, the first stat is left untouched
                            JSONObject stat = stats.getJSONObject(y);
                            stat.put("value", 10);
                        }
                    }
                    MakeShortToast("Stats maxed!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDwHappyAll:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        JSONObject happyCont = dw.getJSONObject("happiness");
                        // 100 matches the happiness the template starts a dweller with.
                        happyCont.put("happinessValue", 100);
                    }
                    MakeShortToast("Dwellers are now happy!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDw50All:
                try {
                    int[] xps = Activity.getResources().getIntArray(R.array.xps);
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        JSONObject hp = dw.getJSONObject("health");
                        // maxHealth is only raised to 664, never lowered. healthValue is left
                        // alone, so a dweller can end below its new maximum until it is healed.
                        int newHealth = 664;
                        if (hp.getInt("maxHealth") < newHealth)
                            hp.put("maxHealth", newHealth);

                        JSONObject xp = dw.getJSONObject("experience");
                        xp.put("currentLevel", 50);
                        // The experience value is the last entry of the xps integer array
                        // resource, paired with level 50. An empty array would throw an index
                        // exception, which the catch below reports.
                        xp.put("experienceValue", xps[xps.length - 1]);
                    }
                    MakeShortToast("Done!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDwAll:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        // Heal
                        JSONObject hp = dw.getJSONObject("health");
                        // Applies the heal, cure, happy and max-stat buttons' steps in one pass
                        // over the dwellers; maxHealth itself is not changed.
                        hp.put("healthValue", hp.getInt("maxHealth"));

                        // Cure
                        hp.put("radiationValue", 0);

                        // Happy
                        JSONObject happyCont = dw.getJSONObject("happiness");
                        happyCont.put("happinessValue", 100);

                        // Max stats
                        JSONArray stats = dw.getJSONObject("stats").getJSONArray("stats");
                        for (int y = 1; y < stats.length(); y++) { // Start with y=1, the first stat is left untouched
                            JSONObject stat = stats.getJSONObject(y);
                            stat.put("value", 10);
                        }
                    }
                    MakeShortToast("Done!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDwSuperAll:
                try {
                    int[] xps = Activity.getResources().getIntArray(R.array.xps);
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        // Heal
                        JSONObject hp = dw.getJSONObject("health");
                        // Unlike btnDw50All, maxHealth is set to 664 even when it was higher. It
                        // has to be written before healthValue reads it back, so that the dweller
                        // ends at full health at the new maximum.
                        hp.put("maxHealth", 664);
                        hp.put("healthValue", hp.getInt("maxHealth"));

                        // Cure
                        hp.put("radiationValue", 0);

                        // Happy
                        JSONObject happyCont = dw.getJSONObject("happiness");
                        happyCont.put("happinessValue", 100);

                        // Max stats
                        JSONArray stats = dw.getJSONObject("stats").getJSONArray("stats");
                        for (int y = 1; y < stats.length(); y++) { // Start with y=1, the first stat is left untouched
                            JSONObject stat = stats.getJSONObject(y);
                            stat.put("value", 10);
                        }

                        JSONObject xp = dw.getJSONObject("experience");
                        xp.put("currentLevel", 50);
                        // Uses the same level and experience pair as btnDw50All, taken from the
                        // last xps entry.
                        xp.put("experienceValue", xps[xps.length - 1]);
                    }
                    MakeShortToast("Done!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnWSteams:
                // The dialog is given the shared Vault and EditView, so its edits land in the same
                // data; this case itself does not set VaultModified.
                WastelandTeamResources res = new WastelandTeamResources(Activity, Vault, EditView);
                res.show();
                res.Maximize();
                break;
            case R.id.btnExpTimes:
                AlertDialog.Builder alert = new AlertDialog.Builder(Activity);

                alert.setTitle("Enter the time for all exploring dwellers (seconds):");
                final EditText timeInput = new EditText(Activity);
                // The filter bounds the value at 0 to Integer.MAX_VALUE, so Integer.valueOf below
                // gets a value that fits an int.
                timeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                timeInput.setRawInputType(Configuration.KEYBOARD_12KEY);
                timeInput.setFilters(new InputFilter[]{new InputFilterMinMax(0, Integer.MAX_VALUE)});

                alert.setView(timeInput);

                alert.setPositiveButton("Set time", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
                            // newTeams receives the same team objects in the same order, so replacing
                            // the teams keeps every team.
                            JSONArray newTeams = new JSONArray();
                            for (int x = 0; x < teams.length(); x++) {
                                JSONObject team = teams.getJSONObject(x);
                                // The text is parsed once per team, and every team, whatever its
                                // status, gets the same elapsedTimeAliveExploring value. An empty
                                // field throws on the first team before any put, so no team
                                // changes; with no teams, nothing is parsed and the toast still
                                // says Done.
                                team.put("elapsedTimeAliveExploring", Integer.valueOf(timeInput.getText().toString()));
                                newTeams.put(team);
                            }
                            Vault.getJSONObject("vault").getJSONObject("wasteland").put("teams", newTeams);
                            Toast.makeText(Activity, "Done!", Toast.LENGTH_SHORT).show();
                            EditView.VaultModified = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(Activity, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.show();
                break;
            case R.id.btnResurect:
                try {
                    JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
                    // Indexing dwellers by serializeId lets each dead team find its dweller
                    // without a scan per team. If a serializeId repeats, the later dweller wins.
                    HashMap<Integer, JSONObject> dwellersById = new HashMap<Integer, JSONObject>();
                    JSONArray dwellers = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    int x;

                    for (x = 0; x < dwellers.length(); x++) {
                        JSONObject item = dwellers.getJSONObject(x);
                        // This map is built before any team is touched, so a dweller without
                        // serializeId throws here and leaves every team unchanged.
                        dwellersById.put(item.getInt("serializeId"), item);
                    }

                    int ok = 0;
                    for (x = 0; x < teams.length(); x++) {
                        JSONObject team = teams.getJSONObject(x);
                        // Dead teams, matched without regard to case, go back to Exploring. Only
                        // the team's first dweller id is looked up; that dweller's permaDeath is
                        // cleared and its health set to maxHealth. ok counts the teams changed.
                        if (team.getString("status").equalsIgnoreCase("dead")) {
                            team.put("status", "Exploring");
                            JSONObject dw = dwellersById.get(team.getJSONArray("dwellers").getInt(0));
                            JSONObject hp = dw.getJSONObject("health");
                            hp.put("permaDeath", false);
                            hp.put("healthValue", hp.getInt("maxHealth"));
                            dw.put("health", hp);
                            ok++;
                        }
                    }
                    // The count is of teams revived, which equals the number of dwellers healed,
                    // since each team contributes one.
                    MakeShortToast("Resurrected " + String.valueOf(ok) + " explorers!");
                    EditView.VaultModified = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    MakeShortToast("Error: " + e.getMessage());
                }
                break;
            case R.id.btnRetExps:
                try {
                    JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
                    if (waiting.length() == 10) {
                        MakeShortToast("The waiting line is full (max 10 dwellers)!");
                    } else {
                        // place counts the free slots left in the waiting line, which holds at
                        // most 10. With 7 waiting, place is 3. Each returned team lowers place by
                        // its num, and the loop ends when place reaches 0.
                        int place = 10 - waiting.length();
                        int ret = 0;
                        // Return times are set one unit before the timeMgr clock and clamped at 0,
                        // so a clock of 0.4 gives 0.
                        double time = Vault.getJSONObject("timeMgr").getDouble("time") - 1;
                        if (time < 0)
                            time = 0;
                        // Teams are taken in array order, so earlier teams are returned first when
                        // the waiting line runs short of space.
                        JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
                        boolean space = false;
                        for (int x = 0; x < teams.length(); x++) {
                            JSONObject team = teams.getJSONObject(x);
                            JSONArray dws;
                            JSONArray act;

                            // num counts every dweller and actor entry, including actor ids of -1
                            // that are not queued. A team with 2 dwellers and actors [-1, 5]
                            // therefore uses 4 slots but queues 3 entries.
                            int num = team.getJSONArray("dwellers").length() + team.getJSONArray("actors").length();
                            int f;
                            // The size check comes before the status check, so any team needing
                            // more slots than remain ends the loop and adds the warning to the
                            // toast. This holds even for a team that already returned.
                            if (place < num) {
                                space = true;
                                break;
                            } else if (team.getString("status").equalsIgnoreCase("returnedtovault")) // Team already returned, skip to the next one
                                continue;

                            // returnTime and returnedTime get the same adjusted time.
                            team.put("status", "ReturnedToVault");
                            team.put("returnTime", time);
                            team.put("returnedTime", time);

                            dws = team.getJSONArray("dwellers");
                            if (dws.length() > 0) {
                                for (f = 0; f < dws.length(); f++) {
                                    // Returning dwellers are queued by dwellerId with newDweller
                                    // false, marking them as existing dwellers rather than new
                                    // ones.
                                    int dw = dws.getInt(f);
                                    JSONObject retdw = new JSONObject();
                                    retdw.put("newDweller", false);
                                    retdw.put("charType", "Dweller");
                                    retdw.put("dwellerId", dw);
                                    // The waiting array is appended in place, so the entries land
                                    // in Vault with no write-back.
                                    waiting.put(retdw);
                                }
                            }
                            act = team.getJSONArray("actors");
                            if (act.length() > 0) {
                                for (f = 0; f < act.length(); f++) {
                                    int mrHandy = act.getInt(f);
                                    if (mrHandy > -1) {
                                        JSONObject retdw = new JSONObject();
                                        retdw.put("newDweller", false);
                                        retdw.put("charType", "MrHandy");
                                        // Actor entries are keyed by serializeId with charType
                                        // MrHandy, unlike dweller entries, which use dwellerId.
                                        retdw.put("serializeId", mrHandy);
                                        waiting.put(retdw);
                                    }
                                }
                            }

                            // Worked example: with 3 free slots, a 2-member team leaves place at
                            // 1. The next team of 2 then fails place < num and sets space.
                            place -= num;
                            ret++;
                            // At 0 no further team can fit, so the loop stops without scanning the
                            // rest.
                            if (place <= 0)
                                break;
                        }
                        MakeShortToast("Returned " + String.valueOf(ret) + " explorers to vault!" + (space ? " Not enough space in the waiting line!" : ""));
                        // VaultModified is set even when ret is 0 and no team changed.
                        EditView.VaultModified = true;
                    }
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
            case R.id.btnDwRemoveCrap:
                // With false, junk items are kept whatever their rarity; only crappy non-junk
                // items and unresolved items go.
                RemoveCrap(false);
                break;
            case R.id.btnDwRemoveCrapJunk:
                // With true, crappy junk is removed as well.
                RemoveCrap(true);
                break;
            case R.id.dwBreedAll:
                try {
                    JSONArray rooms = Vault.getJSONObject("vault").getJSONArray("rooms");
                    ArrayList<Integer> tasks = new ArrayList<Integer>();

                    int x;

                    // Only LivingQuarters rooms that carry a currentState with a breedingTaskId
                    // add a task id; all other rooms are skipped.
                    for (x = 0; x < rooms.length(); x++) {
                        JSONObject room = rooms.getJSONObject(x);

                        if (room.getString("type").equalsIgnoreCase("LivingQuarters")) {
                            if (room.has("currentState")) {
                                JSONObject cs = room.getJSONObject("currentState");
                                if (cs.has("breedingTaskId")) {
                                    tasks.add(cs.getInt("breedingTaskId"));
                                }
                            }
                        }
                    }

                    int mod = 0;
                    // The taskMgr object supplies both the clock and the task list, so new start
                    // and end times share the same time base as the existing tasks.
                    JSONObject taskMgr = Vault.getJSONObject("taskMgr"); // Get taskMgr
                    double time = taskMgr.getDouble("time"); // Get current vault time

                    JSONArray taskList = taskMgr.getJSONArray("tasks"); // Now start going through the tasks and add a start time
                    JSONArray nwList = new JSONArray();
                    JSONObject tsk;
                    for (x = 0; x < taskList.length(); x++) {
                        tsk = taskList.getJSONObject(x);
                        // Matching tasks restart at the current time and end 2.0 later, so a clock
                        // of 500 gives 500 to 502. Other tasks are copied unchanged, and mod
                        // counts the changed ones.
                        if (tasks.contains(tsk.getInt("id"))) {
                            tsk.put("startTime", time);
                            tsk.put("endTime", 2.0 + time);
                            mod++;
                        }
                        nwList.put(tsk);
                    }
                    // nwList holds the same task objects in the same order, so this put keeps
                    // every task; the changes were already made in place.
                    Vault.getJSONObject("taskMgr").put("tasks", nwList);
                    super.MakeShortToast("Done! (" + Integer.toString(mod) + ")");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    super.MakeShortToast("Failed: " + ex.getMessage());
                }
                break;
            case R.id.dwHaveBabyAll:
                try {
                    JSONArray rooms = Vault.getJSONObject("vault").getJSONArray("rooms");
                    ArrayList<Integer> tasks = new ArrayList<Integer>();

                    int x, y;

                    for (x = 0; x < rooms.length(); x++) {
                        JSONObject room = rooms.getJSONObject(x);

                        // Collects the task id in field t from each partner entry of any room that
                        // has a partners array, whatever the room type.
                        if (room.has("partners")) {
                            JSONArray ps = room.getJSONArray("partners");
                            for (y = 0; y < ps.length(); y++) {
                                JSONObject part = ps.getJSONObject(y);
                                if (part.has("t"))
                                    tasks.add(part.getInt("t"));
                            }
                        }
                    }

                    int mod = 0;
                    JSONObject taskMgr = Vault.getJSONObject("taskMgr"); // Get taskMgr
                    double time = taskMgr.getDouble("time"); // Get current vault time

                    JSONArray taskList = taskMgr.getJSONArray("tasks"); // Now start going through the tasks and add a start time
                    JSONArray nwList = new JSONArray();
                    JSONObject tsk;

                    for (x = 0; x < taskList.length(); x++) {
                        tsk = taskList.getJSONObject(x);
                        if (tasks.contains(tsk.getInt("id"))) {
                            tsk.put("startTime", time);
                            // startTime and endTime are both set to now, giving each matched task
                            // a zero length so it is due at once.
                            tsk.put("endTime", time);
                            mod++;
                        }
                        nwList.put(tsk);
                    }
                    Vault.getJSONObject("taskMgr").put("tasks", nwList);
                    super.MakeShortToast("Done! (" + Integer.toString(mod) + ")");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    super.MakeShortToast("Failed: " + ex.getMessage());
                }
                break;
            case R.id.dwGrowAll:
                try {
                    JSONArray rooms = Vault.getJSONObject("vault").getJSONArray("rooms");
                    ArrayList<Integer> tasks = new ArrayList<Integer>();

                    int x, y;
                    for (x = 0; x < rooms.length(); x++) {
                        JSONObject room = rooms.getJSONObject(x);

                        // Collects the taskID of each child entry in any room that has a children
                        // array.
                        if (room.has("children")) {
                            JSONArray chl = room.getJSONArray("children");
                            for (y = 0; y < chl.length(); y++) {
                                JSONObject child = chl.getJSONObject(y);
                                if (child.has("taskID"))
                                    tasks.add(child.getInt("taskID"));
                            }
                        }
                    }

                    int mod = 0;
                    JSONObject taskMgr = Vault.getJSONObject("taskMgr"); // Get taskMgr
                    double time = taskMgr.getDouble("time"); // Get current vault time

                    JSONArray taskList = taskMgr.getJSONArray("tasks"); // Now start going through the tasks and add a start time
                    JSONArray nwList = new JSONArray();
                    JSONObject tsk;

                    for (x = 0; x < taskList.length(); x++) {
                        tsk = taskList.getJSONObject(x);
                        if (tasks.contains(tsk.getInt("id"))) {
                            tsk.put("startTime", time);
                            // Gives the child tasks the same zero-length timing as the pregnancy
                            // button does for partner tasks.
                            tsk.put("endTime", time);
                            mod++;
                        }
                        nwList.put(tsk);
                    }
                    Vault.getJSONObject("taskMgr").put("tasks", nwList);
                    super.MakeShortToast("Done! (" + Integer.toString(mod) + ")");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    super.MakeShortToast("Failed: " + ex.getMessage());
                }
                break;
            case R.id.dwAbortAll:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    ArrayList<Integer> prego = new ArrayList<Integer>();

                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject o = dws.getJSONObject(x);
                        // Dwellers without a pregnant key, or with it false, are left alone. For
                        // the rest, pregnant and babyReady are cleared together; no task in
                        // taskMgr is changed by this case.
                        if (o.has("pregnant")) {
                            if (o.getBoolean("pregnant")) {
                                o.put("pregnant", false);
                                o.put("babyReady", false);
                                prego.add(o.getInt("serializeId"));
                            }
                        }
                    }
                    // dws is the same array read above, so this put leaves the list as it was.
                    Vault.getJSONObject("dwellers").put("dwellers", dws);
                    MakeShortToast("Done!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Failed: " + ex.getMessage());
                }
                break;
            case R.id.csvExport:
                // Exports through CSVExporter at once, while csvExport2 opens a dialog around the
                // export instead.
                CSVExporter.ExportToFile(Activity, Vault);
                break;
            case R.id.csvExport2:
                CSVExportDialog dl = new CSVExportDialog(Activity, Vault);
                dl.show();
                dl.Maximize();
                break;
            case R.id.btnDwellerRes:
                try {
                    // Every dweller, dead or not, gets permaDeath false and health set to
                    // maxHealth. Unlike btnResurect, this case leaves wasteland team status
                    // unchanged.
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        JSONObject hp = dw.getJSONObject("health");
                        hp.put("permaDeath", false);
                        hp.put("healthValue", hp.getInt("maxHealth"));
                        dw.put("health", hp);
                    }
                    MakeShortToast("Resurrected dead dwellers!");
                    EditView.VaultModified = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    MakeShortToast("Error: " + e.getMessage());
                }
                break;
            case R.id.btnDwDeadRemove:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    ArrayList<Integer> torem = new ArrayList<Integer>();
                    JSONObject o, hp;
                    JSONArray newDwellers = new JSONArray();

                    for (int x = 0; x < dws.length(); x++) {
                        o = dws.getJSONObject(x);
                        hp = o.getJSONObject("health");
                        // A dweller counts as dead when healthValue is exactly 0 or permaDeath is
                        // true. Survivors go into newDwellers in their original order.
                        if (hp.getDouble("healthValue") == 0 || hp.getBoolean("permaDeath")) {
                            torem.add(o.getInt("serializeId"));
                        } else
                            newDwellers.put(o);
                    }
                    // The dwellers array is replaced only when Utils.RemoveDwellerIDs reports
                    // success. On failure the list keeps the dead dwellers and VaultModified is
                    // not set by this case.
                    if (Utils.RemoveDwellerIDs(Vault, torem)) {
                        Vault.getJSONObject("dwellers").put("dwellers", newDwellers);
                        EditView.VaultModified = true;
                        // torem holds one serializeId per removed dweller, so its size is the
                        // count shown.
                        super.MakeShortToast(String.valueOf(torem.size()) + " dwellers removed!");
                    } else
                        super.MakeShortToast("Failed to remove dwellers!");
                } catch (Exception e) {
                    e.printStackTrace();
                    super.MakeShortToast("An error ocurred!");
                }
                break;
            case R.id.btnDwClearHierarchy:
                try {
                    JSONArray dws = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
                    for (int x = 0; x < dws.length(); x++) {
                        JSONObject dw = dws.getJSONObject(x);
                        // Every dweller gets empty relations, no partner or last partner, and six
                        // ascendant slots of -1, the same shape as the template.
                        JSONObject rel = dw.getJSONObject("relations");
                        rel.put("relations", new JSONArray());
                        rel.put("partner", -1);
                        rel.put("lastPartner", -1);
                        JSONArray ar = new JSONArray();
                        for (int y = 0; y < 6; y++)
                            ar.put(-1);
                        rel.put("ascendants", ar);
                    }
                    MakeShortToast("Done!");
                    EditView.VaultModified = true;
                } catch (Exception ex) {
                    MakeShortToast("Error: " + ex.getMessage());
                }
                break;
        }
    }

    /**
     * Generates a random dweller and adds it to the dweller waiting line
     */
    private void MakeRandomDweller(String name) {
        // Parses emptyDwellerJSON afresh on each call, so the template string never changes. It
        // randomizes the copy and queues it through Utils.AddDwellerToWaitingLine. When the
        // waiting line already holds 10 entries, only a toast is shown.
        try {
            JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
            if (waiting.length() != 10) {
                JSONObject dweller = new JSONObject(emptyDwellerJSON);
                Random rnd = new Random();
                // nextBoolean picks gender 1 or 2 evenly. Gender 1 gets the female hair set and
                // the default last name Female; gender 2 gets the male ones.
                int gender = (rnd.nextBoolean() ? 1 : 2);
                dweller.put("gender", gender);

                dweller.put("name", "Random");
                // Random and the gender word stay as the name unless a given name replaces them
                // below.
                dweller.put("lastName", gender == 1 ? "Female" : "Male");

                // The name is split on single spaces. The first token becomes the first name and
                // the second becomes the last name; further tokens are ignored, so "John Smith Jr"
                // gives John Smith, and a single word keeps the default last name.
                if (name != null && name.length() > 0) {
                    String[] names = name.split(" ");
                    dweller.put("name", names[0]);
                    if (names.length > 1)
                        dweller.put("lastName", names[1]);
                }

                // Each SkinColors entry is a triple of channels passed to EncodeColor. The index
                // comes from nextInt(length), so every entry can come.
                int[] skin = Utils.SkinColors[rnd.nextInt(Utils.SkinColors.length)];
                dweller.put("skinColor", Utils.EncodeColor(skin[0], skin[1], skin[2]));
                // let's use encodeColor for hair instead of using a set of hair colors
                dweller.put("hairColor", Utils.EncodeColor(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
                dweller.put("outfitColor", Utils.EncodeColor(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));

                JSONArray stats = dweller.getJSONObject("stats").getJSONArray("stats");
                // Two random picks among stats 1 to 7 (S to L) are each set to 1 or 2. The same
                // stat can be picked twice, and the rest keep the template value of 1.
                for (int x = 0; x < 2; x++) {
                    // The picked stat's value becomes 1 or 2 from nextInt(2) + 1; index 0 stays at
                    // the template value.
                    stats.getJSONObject(rnd.nextInt(stats.length() - 1) + 1).put("value", rnd.nextInt(2) + 1);
                }
                Object[] keys;
                // The hair id is a random key of the gender's hair map, whose key set is turned
                // into an array on each call.
                if (gender == 1) {
                    keys = HairPickerDialog._femaleHairs.keySet().toArray();
                    dweller.put("hair", (String) keys[rnd.nextInt(keys.length)]);
                } else {
                    keys = HairPickerDialog._maleHairs.keySet().toArray();
                    dweller.put("hair", (String) keys[rnd.nextInt(keys.length)]);
                }

                // VaultModified is set only when the helper reports that the dweller was queued.
                if (Utils.AddDwellerToWaitingLine(Vault, dweller)) {
                    EditView.VaultModified = true;
                    MakeShortToast("Done!");
                } else {
                    MakeShortToast("Failed to randomize dweller :(");
                }
            } else
                MakeShortToast("The waiting line is full (max 10 dwellers)!");
        } catch (Exception ex) {
            ex.printStackTrace();
            MakeShortToast("Failed to randomize dweller :(");
        }
    }

    /**
     * Removes the crap items from the inventories of the wasteland teams; junk items are only removed when junk is true
     */
    private void RemoveCrap(boolean junk) {
        try {
            // Walks each wasteland team's teamEquipment inventory and rebuilds its items array
            // from the items worth keeping.
            JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
            int x, y;
            for (x = 0; x < teams.length(); x++) {
                JSONObject inv = teams.getJSONObject(x).getJSONObject("teamEquipment").getJSONObject("inventory");
                // newItems starts empty for each team, so each inventory is filtered on its own.
                JSONArray items = inv.getJSONArray("items");
                JSONArray newItems = new JSONArray();


                for (y = 0; y < items.length(); y++) {
                    JSONObject item = items.getJSONObject(y);
                    // Items that ItemDB cannot resolve are never copied, so they are dropped along
                    // with the crap.
                    ItemBase itemObj = ItemDB.GetItem(item);
                    if (itemObj != null) {
                        // Junk is kept unless the junk flag is true and the item is crappy, while
                        // non-junk is kept only when not crappy. With junk false, a crappy junk
                        // item stays and a crappy non-junk item goes.
                        boolean isJunk = itemObj.ItemTypeID.equalsIgnoreCase("junk");
                        if (isJunk) {
                            if (junk) {
                                // Only copy junk that isn't crap
                                if (!Rarity.IsCrappy(itemObj.Rarity))
                                    newItems.put(item);
                            } else {
                                // Copy to new array
                                newItems.put(item);
                            }
                        } else {
                            if (!Rarity.IsCrappy(itemObj.Rarity))
                                newItems.put(item);
                        }
                    }
                }
                // A change in length means at least one item was dropped from this team's
                // inventory.
                if (items.length() != newItems.length())
                    EditView.VaultModified = true;
                // Once that's done, replace current items array with the one filled with okay items
                inv.put("items", newItems);
            }
            MakeShortToast("Crap items removed!");
            // Set once the pass over every team succeeds, even when no item was removed.
            EditView.VaultModified = true;
        } catch (Exception ex) {
            MakeShortToast("Error: " + ex.getMessage());
        }
    }

    /**
     * Gets triggered when a dweller is selected from the DwellerPickDialog class
     *
     * @param p   the dweller prototype object
     * @param lvl the level the dweller will start at
     */
    @Override
    public void OnDwellerSelect(DwellerPrototype p, int lvl) {
        // DwellerPickDialog calls this once a prototype and level are picked. The helper builds
        // and queues the dweller, and VaultModified is set only when it succeeds.
        if (Utils.AddDwellerToWaitingLine(Vault, p, lvl)) {
            MakeShortToast("Dweller added!");
            EditView.VaultModified = true;
        } else {
            MakeShortToast("Failed to add!");
        }
    }
}
