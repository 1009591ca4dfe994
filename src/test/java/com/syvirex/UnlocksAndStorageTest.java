/*
 * Robolectric tests that open the editor on a vault with saved recipes, survival guide entries and
 * a mixed storage, then drive the recipe list, the survival guide list and the storage dialogs
 * with its item selector, pet editor and group picker. Each test changes the vault through clicks
 * and then checks the JSON in the save slot or the editor's vault. The storage tests rely on
 * dialogs opening in a fixed order, since each new dialog is fetched as the latest one shown.
 */
package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 20 to 22: recipes, the survival guide and the vault storage with its item selector. */
public class UnlocksAndStorageTest extends AppTestBase
{
	/** The base vault with a survival guide, saved recipes and a vault storage holding an item the database lacks. */
	static JSONObject unlocksVault() throws Exception
	{
		// Inventory ids are mixed on purpose: a plain weapon, junk, a weapon flagged isRecipe, a
		// pet with extraData and an id ("Mystery") that the storage must keep as it is.
		JSONObject v = vault();
		v.put("survivalW", new JSONObject("{\"recipes\":[\"Rifle_Hunting\",\"Armor_Battle\"],\"dwellers\":[\"OLegendaryDoctor\"],"
			+ "\"weapons\":[],\"outfits\":[],\"pets\":[],\"breeds\":[],\"junk\":[\"ODuctTape\"]}"));
		v.getJSONObject("vault").put("inventory", new JSONObject("{\"items\":["
			+ "{\"id\":\"Pistol_Rusty\",\"type\":\"Weapon\"},{\"id\":\"DuctTape\",\"type\":\"Junk\"},"
			+ "{\"id\":\"Rifle_Longshot\",\"type\":\"Weapon\",\"extraData\":{\"isRecipe\":true}},"
			+ "{\"id\":\"husky_c\",\"type\":\"Pet\",\"extraData\":{\"uniqueName\":\"Rex\",\"bonus\":\"HealthBoost\",\"bonusValue\":12}},{\"id\":\"Mystery\",\"type\":\"Weapon\"}]}"));
		return v;
	}

	/** The first view under root whose text starts with text. */
	static TextView find(View root, String text)
	{
		// Pre-order depth-first prefix match. A prefix is enough for rows such as "Husky(Rex",
		// whose text continues past the name.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) root).getChildCount(); x++)
			{
				TextView tv = find(((ViewGroup) root).getChildAt(x), text);
				if (tv != null)
					return tv;
			}
		// Null when nothing matches, so a caller's isShown() or cast throws and the test fails on
		// a missing entry.
		return null;
	}

	static void tap(View v)
	{
		v.performClick();
		// Clicks can post work to the main looper. Idling lets it run before the next assertion
		// reads the views.
		idle();
	}

	static Dialog latest()
	{
		// Robolectric's most recently shown dialog. It must be called right after the click that
		// opens a dialog, or it returns an older one.
		return ShadowDialog.getLatestDialog();
	}

	static void tap(Dialog d, int id)
	{
		// The id is looked up inside the dialog's own view tree, not the activity's.
		tap(d.findViewById(id));
	}

	private void back()
	{
		act.onBackPressed();
		idle();
	}

	/** Saves from the main menu and reads the slot back. */
	private JSONObject saved() throws Exception
	{
		click(R.id.btnVaultSave);
		return readSave(slot(1));
	}

	private void search(String term)
	{
		((EditText) view(R.id.tbSearchTerm)).setText(term);
		click(R.id.btnItemSearch);
	}

	/**
	 * The assertion lists entries in the order they were ticked. Rifle_Hunting, unticked and
	 * ticked again, moves after Armor_Heavy and appears only once. Battle Armor, saved at first
	 * and then unticked, is gone.
	 */
	@Test
	public void recipesTickedWithSearchAndFilterAreSavedOnLeaving() throws Exception
	{
		openEditor(unlocksVault());
		click(R.id.btnEditRecipes);
		View list = view(R.id.recList);
		// Entries outside the current filter stay in the list but hidden, so find still returns
		// them and isShown tells the filter's effect.
		assertTrue(find(list, "Enhanced Pistol").isShown());
		assertFalse(find(list, "Battle Armor").isShown());
		search("long");
		assertFalse(find(list, "Hunting Rifle").isShown());
		// With "long" as the search term, only visible entries such as Longshot are ticked, which
		// is why Rifle_Longshot is saved while Hunting Rifle is not ticked by this step.
		click(R.id.btnRecAll);
		click(R.id.btnRecOfs);
		search("");
		assertFalse(find(list, "Longshot").isShown());
		tap(find(list, "Battle Armor"));
		tap(find(list, "Heavy Armor"));
		// A saved recipe unticked and ticked again is written once
		click(R.id.btnRecWps);
		tap(find(list, "Hunting Rifle"));
		tap(find(list, "Hunting Rifle"));
		// Leaving the screen writes the ticks back. Saving before this point would not show them.
		back();
		assertEquals("[\"Rifle_Longshot\",\"Armor_Heavy\",\"Rifle_Hunting\"]", saved().getJSONObject("survivalW").getJSONArray("recipes").toString());
	}

	@Test
	public void survivalGuideWritesTickedEntriesWithTheirPrefix() throws Exception
	{
		openEditor(unlocksVault());
		click(R.id.btnUnlockAll);
		View list = view(R.id.unlockList);
		// The ticked dweller is added after the saved OLegendaryDoctor, giving two entries.
		tap(find(list, "Cole Marsh"));
		click(R.id.unlockWeapons);
		click(R.id.btnAllU);
		click(R.id.unlockPets);
		tap(find(list, "Pet: Captain Feathers"));
		tap(find(list, "Breed: Husky"));
		click(R.id.unlockJunk);
		// Unticking all junk removes the saved ODuctTape, leaving an empty array rather than no
		// key.
		click(R.id.btnNoneU);
		back();
		JSONObject s = saved().getJSONObject("survivalW");
		assertEquals("[\"OLegendaryDoctor\",\"OLegendaryMarshal\"]", s.getJSONArray("dwellers").toString());
		assertEquals(5, s.getJSONArray("weapons").length());
		assertTrue(s.getJSONArray("weapons").toString().contains("\"OFist\""));
		assertEquals("[\"OPetMacawCaptain\"]", s.getJSONArray("pets").toString());
		assertEquals("[\"O7\"]", s.getJSONArray("breeds").toString());
		assertEquals(0, s.getJSONArray("junk").length());
	}

	/**
	 * Trace of the 8 items: of the 5 originals, Duct Tape is removed and the isRecipe Longshot
	 * moves to survivalW recipes on closing, leaving 3. The 5 Hunting Rifles added by btnDwIAdd5
	 * bring the total to 8, appended after the kept items.
	 */
	@Test
	public void storageAddsRemovesEditsPetAndMovesRecipesOnClosing() throws Exception
	{
		openEditor(unlocksVault());
		click(R.id.btnEditStorage);
		Dialog storage = latest();
		tap(storage, R.id.btnDwIAdd);
		Dialog selector = latest();
		tap(selector, R.id.btnWpGroups);
		Dialog groups = latest();
		// Clearing every group first and ticking only Rifle hides the Rusty Pistol.
		tap(groups, R.id.btnNone);
		tap(find(groups.findViewById(R.id.groupList), "Rifle"));
		tap(groups, R.id.btnOK);
		View weapons = selector.findViewById(R.id.listWeapons);
		assertFalse(find(weapons, "Rusty Pistol").isShown());
		((EditText) selector.findViewById(R.id.srcTerms)).setText("hunt");
		tap(selector, R.id.srcBtn);
		assertFalse(find(weapons, "Longshot").isShown());
		assertTrue(find(weapons, "Hunting Rifle").isShown());
		tap(selector, R.id.btnDwIAdd5);
		// The click target is the row holding the label, not the label itself. Picking an item
		// closes the selector.
		tap((View) find(weapons, "Hunting Rifle").getParent());
		assertFalse(selector.isShowing());

		View items = storage.findViewById(R.id.dwItemList);
		tap(find(items, "Duct Tape"));
		tap(storage, R.id.btnDwIRemove);
		tap(((View) find(items, "Husky(Rex").getParent()).findViewById(R.id.itemPetEdit));
		Dialog pet = latest();
		((EditText) pet.findViewById(R.id.petName)).setText("Max");
		((EditText) pet.findViewById(R.id.petBonusValue)).setText("15");
		tap(pet, R.id.btnPetSave);
		// Closing the storage dialog is what applies its changes, including moving recipe items
		// out.
		storage.dismiss();
		idle();

		JSONObject v = saved();
		JSONArray stored = v.getJSONObject("vault").getJSONObject("inventory").getJSONArray("items");
		assertEquals(8, stored.length());
		assertEquals("Pistol_Rusty", stored.getJSONObject(0).getString("id"));
		JSONObject husky = stored.getJSONObject(1).getJSONObject("extraData");
		assertEquals("Max", husky.getString("uniqueName"));
		// Compared with get() against an Integer, so the bonus must be stored as a number, not the
		// text "15".
		assertEquals(15, husky.get("bonusValue"));
		assertEquals("Mystery", stored.getJSONObject(2).getString("id"));
		for (int x = 3; x < 8; x++)
			assertEquals("Rifle_Hunting", stored.getJSONObject(x).getString("id"));
		assertEquals("[\"Rifle_Hunting\",\"Armor_Battle\",\"Rifle_Longshot\"]", v.getJSONObject("survivalW").getJSONArray("recipes").toString());
	}

	@Test
	public void deadRobotsGoWithoutDeadPetsAndNormalTicksCommonPets() throws Exception
	{
		JSONObject v = unlocksVault();
		v.getJSONObject("dwellers").put("actors", new JSONArray("[{characterType:2,death:true,health:0},{characterType:3,death:true,health:0}]"));
		openEditor(v);
		click(R.id.btnDeadMrRemove);
		assertEquals("1 Mr.Handys removed!", toast());
		// Only the dead type 2 actor is removed. The dead type 3 actor stays and moves to index 0.
		assertEquals(3, EditView.GetVault().getJSONObject("dwellers").getJSONArray("actors").getJSONObject(0).getInt("characterType"));

		click(R.id.btnEditStorage);
		Dialog storage = latest();
		tap(storage, R.id.btnDwINormal);
		// The Husky is ticked by the Normal button even though its actor is dead.
		assertTrue(((CheckBox) find(storage.findViewById(R.id.dwItemList), "Husky(Rex")).isChecked());
	}

	@Test
	public void closingStorageUnchangedKeepsEarlierUnsavedChange() throws Exception
	{
		openEditor(unlocksVault());
		// Makes an unsaved change before the storage dialog opens and closes with nothing changed.
		// The exit prompt shows that closing it does not clear the earlier change.
		click(R.id.btnRemoveRocks);
		click(R.id.btnEditStorage);
		latest().dismiss();
		idle();
		act.onBackPressed();
		idle();
		assertEquals("There are some unsaved changes, are you sure want to exit?", dialogMessage());
	}
}
