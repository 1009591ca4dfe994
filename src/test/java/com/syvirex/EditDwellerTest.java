/*
 * Drives one dweller through the editor screens and back. A vault is built with dweller 7 in a
 * Cafeteria room and in the spawner's waiting list. The test opens that dweller, changes its name,
 * strength, hair colour, hair, face mask, weapon, outfit and pet, and sends it exploring. An empty
 * max health must block leaving. After a valid value, the vault from EditView.GetVault must hold
 * every edit, a follower actor and a wasteland team, and the dweller must be gone from its room
 * and the waiting list. pick and dialogView search only the latest dialog, so each must follow the
 * click that opened it.
 */
package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 27: editing one dweller, from the dweller list through its pickers and back. */
public class EditDwellerTest extends AppTestBase
{
	/**
	 * Its serializeId 7 matches the room and spawner entries. The maxHealth of 120 is what an
	 * empty max-health field heals back to.
	 */
	static final String DWELLER = "{\"serializeId\":7,\"name\":\"Ann\",\"lastName\":\"Lee\",\"gender\":2,"
		+ "\"happiness\":{\"happinessValue\":50},\"health\":{\"maxHealth\":120,\"healthValue\":100,\"radiationValue\":5},"
		+ "\"experience\":{\"currentLevel\":3,\"needLvUp\":false,\"experienceValue\":0},\"stats\":{\"stats\":["
		+ "{\"value\":1},{\"value\":1},{\"value\":1},{\"value\":1},{\"value\":1},{\"value\":1},{\"value\":1},{\"value\":1}]},"
		+ "\"skinColor\":4285552709,\"hairColor\":4294967122,\"outfitColor\":4294967295,\"hair\":\"01\","
		+ "\"equipedWeapon\":{\"id\":\"Fist\"},\"equipedOutfit\":{\"id\":\"jumpsuit\"}}";

	/** Clicks the view of the latest dialog that carries the tag. */
	static void pick(Object tag)
	{
		// Only the newest dialog is searched, so this must run after the click that shows the
		// picker. findViewWithTag matches by equals, so a prototype object works as a tag too.
		Dialog d = ShadowDialog.getLatestDialog();
		d.getWindow().getDecorView().findViewWithTag(tag).performClick();
		idle();
	}

	static <T extends View> T dialogView(int id)
	{
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void editedDwellerIsWrittenBackOnLeaving() throws Exception
	{
		// The dweller's id 7 sits in the room list here, and the wasteland starts with no teams.
		// The asserts later expect the room to be emptied and one team to be created.
		JSONObject v = vault();
		v.getJSONObject("vault").put("rooms", new JSONArray("[{\"type\":\"Cafeteria\",\"dwellers\":[7]}]"))
			.put("wasteland", new JSONObject("{\"teams\":[]}"));
		// mrhId 30 becomes the serializeId of the follower actor that is checked after leaving.
		v.getJSONObject("dwellers").put("mrhId", 30).getJSONArray("dwellers").put(new JSONObject(DWELLER));
		// Only the Dweller entry for id 7 should be removed, so the expected list keeps just the
		// MrHandy entry.
		v.put("dwellerSpawner", new JSONObject("{\"dwellersWaiting\":[{\"charType\":\"MrHandy\",\"serializeId\":9},"
			+ "{\"charType\":\"Dweller\",\"dwellerId\":7}]}"));
		openEditor(v);
		click(R.id.btnDwellerEdit);
		click(R.id.btnDwEdit);
		click(R.id.dwbt);

		((EditText) view(R.id.dwName)).setText("Bea");
		((SeekBar) view(R.id.dwStr)).setProgress(7);
		// The colour dialog's sliders are set to 200, 100 and 50, and the stored hairColor is
		// compared with Utils.EncodeColor(200, 100, 50).
		click(R.id.colorDwHair);
		((SeekBar) dialogView(R.id.sbColorRed)).setProgress(200);
		((SeekBar) dialogView(R.id.sbColorGreen)).setProgress(100);
		((SeekBar) dialogView(R.id.sbColorBlue)).setProgress(50);
		dialogView(R.id.btnColorSelect).performClick();
		click(R.id.btnDwHair);
		pick("05");
		click(R.id.dwFaceMask);
		pick("monocle");
		click(R.id.btnDwWp);
		// The weapon list tags its views with the prototype objects, so the same map entry is
		// passed to pick.
		pick(ItemDB.Weapons.get("Rifle_Hunting"));
		click(R.id.btnDwOf);
		pick(ItemDB.Outfits.get("Lab_Coat"));
		PetPrototype pet = ItemDB.Pets.get(0);
		click(R.id.btnDwPt);
		pick(pet);
		click(R.id.btnEditPet);
		((TextView) dialogView(R.id.petName)).setText("Rex");
		dialogView(R.id.btnPetSave).performClick();
		// Exploring is what later moves the dweller out of its room, into a wasteland team and off
		// the waiting list.
		click(R.id.btnDwExplore);

		// An empty max health heals to the last one, keeps the screen open and writes nothing
		((EditText) view(R.id.dwMaxHealth)).setText("");
		click(R.id.btnDwHeal);
		// The field was emptied, so the heal falls back to the fixture's maxHealth of 120 and not
		// to a typed value.
		assertEquals(120, ((SeekBar) view(R.id.dwHealth)).getProgress());
		act.onBackPressed();
		idle();
		// Leaving with the invalid value shows this toast, and dwName still being found proves the
		// screen stayed open.
		assertEquals("Invalid MaxHealth!", toast());
		assertNotNull(view(R.id.dwName));
		((EditText) view(R.id.dwMaxHealth)).setText("150");
		act.onBackPressed();
		idle();
		// With 150 typed, back returns to the list, whose dwbt entry is visible again.
		assertNotNull(view(R.id.dwbt));

		JSONObject vault = EditView.GetVault();
		JSONObject d = vault.getJSONObject("dwellers").getJSONArray("dwellers").getJSONObject(0);
		assertEquals("Bea", d.getString("name"));
		// Index 1 of the eight stats is the one the dwStr slider wrote.
		assertEquals(7, d.getJSONObject("stats").getJSONArray("stats").getJSONObject(1).getInt("value"));
		assertEquals(150, d.getJSONObject("health").getInt("maxHealth"));
		assertEquals(Utils.EncodeColor(200, 100, 50), d.getLong("hairColor"));
		assertEquals("05", d.getString("hair"));
		assertEquals("monocle", d.getString("faceMask"));
		assertEquals("Rifle_Hunting", d.getJSONObject("equipedWeapon").getString("id"));
		assertEquals("Lab_Coat", d.getJSONObject("equipedOutfit").getString("id"));
		assertEquals(pet.PetID, d.getJSONObject("equippedPet").getString("id"));
		assertEquals("Rex", d.getJSONObject("equippedPet").getJSONObject("extraData").getString("uniqueName"));
		JSONObject follower = vault.getJSONObject("dwellers").getJSONArray("actors").getJSONObject(0);
		assertEquals(7, follower.getInt("FollowedID"));
		assertEquals(30, follower.getInt("serializeId"));
		JSONObject team = vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams").getJSONObject(0);
		assertEquals(7, team.getJSONArray("dwellers").getInt(0));
		assertEquals(0, vault.getJSONObject("vault").getJSONArray("rooms").getJSONObject(0).getJSONArray("dwellers").length());
		assertEquals("[{\"charType\":\"MrHandy\",\"serializeId\":9}]", vault.getJSONObject("dwellerSpawner").getString("dwellersWaiting"));
	}
}
