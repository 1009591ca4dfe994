package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/** The tables ItemDB.Load builds at start from res/raw/idb hold what jobs 20 to 27 need. */
public class ItemDBTest extends AppTestBase
{
	@Test
	public void shippedTablesServeTheJobs() throws Exception
	{
		start();
		// The new-dweller template's weapon and outfit are found, groups come from the ID before "_".
		assertEquals("Fist", ItemDB.FindItem("Fist", "Weapon").DisplayName);
		assertEquals("Jumpsuit", ItemDB.FindItem("jumpsuit", "Outfit").Group);
		assertEquals("Pistol", ItemDB.Weapons.get("Pistol_Rusty").Group);
		assertEquals(Arrays.asList("Fist", "Pistol", "Rifle"), ItemDB.WeaponGroups);
		assertEquals(Arrays.asList("Jumpsuit", "Lab", "Armor"), ItemDB.OutfitGroups);
		assertTrue(ItemDB.Weapons.get("Rifle_Longshot").CanBeRecipe && ItemDB.Outfits.get("Armor_Battle").CanBeRecipe);

		// Two legendary and one rare dweller; the legendary's outfit (E+4) adds to its health.
		assertEquals(2, ItemDB.LegendaryDwellers.size());
		assertEquals("Tom Reyes Rare", ItemDB.RareDwellers.get(0).Name + " " + ItemDB.RareDwellers.get(0).LastName + " " + ItemDB.RareDwellers.get(0).Rarity);
		DwellerPrototype p = ItemDB.LegendaryDwellers.get(0);
		assertEquals(10f, p.E, 0);
		assertEquals(170.0, p.MakeObject(1, 1).getJSONObject("health").getDouble("maxHealth"), 0.01);

		// Every pet type has a pet and a name pool; each pet is found by its PetID, buff min below max.
		for (PetType t : PetType.values())
		{
			assertFalse(ItemDB.PetNamePool.get(t).isEmpty());
			assertTrue(ItemDB.Pets.stream().anyMatch(pt -> pt.PetType == t));
		}
		for (PetPrototype pt : ItemDB.Pets)
		{
			assertSame(pt, ItemDB.FindPet(pt.PetID));
			assertTrue(pt.Buffs[0].Effect != null && pt.Buffs[0].Min < pt.Buffs[0].Max);
		}
		assertTrue(ItemDB.Pets.stream().anyMatch(pt -> pt.Rarity == Rarity.Legendary));

		// Junk of a crappy and of a rare kind, the last section of the file.
		assertTrue(Rarity.IsCrappy(ItemDB.Junks.get("DuctTape").Rarity));
		assertFalse(Rarity.IsCrappy(ItemDB.Junks.get("FiberOptics").Rarity));
	}

	@Test
	public void fieldsSplitOverShortReadsAreReadWhole() throws Exception
	{
		byte[] data = { 3, 0, 0, 0, (byte) (255 - 'R'), (byte) (255 - 'e'), (byte) (255 - 'x'), 7, 1, 0, 0 };
		InputStream oneByteReads = new FilterInputStream(new ByteArrayInputStream(data))
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertEquals("Rex", IO.ReadText(oneByteReads));
		assertEquals(263, IO.ReadInt32(oneByteReads));
	}
}
