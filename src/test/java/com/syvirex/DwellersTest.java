/*
 * Drives the dwellers screen on a three-dweller vault and checks the edited vault JSON, toasts and
 * exported CSV files. Each test opens the editor through AppTestBase and presses real buttons.
 * Text and custom dialogs are filled through enter and tap, and the result is read from
 * EditView.GetVault(). The fixture sets a clock of 100 and two tasks, 7 and 9, of which only 7
 * belongs to a room. It also puts the dwellers in a happiness list and gives the team an inventory
 * that mixes wanted and unwanted items.
 */
package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 (dweller exports) and 23 to 26: the dwellers screen, its dialogs and the dweller list. */
public class DwellersTest extends AppTestBase
{
	/** Ann (level 5, pregnant), Bob (level 9, dead) in a living room; Cid (level 2) on a dead team. */
	static JSONObject dwellerVault() throws Exception
	{
		JSONObject v = vault();
		// The id field 3 is the highest serializeId in use; addingDwellersFillsTheWaitingLine
		// shows the next dweller created gets 4.
		v.put("dwellers", new JSONObject("{id:3,actors:[],dwellers:[" + dw(1, "Ann", 5, 50, false) + ","
			+ dw(2, "Bob", 9, 80, true) + "," + dw(3, "Cid", 2, 0, true) + "]}"));
		// Fist and Unknown are weapons and DuctTape is junk. The two removal buttons take Fist and
		// Unknown first, then DuctTape, leaving Pistol_Enhanced and FiberOptics.
		String items = "[{id:Fist,type:Weapon},{id:Pistol_Enhanced,type:Weapon},{id:DuctTape,type:Junk},"
			+ "{id:FiberOptics,type:Junk},{id:Unknown,type:Weapon}]";
		JSONObject vt = v.getJSONObject("vault");
		// breedingTaskId 7 ties the room to task 7 in taskMgr, so the abort and breed actions
		// restart only that task.
		vt.put("rooms", new JSONArray("[{type:LivingQuarters,dwellers:[1,2],currentState:{breedingTaskId:7},partners:[{m:1,f:2,t:8}]}]"));
		// Cid is listed only on this team and in no room, so his Room column is empty and his Job
		// reads Exploring.
		vt.put("wasteland", new JSONObject("{cycles:[],teams:[{status:Dead,dwellers:[3],actors:[-1],elapsedTimeAliveExploring:10,"
			+ "teamEquipment:{inventory:{items:" + items + "},storage:{resources:{StimPack:1,RadAway:1}}}}]}"));
		v.put("dwellerSpawner", new JSONObject("{dwellersWaiting:[]}"));
		// Task 7's rewritten start of 100 comes from these clocks. Task 9 belongs to no room and
		// keeps 0 to 50.
		v.put("taskMgr", new JSONObject("{time:100,tasks:[{id:7,startTime:0,endTime:50},{id:9,startTime:0,endTime:50}]}"));
		v.put("timeMgr", new JSONObject("{time:100}"));
		// Holds all three ids; removing the dead also takes their ids out of this list.
		v.put("happinessManager", new JSONObject("{dwellers:[1,2,3]}"));
		v.put("survivalW", new JSONObject());
		return v;
	}

	static String dw(int id, String name, int lvl, int hp, boolean dead)
	{
		// Eight stat entries of 3 stand for entry 0 plus the seven SPECIAL stats. Only id, name,
		// level, health and permaDeath differ, and pregnant is true only for id 1.
		return "{serializeId:" + id + ",name:" + name + ",lastName:L" + id + ",happiness:{happinessValue:50},"
			+ "health:{healthValue:" + hp + ",maxHealth:100,radiationValue:5,permaDeath:" + dead + "},"
			+ "experience:{currentLevel:" + lvl + ",experienceValue:0},pregnant:" + (id == 1) + ",babyReady:true,"
			+ "relations:{relations:[{id:2}],partner:2,lastPartner:2,ascendants:[2,2,2,2,2,2]},"
			+ "stats:{stats:[" + "{value:3},".repeat(7) + "{value:3}]},"
			+ "equipedWeapon:{id:Fist,type:Weapon},equipedOutfit:{id:jumpsuit,type:Outfit}}";
	}

	private void openDwellers() throws Exception
	{
		openDwellers(dwellerVault());
	}

	private void openDwellers(JSONObject vault) throws Exception
	{
		openEditor(vault);
		click(R.id.btnDwellerEdit);
	}

	private static JSONArray dws() throws Exception
	{
		// Reads the live vault the editor is changing, not the file on disk.
		return EditView.GetVault().getJSONObject("dwellers").getJSONArray("dwellers");
	}

	private static JSONObject team() throws Exception
	{
		return EditView.GetVault().getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams").getJSONObject(0);
	}

	private static JSONArray waiting() throws Exception
	{
		return EditView.GetVault().getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
	}

	/** Types into the AlertDialog's text field and presses its positive button. */
	private static void enter(String text)
	{
		((EditText) shadowOf(dialog()).getView()).setText(text);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	private static Dialog tap(int... ids)
	{
		// Takes the newest dialog of any kind, so it must follow the click that opened the wanted
		// one.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int id : ids)
			d.findViewById(id).performClick();
		// The clicks run back to back, and one idle then flushes whatever they posted.
		idle();
		return d;
	}

	/** The lines of the CSV file whose path the export toasted. */
	private static List<String> csv() throws Exception
	{
		// Relies on the latest toast being the export's success text. A failure toast would yield
		// a wrong path and a failed read.
		return Files.readAllLines(new File(toast().substring("CSV saved to ".length())).toPath());
	}

	@Test
	public void dwellerExportsUseDialogColumnsAndDefault() throws Exception
	{
		openDwellers();
		click(R.id.csvExport2);
		// Fresh defaults are all on, so rb2 switches to ";" and cbSPECIAL turns the seven stat
		// columns off.
		tap(R.id.rb2, R.id.cbSPECIAL, R.id.btnCsv);
		List<String> rows = csv();
		// A header plus one line for each of the three dwellers.
		assertEquals(4, rows.size());
		assertEquals("Name;Last name;Level;Health;Max health;Radiation;Happiness;Weapon;Outfit;Pet;Pet bonus;Room;Job", rows.get(0));
		// Ann's Job equals her room type. The two empty fields are Pet and Pet bonus, because she
		// has no equippedPet.
		assertEquals("Ann;L1;5;50.0;100.0;5.0;50.0;Fist;jumpsuit;;;LivingQuarters;LivingQuarters", rows.get(1));
		// Cid has no room, so Room is empty, and his Job comes from his team as Exploring.
		assertEquals("Cid;L3;2;0.0;100.0;5.0;50.0;Fist;jumpsuit;;;;Exploring", rows.get(3));

		click(R.id.csvExport2);
		// Nothing was saved yet, so the dialog reopens with comma and everything on. Unticking six
		// boxes leaves SPECIAL as the only optional group, and dismiss is needed because saving
		// keeps the dialog open.
		tap(R.id.cbWeapon, R.id.cbOutfit, R.id.cbPet, R.id.cbPetBonus, R.id.cbRoom, R.id.cbJob, R.id.btnAsDef).dismiss();
		assertEquals("Saved as default!", toast());
		// csvExport skips the dialog and uses the config just saved.
		click(R.id.csvExport);
		rows = csv();
		assertEquals("Name,Last name,Level,Health,Max health,Radiation,Happiness,Strength,Perception,Endurance,"
			+ "Charisma,Intelligence,Agility,Luck", rows.get(0));
		// Row 2 is Bob, the second dweller in array order. All seven values read 3 because stats
		// entry 0 is skipped.
		assertEquals("Bob,L2,9,80.0,100.0,5.0,50.0,3,3,3,3,3,3,3", rows.get(2));
	}

	@Test
	public void allDwellerActionsChangeEveryDweller() throws Exception
	{
		openDwellers();
		click(R.id.btnDwHealAll);
		click(R.id.btnDwMaxStatAll);
		click(R.id.btnDw50All);
		click(R.id.btnDwSetHappiness);
		enter("75");
		click(R.id.btnDwClearHierarchy);
		click(R.id.dwAbortAll);
		click(R.id.dwBreedAll);
		JSONObject ann = dws().getJSONObject(0);
		int[] xps = act.getResources().getIntArray(R.array.xps);
		// Healing runs while maxHealth is still 100, so healthValue is 100. The level 50 action
		// then raises maxHealth to 664 without refilling health.
		assertEquals("{\"healthValue\":100,\"maxHealth\":664,\"radiationValue\":5,\"permaDeath\":false}", ann.getString("health"));
		// Entry 0 keeps its 3 and the seven SPECIAL entries become 10.
		assertEquals("[{\"value\":3},{\"value\":10},{\"value\":10},{\"value\":10},{\"value\":10},{\"value\":10},{\"value\":10},{\"value\":10}]",
			ann.getJSONObject("stats").getString("stats"));
		// Level n takes xps[n - 1], so level 50 takes the last entry.
		assertEquals("{\"currentLevel\":50,\"experienceValue\":" + xps[xps.length - 1] + "}", ann.getString("experience"));
		assertEquals(75, ann.getJSONObject("happiness").getInt("happinessValue"));
		// Clearing the hierarchy empties relations and sets partner, lastPartner and all six
		// ascendants to -1.
		assertEquals("{\"relations\":[],\"partner\":-1,\"lastPartner\":-1,\"ascendants\":[-1,-1,-1,-1,-1,-1]}", ann.getString("relations"));
		// The abort action clears both pregnant and babyReady.
		assertFalse(ann.getBoolean("pregnant") || ann.getBoolean("babyReady"));
		// Task 7 is restarted from the clock's 100 and ends at 102. Task 9, owned by no room,
		// keeps 0 to 50.
		assertEquals("[{\"id\":7,\"startTime\":100,\"endTime\":102},{\"id\":9,\"startTime\":0,\"endTime\":50}]",
			EditView.GetVault().getJSONObject("taskMgr").getString("tasks"));

		// Only the dead are in the happiness list, and a returning Mr Handy waits
		EditView.GetVault().getJSONObject("happinessManager").put("dwellers", new JSONArray("[2,3]"));
		waiting().put(new JSONObject("{charType:MrHandy,serializeId:9}"));
		click(R.id.btnDwDeadRemove);
		// Bob and Cid have permaDeath true, which gives the count of 2; Ann stays.
		assertEquals("2 dwellers removed!", toast());
		assertEquals(1, dws().length());
		// Bob's id 2 leaves the room list; Cid was never in it.
		assertEquals("[1]", EditView.GetVault().getJSONObject("vault").getJSONArray("rooms").getJSONObject(0).getString("dwellers"));
		// Both dead ids, 2 and 3, leave the happiness list, so it ends empty.
		assertEquals("[]", EditView.GetVault().getJSONObject("happinessManager").getString("dwellers"));
		// The non-dweller entry in the waiting line is left untouched.
		assertEquals("[{\"charType\":\"MrHandy\",\"serializeId\":9}]", waiting().toString());
	}

	@Test
	public void explorerActionsChangeTheTeam() throws Exception
	{
		openDwellers();
		// Resurrecting sets the dead team back to Exploring and refills Cid to his maxHealth of
		// 100 with permaDeath false.
		click(R.id.btnResurect);
		assertEquals("Exploring", team().getString("status"));
		assertEquals("{\"healthValue\":100,\"maxHealth\":100,\"radiationValue\":5,\"permaDeath\":false}", dws().getJSONObject(2).getString("health"));
		click(R.id.btnExpTimes);
		// The number typed is stored as-is in elapsedTimeAliveExploring.
		enter("3600");
		assertEquals(3600, team().getInt("elapsedTimeAliveExploring"));
		click(R.id.btnWSteams);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.wsStim)).setText("7");
		((EditText) d.findViewById(R.id.wsRad)).setText("4");
		// The two fields become the team's StimPack and RadAway counts, replacing 1 and 1.
		tap(R.id.btnSet);
		assertEquals("{\"StimPack\":7,\"RadAway\":4}", team().getJSONObject("teamEquipment").getJSONObject("storage").getString("resources"));

		// The first removal drops Fist and Unknown and keeps the pistol and both junk items.
		click(R.id.btnDwRemoveCrap);
		JSONObject inv = team().getJSONObject("teamEquipment").getJSONObject("inventory");
		assertEquals("[{\"id\":\"Pistol_Enhanced\",\"type\":\"Weapon\"},{\"id\":\"DuctTape\",\"type\":\"Junk\"},"
			+ "{\"id\":\"FiberOptics\",\"type\":\"Junk\"}]", inv.getString("items"));
		// The junk removal drops DuctTape and keeps FiberOptics.
		click(R.id.btnDwRemoveCrapJunk);
		assertEquals("[{\"id\":\"Pistol_Enhanced\",\"type\":\"Weapon\"},{\"id\":\"FiberOptics\",\"type\":\"Junk\"}]", inv.getString("items"));

		click(R.id.btnRetExps);
		assertEquals("ReturnedToVault", team().getString("status"));
		assertEquals(99, team().getInt("returnTime"));
		// Cid returns to the waiting line with his id 3, marked as not new.
		assertEquals("[{\"newDweller\":false,\"charType\":\"Dweller\",\"dwellerId\":3}]", waiting().toString());
	}

	@Test
	public void allOfTheAboveHealsToMaxAndReturnedTeamsFitTheWaitingLine() throws Exception
	{
		JSONObject v = dwellerVault();
		// Ann at 250 of 300 lets the single-dweller actions show a heal up to the full 300.
		v.getJSONObject("dwellers").getJSONArray("dwellers").getJSONObject(0).getJSONObject("health").put("maxHealth", 300).put("healthValue", 250);
		String team = "{status:Exploring,actors:[],dwellers:";
		// Three exploring teams carry five dwellers in all: 3, 1 and 1.
		v.getJSONObject("vault").getJSONObject("wasteland").put("teams", new JSONArray("[" + team + "[4,5,6]}," + team + "[7]}," + team + "[8]}]"));
		// Seven already waiting leave room for only three more.
		for (int x = 0; x < 7; x++)
			v.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting").put(new JSONObject("{charType:Dweller,dwellerId:1}"));
		openDwellers(v);
		click(R.id.btnRetExps);
		// The line stops at 10, not the 12 that all five returns would make.
		assertEquals(10, waiting().length());

		click(R.id.btnDwEdit);
		((ViewGroup) view(R.id.layoutDwellerList)).getChildAt(0).findViewById(R.id.dwbt).performClick();
		idle();
		// btnDwAllSingle applies every action to the dweller opened from row 0, Ann.
		click(R.id.btnDwAllSingle);
		act.onBackPressed();
		idle();
		// 300 is her own maxHealth, not the 100 the other dwellers have.
		assertEquals(300, dws().getJSONObject(0).getJSONObject("health").getInt("healthValue"));
	}

	@Test
	public void addingDwellersFillsTheWaitingLine() throws Exception
	{
		openDwellers();
		click(R.id.btnAdddw);
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty level picks nothing
		((EditText) d.findViewById(R.id.etDwLvl)).setText("");
		((ViewGroup) d.findViewById(R.id.dwSelectList)).getChildAt(1).performClick();
		assertEquals("Enter a level first!", toast());
		// The refusal leaves the dialog open for a level to be entered.
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.etDwLvl)).setText("20");
		((ViewGroup) d.findViewById(R.id.dwSelectList)).getChildAt(1).performClick();
		idle();
		// The picked legendary dweller is appended at index 3 and takes id 4.
		JSONObject legend = dws().getJSONObject(3);
		int[] xps = act.getResources().getIntArray(R.array.xps);
		assertEquals(4, legend.getInt("serializeId"));
		// It enters the waiting line marked as new.
		assertEquals("{\"newDweller\":true,\"charType\":\"Dweller\",\"dwellerId\":4}", waiting().getString(0));
		// Level 20 gives xps[19].
		assertEquals(xps[19], legend.getJSONObject("experience").getInt("experienceValue"));
		// The weapon is marked as not yet given a random weapon.
		assertFalse(legend.getJSONObject("equipedWeapon").getBoolean("hasRandonWeaponBeenAssigned"));
		// The vault's survivalW list records the CodeName with an "N" in front.
		assertEquals("[\"N" + ItemDB.LegendaryDwellers.get(0).CodeName + "\"]", EditView.GetVault().getJSONObject("survivalW").getString("dwellers"));
		// The picked dweller is read by the other actions as the template's dwellers are.
		click(R.id.btnDwClearHierarchy);
		assertEquals("Done!", toast());
		click(R.id.btnDwDeadRemove);
		// Still two removed, because the new dweller is not dead.
		assertEquals("2 dwellers removed!", toast());

		click(R.id.btnDwAddRandom);
		click(R.id.btnDwRndWithName);
		enter("Ray Gun");
		// A plain random dweller is named Random, while "Ray Gun" is split at the space into name
		// and last name.
		assertEquals("Random", dws().getJSONObject(2).getString("name"));
		assertEquals("Ray Gun", dws().getJSONObject(3).getString("name") + " " + dws().getJSONObject(3).getString("lastName"));
		// Random took 5 and Ray Gun 6, each one past the last id handed out.
		assertEquals(6, dws().getJSONObject(3).getInt("serializeId"));
		click(R.id.btnNwDweller);
		act.onBackPressed();
		idle();
		// Going back from the new-dweller screen raises a dialog, and its positive button adds the
		// dweller, here named First.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("First", dws().getJSONObject(4).getString("name"));
		// Four new dwellers wait: the legendary one, Random, Ray Gun and First.
		assertEquals(4, waiting().length());

		for (int x = 0; x < 6; x++)
			waiting().put(new JSONObject("{charType:Dweller,dwellerId:1}"));
		click(R.id.btnAdddw);
		// Six more bring the line to its limit of 10, so adding is refused with a toast.
		assertEquals("The waiting line is full (max 10 dwellers)!", toast());
	}

	/** Goes back the given number of screens to leave the editor: it asks first, "No" stays, and the vault is saved. */
	private void leavingAsks(int backs)
	{
		for (int x = 0; x < backs; x++)
		{
			act.onBackPressed();
			idle();
		}
		// An unsaved change makes leaving the editor raise a dialog instead of leaving.
		assertTrue(dialog() != null && dialog().isShowing());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// Saving here means each later check starts from a saved vault.
		click(R.id.btnVaultSave);
	}

	@Test
	public void eachChangeMarksTheVaultSoLeavingAsks() throws Exception
	{
		JSONObject v = dwellerVault();
		// Survival mode and a deathclaw with 300 hp give the info and deathclaw screens something
		// to change.
		v.getJSONObject("vault").put("VaultMode", "Survival").put("VaultTheme", 0).getJSONObject("emergencyData")
			.put("deathclaw", new JSONObject("{deathclaws:[{hp:300}]}"));
		// Borrows the timeMgr from VaultScreensTest's fixture.
		v.put("timeMgr", VaultScreensTest.screens().getJSONObject("timeMgr"));
		// Opening a survival vault's info changes nothing
		openEditor(v);
		click(R.id.btnVaultInfo);
		act.onBackPressed();
		idle();
		act.onBackPressed();
		idle();
		// With nothing changed, two backs leave the editor without a dialog and show the slot
		// buttons again.
		assertNotNull(view(R.id.btnVault1));

		click(R.id.btnVault1);
		click(R.id.btnVaultInfo);
		// Toggling survival counts as a change.
		click(R.id.cbVaultSurvival);
		leavingAsks(2);
		click(R.id.btnEditDeathclaw);
		click(R.id.btnDcWeak);
		leavingAsks(2);
		click(R.id.btnEditDeathclaw);
		click(R.id.btnDcKAll);
		leavingAsks(2);

		click(R.id.btnDwellerEdit);
		click(R.id.btnWSteams);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.wsStim)).setText("7");
		((EditText) d.findViewById(R.id.wsRad)).setText("4");
		tap(R.id.btnSet);
		leavingAsks(2);
		click(R.id.btnDwellerEdit);
		click(R.id.btnDwEdit);
		((ViewGroup) view(R.id.layoutDwellerList)).getChildAt(2).findViewById(R.id.dwbt).performClick();
		idle();
		click(R.id.btnDwRetExp);
		assertEquals("Dweller returned to vault!", toast());
		// Four backs go from the single dweller to the list, the dwellers screen, the editor and
		// then the question.
		leavingAsks(4);
		click(R.id.btnDwellerEdit);
		click(R.id.btnDwDeadRemove);
		leavingAsks(2);
	}

	private List<String> rows()
	{
		List<String> names = new ArrayList<String>();
		ViewGroup list = view(R.id.layoutDwellerList);
		for (int x = 0; x < list.getChildCount(); x++)
			names.add(((Button) list.getChildAt(x).findViewById(R.id.dwbt)).getText().toString());
		return names;
	}

	/**
	 * Ticking the row's box marks it for copy or delete.
	 */
	private void tick(int row)
	{
		((ViewGroup) view(R.id.layoutDwellerList)).getChildAt(row).findViewById(R.id.dwcb).performClick();
	}

	@Test
	public void dwellerListSortsDeletesAndCopies() throws Exception
	{
		openDwellers();
		click(R.id.btnDwEdit);
		click(R.id.btnSortLevel);
		// Sorted by level: Cid at 2 comes before Ann at 5 and Bob at 9.
		assertEquals("[Cid L3 (Exploring), Ann L1 (LivingQuarters), Bob L2 (LivingQuarters)]", rows().toString());
		tick(0);
		// The copy gets an underscore before the name and the next id, 4, and joins the waiting
		// line.
		click(R.id.btnDwCopy);
		assertEquals("_Cid", dws().getJSONObject(3).getString("name"));
		assertEquals(4, waiting().getJSONObject(0).getInt("dwellerId"));
		// After the copy, row 3 is Bob, so only he is deleted and his id leaves the room.
		tick(3);
		click(R.id.btnDwDelete);
		assertEquals("1 dwellers removed!", toast());
		// The copy is listed first and shown as Waiting.
		assertEquals("[_Cid L3 (Waiting), Cid L3 (Exploring), Ann L1 (LivingQuarters)]", rows().toString());
		assertEquals("[1]", EditView.GetVault().getJSONObject("vault").getJSONArray("rooms").getJSONObject(0).getString("dwellers"));
	}
}
