/*
 * Robolectric tests for the vault info screen with its CSV exports, basic resources, the quick
 * action buttons, the robot manager, lunchboxes, deathclaws and objectives. A shared vault, built
 * by screens(), supplies rooms, robots, a dead pet, a deathclaw, tasks and objectives. Each test
 * clicks through the screen, often leaves it with back so that its values are written, and then
 * reads the editor's vault JSON, a toast or an exported file.
 */
package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 12 to 19: the vault info screen and its exports, basic resources, quick actions, robots, lunchboxes,
 * deathclaws, objectives. */
public class VaultScreensTest extends AppTestBase
{
	/** The base vault with what these screens read: two rooms, three robots (one dead), a dead pet, a deathclaw. */
	static JSONObject screens() throws Exception
	{
		// Each part feeds a screen: actor serializeIds 10 and 11 match the rooms' mrHandyList,
		// while 12 is in no room. Room dweller 7 has no dweller record. The dead type 3 actor is
		// the pet.
		JSONObject v = vault();
		JSONObject vt = v.getJSONObject("vault");
		vt.put("VaultTheme", 0).put("VaultMode", "Normal").put("LunchBoxesByType", new JSONArray("[0]"));
		vt.put("rooms", new JSONArray("[{type:Diner,row:2,dwellers:[1,7],mrHandyList:[10]},{type:Gym,row:1,dwellers:[],mrHandyList:[11]}]"));
		vt.put("wasteland", new JSONObject("{teams:[],cycles:[]}"));
		vt.put("storage", new JSONObject("{resources:{Nuka:100,Food:50,Energy:50,Water:50,StimPack:1,RadAway:1,NukaColaQuantum:0}}"));
		vt.put("inventory", new JSONObject("{items:[{id:Pistol,type:Weapon}]}"));
		vt.getJSONObject("emergencyData").put("deathclaw", new JSONObject("{deathclaws:[{hp:300}]}"));
		v.getJSONObject("dwellers").put("dwellers", new JSONArray("[{serializeId:1}]")).put("actors", new JSONArray(
			"[{characterType:2,name:Ann,serializeId:10,death:false,health:900},{characterType:2,name:Bob,serializeId:11,death:true,health:0},"
			+ "{characterType:2,name:Cy,serializeId:12,death:false,health:5},{characterType:3,name:Rex,serializeId:20,death:true,health:0}]"));
		v.getJSONObject("unlockableMgr").put("objectivesInProgress", new JSONArray("[{objectiveID:Gym}]"));
		v.put("timeMgr", new JSONObject("{timeSaveDate:621355968000000000,timeGameBegin:621355968000000000,gameTime:'125.7',time:500}"));
		v.put("taskMgr", new JSONObject("{time:0,tasks:[{startTime:100,endTime:160}]}"));
		v.put("dwellerSpawner", new JSONObject("{dwellersWaiting:[]}")).put("happinessManager", new JSONObject());
		v.put("StatsWindow", new JSONObject("{vaultData:{collectedRes:{Food:1.5},previousVResources:{},deaths:2}}"));
		v.put("objectiveMgr", new JSONObject("{slotArray:[{objective:{completed:false,requirements:[{satisfied:false},{satisfied:false}]}},"
			+ "{objective:{completed:false,requirements:[{satisfied:false}]}}]}"));
		return v;
	}

	private static JSONObject vaultPart(String key) throws Exception
	{
		// Reads the editor's live vault rather than a save, so changes show without saving.
		return EditView.GetVault().getJSONObject(key);
	}

	private static void back()
	{
		MainActivity.Act.onBackPressed();
		idle();
	}

	private EditText field(int id)
	{
		return view(id);
	}

	private List<CheckBox> robots()
	{
		LinearLayout list = view(R.id.mrHandyList);
		List<CheckBox> cbs = new ArrayList<CheckBox>();
		for (int x = 0; x < list.getChildCount(); x++)
			if (list.getChildAt(x) instanceof CheckBox) cbs.add((CheckBox) list.getChildAt(x));
		return cbs;
	}

	private static String csv(String prefix) throws Exception
	{
		// Returns the first file whose name starts with the prefix, in whatever order listFiles
		// gives, or null if none does.
		for (File f : Environment.getExternalStorageDirectory().listFiles())
			if (f.getName().startsWith(prefix)) return new String(Files.readAllBytes(f.toPath()), "UTF8");
		return null;
	}

	/**
	 * Trace of the fixes: the task (100 to 160) keeps its length of 60 and is moved to start at
	 * timeMgr time 500, giving 500 to 560. The Diner's dwellers [1,7] become [1], as only
	 * serializeId 1 exists.
	 */
	@Test
	public void vaultInfoWritesBackRefusesBadNumberSyncsAndFixes() throws Exception
	{
		openEditor(screens());
		click(R.id.btnVaultInfo);
		assertEquals("Game time: 2:05", ((TextView) view(R.id.lblGameTime)).getText().toString());
		field(R.id.lblVaultNumber).setText("77");
		Spinner theme = view(R.id.vTheme);
		// The spinner is searched by label, so the test does not depend on the theme's position.
		// The assertion expects index 1 in the vault.
		for (int x = 0; x < theme.getCount(); x++)
			if (theme.getItemAtPosition(x).equals("Xmas")) theme.setSelection(x);
		click(R.id.cbVaultSurvival);
		click(R.id.btnTgFix);
		click(R.id.btnDwFix);
		back();
		JSONObject vt = vaultPart("vault");
		assertEquals("77", vt.getString("VaultName"));
		assertEquals(1, vt.getInt("VaultTheme"));
		assertEquals("Survival", vt.getString("VaultMode"));
		assertEquals("{\"startTime\":500,\"endTime\":560}", vaultPart("taskMgr").getJSONArray("tasks").get(0).toString());
		assertEquals("[1]", vt.getJSONArray("rooms").getJSONObject(0).getJSONArray("dwellers").toString());

		click(R.id.btnVaultInfo);
		field(R.id.lblVaultNumber).setText("1001");
		// An input of 1001 is refused as typed, leaving the field empty.
		assertEquals("", field(R.id.lblVaultNumber).getText().toString());
		back();
		// An empty number blocks leaving: a toast is shown, the screen stays open and the earlier
		// name is kept.
		assertEquals("Invalid vault number!", toast());
		assertNotNull(view(R.id.lblVaultNumber));
		assertEquals("77", vaultPart("vault").getString("VaultName"));
	}

	@Test
	public void vaultExportsWriteCsvWithExcelBoxSeparator() throws Exception
	{
		openEditor(screens());
		click(R.id.btnVaultInfo);
		click(R.id.btnExportVaultStats);
		// The rows are the keys of collectedRes followed by the other vaultData entries other than
		// previousVResources, joined by commas, with CRLF line ends.
		assertEquals("Name,Value\r\nFood,1.5\r\ndeaths,2\r\n", csv("Vault_stats-042_"));
		// The Excel box changes the separator to ";" for the next export.
		click(R.id.cbVIExcel);
		click(R.id.btnExportVaultInv);
		assertEquals("ItemID;Type\r\nPistol;Weapon\r\n", csv("Vault_inventory-042_"));
	}

	@Test
	public void basicResourcesWriteTypedAndMaxValuesRefusingNegative() throws Exception
	{
		openEditor(screens());
		click(R.id.btnBasicRes);
		field(R.id.tbResCaps).setText("1234");
		back();
		assertEquals(1234, vaultPart("vault").getJSONObject("storage").getJSONObject("resources").getInt("Nuka"));

		click(R.id.btnBasicRes);
		// A leading minus sign is refused, so the field keeps 50.
		field(R.id.tbResFood).getText().insert(0, "-");
		assertEquals("50", field(R.id.tbResFood).getText().toString());
		click(R.id.btnBasicMax);
		back();
		// Max sets each resource to its own ceiling, which overwrites the 1234 written before.
		assertEquals("{\"Nuka\":999999,\"Food\":99999,\"Energy\":99999,\"Water\":99999,\"StimPack\":999,\"RadAway\":999,\"NukaColaQuantum\":999}",
			vaultPart("vault").getJSONObject("storage").getJSONObject("resources").toString());
	}

	@Test
	public void quickActionsChangeVault() throws Exception
	{
		openEditor(screens());
		// The unlock button moves the Gym objective from in progress to completed. The dead pet
		// (Rex) is kept and healed to 5000.
		click(R.id.btnRemoveRocks);
		click(R.id.btnStopIncidents);
		click(R.id.btnRoomUnlock);
		click(R.id.btnPetHeal);
		click(R.id.btnDeadMrRemove);
		assertEquals("1 Mr.Handys removed!", toast());
		JSONObject vt = vaultPart("vault");
		assertEquals(0, vt.getJSONArray("rocks").length());
		assertFalse(vt.getJSONObject("emergencyData").getBoolean("active"));
		assertEquals("{\"objectivesInProgress\":[],\"completed\":[\"Gym\"]}", vaultPart("unlockableMgr").toString());
		JSONArray actors = vaultPart("dwellers").getJSONArray("actors");
		assertEquals(3, actors.length());
		assertEquals(10, actors.getJSONObject(0).getInt("serializeId"));
		assertEquals(12, actors.getJSONObject(1).getInt("serializeId"));
		assertEquals(5000, actors.getJSONObject(2).getInt("health"));
	}

	@Test
	public void robotsListedByRowHealedAndDeleted() throws Exception
	{
		openEditor(screens());
		click(R.id.btnMrHandyManage);
		List<CheckBox> rows = robots();
		// Rows are ordered by room row: Bob in Gym (row 1) comes before Ann in Diner (row 2). Cy,
		// in no room, is shown as Waiting and placed last.
		assertEquals("Bob (1. row, \"Gym\", Dead, HP 0/5k)", rows.get(0).getText().toString());
		assertEquals("Ann (2. row, \"Diner\", HP 900/5k)", rows.get(1).getText().toString());
		assertEquals("Cy (Waiting, HP 5/5k)", rows.get(2).getText().toString());
		rows.get(0).performClick();
		rows.get(2).performClick();
		click(R.id.btnMrhHeal);
		// Healing sets HP to 5000 and drops the Dead mark on the ticked robots only. Ann keeps
		// 900.
		assertEquals("Bob (1. row, \"Gym\", HP 5000/5k)", robots().get(0).getText().toString());
		assertEquals("Cy (Waiting, HP 5000/5k)", robots().get(2).getText().toString());
		click(R.id.btnMrhDelete);
		// Delete removes the ticked Bob and Cy from the list, from the actors and from the Gym's
		// mrHandyList.
		assertEquals(1, robots().size());
		JSONArray actors = vaultPart("dwellers").getJSONArray("actors");
		assertEquals(2, actors.length());
		assertEquals("Ann", actors.getJSONObject(0).getString("name"));
		assertEquals(0, vaultPart("vault").getJSONArray("rooms").getJSONObject(1).getJSONArray("mrHandyList").length());
	}

	@Test
	public void lunchboxesAddedAndRemovedOnLeaving() throws Exception
	{
		openEditor(screens());
		click(R.id.btnLunchboxEdit);
		((Spinner) view(R.id.lunchboxType)).setSelection(2);
		field(R.id.lunchboxAmm).setText("3");
		click(R.id.btnLbAdd);
		back();
		// Three boxes of type index 2 are appended after the existing 0. The count is written as 4
		// on leaving.
		assertEquals("[0,2,2,2]", vaultPart("vault").getJSONArray("LunchBoxesByType").toString());
		assertEquals(4, vaultPart("vault").getInt("LunchBoxesCount"));

		click(R.id.btnLunchboxEdit);
		click(R.id.btnLbRemoveAll);
		back();
		assertEquals(0, vaultPart("vault").getInt("LunchBoxesCount"));
	}

	@Test
	public void deathclawsWeakenedRemovedThenNoneToEdit() throws Exception
	{
		openEditor(screens());
		click(R.id.btnEditDeathclaw);
		click(R.id.btnDcWeak);
		// Weakening sets each deathclaw's hp to 5.
		assertEquals(5, vaultPart("vault").getJSONObject("emergencyData").getJSONObject("deathclaw").getJSONArray("deathclaws").getJSONObject(0).getInt("hp"));
		click(R.id.btnDcKAll);
		// Killing all removes the deathclaw entry and sets active to false. The second weaken then
		// finds none.
		assertEquals("{\"randomEventTaskId\":3,\"active\":false}", vaultPart("vault").getJSONObject("emergencyData").toString());
		click(R.id.btnDcWeak);
		assertEquals("No Deathclaws to edit!", toast());
	}

	@Test
	public void objectiveOneCompletedWithItsRequirements() throws Exception
	{
		openEditor(screens());
		click(R.id.btnObjComp);
		click(R.id.btnObj1);
		// Only the first slot's objective is completed, along with all of its requirements. The
		// second is left as it was.
		assertEquals("{\"slotArray\":[{\"objective\":{\"completed\":true,\"requirements\":[{\"satisfied\":true},{\"satisfied\":true}]}},"
			+ "{\"objective\":{\"completed\":false,\"requirements\":[{\"satisfied\":false}]}}]}", vaultPart("objectiveMgr").toString());
	}
}
