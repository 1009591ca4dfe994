/*
 * Edits a save file held as one nested JSONObject, named Vault in every method. The editing
 * methods change that object in place and report success as a boolean, except the
 * happiness-manager adder, which reports nothing. They keep cross-references in step: the dweller
 * and actor arrays under "dwellers", room lists and partner pairs, wasteland teams and encounters,
 * the spawner queue and the happiness manager. RemoveDwellerIDs and FixDwellerDependencies walk
 * the same sections in the same order, but one drops listed ids and the other keeps only ids that
 * still exist. Small Android and file helpers reach the UI through the static MainActivity.Act.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Eleven rows, each an r, g, b triple with every component in 0..255, the shape that
     * EncodeColor takes as input.
     */
    public static int[][] SkinColors = new int[][]{
            new int[]{45, 34, 30},
            new int[]{75, 57, 50},
            new int[]{105, 80, 70},
            new int[]{135, 103, 90},
            new int[]{165, 126, 110},
            new int[]{195, 149, 130},
            new int[]{225, 172, 150},
            new int[]{255, 195, 170},
            new int[]{225, 206, 180},
            new int[]{225, 218, 190},
            new int[]{225, 229, 200},
    };

    /**
     * Needs MainActivity.Act to be set, because it is the Context used to look up the connectivity
     * service.
     */
    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) MainActivity.Act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check below
        // makes that case return false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds and shows the dialog on MainActivity.Act, so, like any Android dialog, it must be
     * called from the UI thread while that activity is alive.
     */
    public static void MessageBox(String msg) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(MainActivity.Act);
        dlgAlert.setMessage(msg);
        dlgAlert.setTitle("Information");
        // The listener is empty because an AlertDialog.Builder button already dismisses the dialog
        // when pressed.
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Linear search that returns the first matching index, so with duplicates the earlier one
     * wins; an empty array or no match gives -1.
     */
    public static int IndexOf(String value, String[] array) {
        for (int x = 0; x < array.length; x++) {
            // Calls equals on the array element, so a null element throws, while a null value
            // simply never matches.
            if (array[x].equals(value)) return x;
        }
        return -1;
    }

    /**
     * Rebuilds dwellers.actors without the actors whose serializeId is in ids, then drops the same
     * ids from every room's mrHandyList. Returns false on a missing key or a wrong type, and any
     * step already finished stays in Vault.
     */
    public static boolean RemoveActorIDs(JSONObject Vault, ArrayList<Integer> ids) {
        try {
            JSONArray actors = new JSONArray();
            JSONArray old = Vault.getJSONObject("dwellers").getJSONArray("actors");
            int x;
            for (x = 0; x < old.length(); x++) {
                JSONObject o = old.getJSONObject(x);
                // ids.contains boxes the int and compares by value, and each lookup scans the
                // whole list.
                if (ids.contains(o.getInt("serializeId"))) continue;
                actors.put(o);
            }
            // Putting a new array under "actors" replaces the old one, and objects that were kept
            // are the same instances, not copies.
            Vault.getJSONObject("dwellers").put("actors", actors);
            JSONArray rooms = Vault.getJSONObject("vault").getJSONArray("rooms");
            // Room mrHandyList entries share the actor id space, so a removed actor's id is
            // cleared from every room as well.
            for (x = 0; x < rooms.length(); x++) {
                JSONObject room = rooms.getJSONObject(x);
                JSONArray oids = room.getJSONArray("mrHandyList");
                JSONArray nids = new JSONArray();
                for (int z = 0; z < oids.length(); z++) {
                    if (ids.contains(oids.getInt(z))) continue;
                    nids.put(oids.getInt(z));
                }
                room.put("mrHandyList", nids);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Clears every reference to the given dweller ids: room members, partner pairs, pets following
     * them, teams, the spawner queue, encounters and happiness entries. The dweller records
     * themselves in dwellers.dwellers are left untouched, so a caller removes those separately.
     * Returns false on the first missing key or type error, with earlier sections already
     * rewritten.
     */
    public static boolean RemoveDwellerIDs(JSONObject Vault, ArrayList<Integer> dwIDs) {
        try {
            // Remove Dwellers from Rooms
            JSONArray ra = Vault.getJSONObject("vault").getJSONArray("rooms");
            // Find Dwellers in Rooms
            for (int x = 0; x < ra.length(); x++) {
                // Every room must have a "dwellers" array, or getJSONArray throws and the whole
                // method returns false.
                JSONObject rm = ra.getJSONObject(x);
                JSONArray rmdw = rm.getJSONArray("dwellers");
                JSONArray nrmdw = new JSONArray();
                for (int y = 0; y < rmdw.length(); y++) {
                    int id = rmdw.getInt(y);
                    if (!dwIDs.contains(id)) {
                        nrmdw.put(id);
                    }
                }
                rm.put("dwellers", nrmdw);
                // Partners
                if (rm.has("partners")) {
                    JSONArray ps = rm.getJSONArray("partners");
                    JSONArray npw = new JSONArray();
                    for (int y = 0; y < ps.length(); y++) {
                        JSONObject partner = ps.getJSONObject(y);
                        int male = partner.getInt("m");
                        int female = partner.getInt("f");
                        // A pair is dropped when either partner is removed, so a surviving partner
                        // loses the pairing too.
                        if (dwIDs.contains(male) || dwIDs.contains(female)) continue;
                        npw.put(partner);
                    }
                    rm.put("partners", npw);
                }
            }
            // Remove Followers which got no Followed
            JSONArray pets = Vault.getJSONObject("dwellers").getJSONArray("actors");
            // Only actors with characterType 3 carry a FollowedID; those following a removed
            // dweller are dropped, and every other actor is copied unchanged.
            JSONArray newPetList = new JSONArray();
            for (int x = 0; x < pets.length(); x++) {
                JSONObject pet = pets.getJSONObject(x);
                if (pet.getInt("characterType") == 3) {
                    if (!pet.has("FollowedID") || !dwIDs.contains(pet.getInt("FollowedID"))) {
                        newPetList.put(pet);
                    }
                } else {
                    newPetList.put(pet);
                }
            }
            Vault.getJSONObject("dwellers").put("actors", newPetList);
            // Clear empty Teams
            JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
            // Only a team's first dweller decides: an empty team is always dropped, and a team
            // whose first id is removed goes with it. Example: [4, 7] with 4 removed drops the
            // team, but [7, 4] keeps it, with 4 still inside.
            JSONArray newTeams = new JSONArray();
            for (int x = 0; x < teams.length(); x++) {
                JSONObject team = teams.getJSONObject(x);
                JSONArray dwsl = team.getJSONArray("dwellers");
                if (dwsl.length() > 0) {
                    int id = dwsl.getInt(0);
                    if (!dwIDs.contains(id)) {
                        newTeams.put(team);
                    }
                }
            }
            Vault.getJSONObject("vault").getJSONObject("wasteland").put("teams", newTeams);
            // Filter spawner
            ArrayList<Integer> idsWaiting = new ArrayList<>();
            // Entries are matched on dwellerId, and charType is compared ignoring case, so the
            // "Dweller" written by AddDwellerToWaitingLine counts as a dweller here.
            JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
            JSONArray newWaiting = new JSONArray();
            for (int x = 0; x < waiting.length(); x++) {
                JSONObject wait = waiting.getJSONObject(x);
                // Entries whose charType is not "dweller", such as a returning Mr Handy, are
                // carried over as they are.
                if (wait.getString("charType").equalsIgnoreCase("dweller")) {
                    int id = wait.getInt("dwellerId");
                    if (!dwIDs.contains(id)) {
                        newWaiting.put(wait);
                        idsWaiting.add(id);
                    }
                } else
                    newWaiting.put(wait);
            }
            Vault.getJSONObject("dwellerSpawner").put("dwellersWaiting", newWaiting);
            // Filter Wasteland Events
            JSONArray cycles = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("cycles");
            // for each cycle
            for (int x = 0; x < cycles.length(); x++) {
                // teamID is checked against the removed dweller ids, so an encounter goes when its
                // teamID equals one of them.
                JSONObject cycle = cycles.getJSONObject(x);
                if (cycle.has("teamEncounters")) {
                    JSONArray encs = cycle.getJSONArray("teamEncounters");
                    if (encs == null) continue;
                    JSONArray newEncs = new JSONArray();
                    // each dweller = party event
                    for (int y = 0; y < encs.length(); y++) {
                        JSONObject enc = encs.getJSONObject(y);
                        int teamID = enc.getInt("teamID");
                        if (!dwIDs.contains(teamID)) newEncs.put(enc);
                    }
                    cycle.put("teamEncounters", newEncs);
                }
            }
            // Cleanup Happiness Manager
            JSONObject happinessMgr = Vault.getJSONObject("happinessManager");
            // The dwellers list and the per-dweller keys are cleaned separately: the list is
            // filtered here and the "dweller<id>" keys are deleted below.
            JSONArray hpDwellers = happinessMgr.getJSONArray("dwellers");
            JSONArray newHpList = new JSONArray();
            // Filter out deleted dwellers
            for (int x = 0; x < hpDwellers.length(); x++) {
                int id = hpDwellers.getInt(x);
                if (!dwIDs.contains(id)) {
                    newHpList.put(id);
                }
            }
            // Remove happinessManager.dweller###
            for (int x = 0; x < dwIDs.size(); x++) {
                // The key is built from the id's decimal text, e.g. id 12 gives "dweller12", the
                // same format that AddDwellerToHappinessMgr writes.
                String key = "dweller" + String.valueOf(dwIDs.get(x));
                if (happinessMgr.has(key)) {
                    happinessMgr.remove(key);
                }
            }
            // Update happinessManager, even when no dweller is left in the list
            Vault.getJSONObject("happinessManager").put("dwellers", newHpList);
            // The new list is written even when empty, so happinessManager always keeps a
            // "dwellers" array after this method.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Makes every reference agree with the dwellers that exist in dwellers.dwellers, keeping only
     * ids found there. It also resets the id counter and rebuilds happinessManager from scratch.
     * Unlike RemoveDwellerIDs it does not touch dwellers.actors. It returns false on the first
     * missing key, with earlier sections already changed.
     */
    public static boolean FixDwellerDependencies(JSONObject Vault) {
        try {
            ArrayList<Integer> dwellers = new ArrayList<>();
            // The set of valid ids is taken from serializeId of each dweller object, and every
            // filter below tests against this list.
            JSONArray dwList = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
            // Find Dwellers
            for (int x = 0; x < dwList.length(); x++) {
                int id = dwList.getJSONObject(x).getInt("serializeId");
                dwellers.add(id);
            }
            // Find Highest ID
            int maxDWId = 0;
            // Starts at 0, so an empty dweller list sets the counter to 0; with ids 3, 9 and 5 it
            // becomes 9, and AddDwellerToWaitingLine then hands out 10.
            for (int x = 0; x < dwellers.size(); x++) {
                int serid = dwellers.get(x);
                if (serid > maxDWId) maxDWId = serid;
            }
            // Set the dweller id counter to the highest ID
            Vault.getJSONObject("dwellers").put("id", maxDWId);
            // Remove Dwellers from Rooms
            JSONArray ra = Vault.getJSONObject("vault").getJSONArray("rooms");
            // Find Dwellers in Rooms
            for (int x = 0; x < ra.length(); x++) {
                // Room members whose id is not among the existing dwellers are dropped.
                JSONObject rm = ra.getJSONObject(x);
                JSONArray rmdw = rm.getJSONArray("dwellers");
                JSONArray nrmdw = new JSONArray();
                for (int y = 0; y < rmdw.length(); y++) {
                    int id = rmdw.getInt(y);
                    if (dwellers.contains(id)) {
                        nrmdw.put(id);
                    }
                }
                rm.put("dwellers", nrmdw);
                // Partners
                if (rm.has("partners")) {
                    JSONArray ps = rm.getJSONArray("partners");
                    JSONArray npw = new JSONArray();
                    for (int y = 0; y < ps.length(); y++) {
                        JSONObject partner = ps.getJSONObject(y);
                        int male = partner.getInt("m");
                        int female = partner.getInt("f");
                        // Unlike the remove path, a pair survives only when both partners still
                        // exist.
                        if (dwellers.contains(male) && dwellers.contains(female)) npw.put(partner);
                    }
                    rm.put("partners", npw);
                }
            }
            // Clear empty Teams
            JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
            JSONArray newTeams = new JSONArray();
            for (int x = 0; x < teams.length(); x++) {
                JSONObject team = teams.getJSONObject(x);
                JSONArray dwsl = team.getJSONArray("dwellers");
                // A team is kept only when it is non-empty and its first dweller exists; later
                // members are not checked.
                if (dwsl.length() > 0) {
                    int id = dwsl.getInt(0);
                    if (dwellers.contains(id)) newTeams.put(team);
                }
            }
            Vault.getJSONObject("vault").getJSONObject("wasteland").put("teams", newTeams);
            // Filter spawner
            ArrayList<Integer> idsWaiting = new ArrayList<>();
            // Kept spawner entries have their ids put in idsWaiting, and the happiness rebuild
            // below skips those queued dwellers.
            JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
            JSONArray newWaiting = new JSONArray();
            for (int x = 0; x < waiting.length(); x++) {
                JSONObject wait = waiting.getJSONObject(x);
                // Spawner entries whose charType is not "dweller", such as a returning Mr Handy,
                // are carried over as they are.
                if (wait.getString("charType").equalsIgnoreCase("dweller")) {
                    int id = wait.getInt("dwellerId");
                    if (dwellers.contains(id)) {
                        newWaiting.put(wait);
                        idsWaiting.add(id);
                    }
                } else
                    newWaiting.put(wait);
            }
            Vault.getJSONObject("dwellerSpawner").put("dwellersWaiting", newWaiting);
            // Filter Wasteland Events
            JSONArray cycles = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("cycles");
            // for each cycle
            for (int x = 0; x < cycles.length(); x++) {
                JSONObject cycle = cycles.getJSONObject(x);
                if (cycle.has("teamEncounters")) {
                    JSONArray encs = cycle.getJSONArray("teamEncounters");
                    if (encs == null) continue;
                    JSONArray newEncs = new JSONArray();
                    // each dweller = party event
                    for (int y = 0; y < encs.length(); y++) {
                        JSONObject enc = encs.getJSONObject(y);
                        int teamID = enc.getInt("teamID");
                        // An encounter survives only when its teamID equals an existing dweller
                        // id.
                        if (dwellers.contains(teamID)) newEncs.put(enc);
                    }
                    cycle.put("teamEncounters", newEncs);
                }
            }
            // Cleanup Happiness Manager
            JSONObject happinessMgr = Vault.getJSONObject("happinessManager");
            // A new object replaces happinessManager as a whole, so any key not copied below
            // (anything other than "rooms", "room<id>", "dwellers" and "dweller<id>") is dropped.
            JSONObject newHappinessMgr = new JSONObject();
            // Filter out broken ids
            if (happinessMgr.has("rooms")) {
                // A room id is kept only when a matching "room<id>" key exists; e.g. rooms [1, 2]
                // with only "room2" present leaves [2]. An empty result omits "rooms" entirely.
                JSONArray rooms = happinessMgr.getJSONArray("rooms");
                JSONArray newRooms = new JSONArray();
                // Filter out deleted rooms
                for (int x = 0; x < rooms.length(); x++) {
                    int roomID = rooms.getInt(x);
                    String key = "room" + String.valueOf(roomID);
                    if (happinessMgr.has(key)) {
                        newRooms.put(roomID);
                        newHappinessMgr.put(key, happinessMgr.getJSONArray(key));
                    }
                }
                // Update happinessManager
                if (newRooms.length() > 0) newHappinessMgr.put("rooms", newRooms);
            }
            // When happinessManager has no "dwellers" array, no dweller happiness is rebuilt at
            // all and the new manager has no dweller keys.
            if (happinessMgr.has("dwellers")) {
                ArrayList<Integer> hpDwellerIds = new ArrayList<>();
                JSONArray hpDwellers = happinessMgr.getJSONArray("dwellers");
                JSONArray newHpList = new JSONArray();
                // Filter out deleted dwellers
                for (int x = 0; x < hpDwellers.length(); x++) {
                    int id = hpDwellers.getInt(x);
                    // Existing list entries are kept only if the dweller exists and is not waiting
                    // in the spawner, keeping their original order.
                    if (dwellers.contains(id) && !idsWaiting.contains(id)) {
                        newHpList.put(id);
                        hpDwellerIds.add(id);
                    }
                }
                // Find Dwellers without happiness
                for (int x = 0; x < dwellers.size(); x++) {
                    // Then every existing dweller still missing, and not queued, is appended.
                    // Example: dwellers {1, 2, 3}, waiting {3}, old list [1, 5] gives [1, 2].
                    int dwid = dwellers.get(x);
                    if (!hpDwellerIds.contains(dwid) && !idsWaiting.contains(dwid)) {
                        newHpList.put(dwid);
                        hpDwellerIds.add(dwid);
                    }
                }
                // Keep existing happiness entries
                for (int x = 0; x < newHpList.length(); x++) {
                    // hpDwellerIds ends up holding only ids that had no "dweller<id>" entry; each
                    // id with an entry has one occurrence removed from it.
                    int hpDwId = newHpList.getInt(x);
                    String key = "dweller" + String.valueOf(hpDwId);
                    if (happinessMgr.has(key)) {
                        newHappinessMgr.put(key, happinessMgr.getJSONArray(key));
                        // Integer.valueOf makes this remove by value rather than by index.
                        hpDwellerIds.remove(Integer.valueOf(hpDwId));
                    }
                }
                // Add Dwellers without happiness
                if (hpDwellerIds.size() > 0) {
                    for (int x = 0; x < hpDwellerIds.size(); x++) {
                        int id = hpDwellerIds.get(x);
                        String key = "dweller" + String.valueOf(id);
                        JSONObject hpValue = new JSONObject();
                        hpValue.put("type", 2);
                        hpValue.put("in", true);
                        hpValue.put("rh", 0);
                        JSONArray ar = new JSONArray();
                        ar.put(hpValue);
                        newHappinessMgr.put(key, ar);
                    }
                }
                // Update happinessManager
                if (newHpList.length() > 0) newHappinessMgr.put("dwellers", newHpList);
            }
            // Replaces the old manager object, so references held to the old one no longer affect
            // Vault.
            Vault.put("happinessManager", newHappinessMgr);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Appends id to happinessManager.dwellers and sets "dweller<id>" to one entry of the given
     * type. An id already present is appended again and its old entry is overwritten. Errors are
     * only printed, so a caller cannot tell whether anything changed.
     */
    public static void AddDwellerToHappinessMgr(JSONObject Vault, int id, int type) {
        String key = "dweller" + String.valueOf(id);
        try {
            JSONObject happinessMgr = Vault.getJSONObject("happinessManager");
            JSONArray hpDwellers = happinessMgr.getJSONArray("dwellers");
            hpDwellers.put(id);
            JSONObject hpValue = new JSONObject();
            hpValue.put("type", type);
            hpValue.put("in", true);
            hpValue.put("rh", 0);
            JSONArray ar = new JSONArray();
            ar.put(hpValue);
            happinessMgr.put(key, ar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a dweller from the prototype at level lvl, gives it a new id, and queues it in the
     * spawner. A legendary prototype also has its code name recorded in survivalW. Returns false
     * on any exception, with steps already done still in Vault.
     */
    public static boolean AddDwellerToWaitingLine(JSONObject Vault, DwellerPrototype p, int lvl)
    {
        try {
            JSONObject dwsc = Vault.getJSONObject("dwellers");
            JSONArray dws = dwsc.getJSONArray("dwellers");
            // The next id is one more than the larger of the counter and the highest serializeId;
            // e.g. counter 10 and ids up to 12 give 13. A stale counter therefore cannot cause a
            // duplicate.
            int nextID = dwsc.getInt("id");
            for (int y = 0; y < dws.length(); y++) {
                int id = dws.getJSONObject(y).getInt("serializeId");
                if (id > nextID) nextID = id;
            }
            nextID++;
            JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
            // The dweller record is appended before the waiting entry, so the spawner never refers
            // to an id missing from dwellers.dwellers.
            dws.put(p.MakeObject(nextID, lvl));
            JSONObject waitEntry = new JSONObject();
            waitEntry.put("newDweller", true);
            // "Dweller" is written with a capital, which still matches the case-insensitive
            // "dweller" checks in the filtering methods.
            waitEntry.put("charType", "Dweller");
            waitEntry.put("dwellerId", nextID);
            waiting.put(waitEntry);
            Vault.getJSONObject("dwellerSpawner").put("dwellersWaiting", waiting);
            // Needs a survivalW object to exist; if it is missing, getJSONObject throws and the
            // method returns false after the dweller has been added.
            if ("Legendary".equals(p.Rarity)) {
                JSONObject surv = Vault.getJSONObject("survivalW");
                JSONArray udws = new JSONArray();
                if (surv.has("dwellers")) udws = surv.getJSONArray("dwellers");
                boolean cont = false;
                for (int x = 0; x < udws.length(); x++) {
                    // The code name is skipped if it is already listed with an "O" or an "N"
                    // prefix, ignoring case, so repeated calls add it at most once.
                    if (udws.getString(x).equalsIgnoreCase("O" + p.CodeName) || udws.getString(x).equalsIgnoreCase("N" + p.CodeName)) {
                        cont = true;
                        break;
                    }
                }
                if (!cont) {
                    udws.put("N" + p.CodeName);
                    surv.put("dwellers", udws);
                }
            }
            // The counter is written last, and the highest-serializeId scan keeps later calls
            // right even if this line is never reached.
            dwsc.put("id", nextID);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Same id and queue logic as the prototype overload, but it takes a ready dweller object. It
     * overwrites that object's serializeId, appends the caller's own instance, and does no
     * survivalW update.
     */
    public static boolean AddDwellerToWaitingLine(JSONObject Vault, JSONObject dwellerJson)
    {
        try {
            JSONObject dwsc = Vault.getJSONObject("dwellers");
            JSONArray dws = dwsc.getJSONArray("dwellers");
            int nextID = dwsc.getInt("id");
            for (int y = 0; y < dws.length(); y++) {
                int id = dws.getJSONObject(y).getInt("serializeId");
                if (id > nextID) nextID = id;
            }
            nextID++;
            JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
            // Any serializeId the JSON already carries is replaced, so ids from another save
            // cannot clash with this one.
            dwellerJson.put("serializeId", nextID);
            dws.put(dwellerJson);
            JSONObject waitEntry = new JSONObject();
            waitEntry.put("newDweller", true);
            waitEntry.put("charType", "Dweller");
            waitEntry.put("dwellerId", nextID);
            waiting.put(waitEntry);
            Vault.getJSONObject("dwellerSpawner").put("dwellersWaiting", waiting);
            // Stores the id just used, matching the rule in the other overload that the counter
            // holds the last id issued.
            dwsc.put("id", nextID);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Removes every follower actor of dwellerID, not just the first, by rebuilding
     * dwellers.actors. Returns true even when none matched.
     */
    public static boolean RemoveFollower(JSONObject Vault, int dwellerID)
    {
        try {
            JSONArray acts = Vault.getJSONObject("dwellers").getJSONArray("actors");
            JSONArray newArray = new JSONArray();
            for (int a = 0; a < acts.length(); a++) {
                JSONObject pet = acts.getJSONObject(a);
                // An actor is skipped only when all three tests pass: characterType 3, a
                // FollowedID key, and that key equal to dwellerID.
                if (pet.getInt("characterType") == 3 && pet.has("FollowedID") && pet.getInt("FollowedID") == dwellerID) continue;
                newArray.put(pet);
            }
            Vault.getJSONObject("dwellers").put("actors", newArray);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a characterType 3 actor from the pet data dataId, with empty inventory and zeroed
     * storage. It sets FollowedID to the given dweller and appends the actor to dwellers.actors.
     */
    public static boolean CreateFollower(JSONObject Vault, String dataId, int followedID)
    {
        try {
            JSONObject dws = Vault.getJSONObject("dwellers");
            // The actor takes the current mrhId, and the counter is raised first, so an exception
            // later still leaves the counter advanced and no actor added.
            int actorID = dws.getInt("mrhId");
            dws.put("mrhId", actorID + 1);
            // The pet's BaseName becomes the actor name; a lookup that yields no usable prototype
            // makes that access fail, and the method returns false.
            PetPrototype pet = ItemDB.FindPet(dataId);
            JSONObject actor = new JSONObject();
            actor.put("characterType", 3);
            actor.put("actorDataId", dataId);
            actor.put("serializeId", actorID);
            actor.put("name", pet.BaseName);
            actor.put("canCollect", false);
            actor.put("willGoToWasteland", false);
            JSONObject equipment = new JSONObject();
            JSONObject storage = new JSONObject();
            JSONObject resources = new JSONObject();
            resources.put("Nuka", 0.0);
            resources.put("Food", 0.0);
            resources.put("Energy", 0.0);
            resources.put("Water", 0.0);
            resources.put("StimPack", 0.0);
            resources.put("RadAway", 0.0);
            resources.put("Lunchbox", 0.0);
            resources.put("MrHandy", 0.0);
            resources.put("PetCarrier", 0.0);
            JSONObject bonus = new JSONObject();
            bonus.put("Nuka", 0.0);
            bonus.put("Food", 0.0);
            bonus.put("Energy", 0.0);
            bonus.put("Water", 0.0);
            bonus.put("StimPack", 0.0);
            bonus.put("RadAway", 0.0);
            bonus.put("Lunchbox", 0.0);
            bonus.put("MrHandy", 0.0);
            bonus.put("PetCarrier", 0.0);
            storage.put("resources", resources);
            storage.put("bonus", bonus);
            JSONObject inv = new JSONObject();
            inv.put("items", new JSONArray());
            equipment.put("inventory", inv);
            equipment.put("storage", storage);
            actor.put("equipment", equipment);
            actor.put("health", 5000.0);
            actor.put("death", false);
            actor.put("savedRoom", -1);
            actor.put("FollowedID", followedID);
            JSONArray actors = dws.getJSONArray("actors");
            // actors is the array stored in Vault, so the append already takes effect; the
            // following puts store the same objects again.
            actors.put(actor);
            dws.put("actors", actors);
            Vault.put("dwellers", dws);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Packs r, g and b into 0xAARRGGBB with alpha fixed at 0xFF, returned as a long so the value
     * stays positive. Example: 255, 195, 170 gives 0xFFFFC3AA.
     */
    public static long EncodeColor(int r, int g, int b)
    {
        long gc = 0xFF000000L;
        // The byte cast sign-extends values of 128 and above, but the mask keeps only the eight
        // channel bits; e.g. 200 becomes -56, which shifts and masks to 0x00C80000.
        gc |= (((byte)r << 16) & 0x00FF0000);
        gc |= (((byte)g << 8) & 0x0000FF00);
        gc |= ((byte)b) & 0x000000FF;
        return gc;
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order, or "" if there is none or any exception occurs.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // getNetworkInterfaces may throw, and the outer catch turns that into the "" result.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The family is inferred from the text form: any colon means IPv6.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // The zone suffix after '%' is cut before uppercasing; e.g.
                                // "fe80::1%wlan0" becomes "FE80::1".
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // ignore exceptions
        return "";
    }

    /**
     * Copies src to dst byte for byte, and dst is truncated first if it already exists.
     * Try-with-resources closes both streams even when read or write throws, and the IOException
     * reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, and with a non-empty buffer never 0, so the loop
            // stops only at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

}
