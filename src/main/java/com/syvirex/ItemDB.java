package com.syvirex;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static item tables filled once from the raw resource "idb" and shared by the whole app through
 * static fields.
 */
public class ItemDB {
	
	public static HashMap <String, ItemWeapon> Weapons;
	public static HashMap <String, ItemOutfit> Outfits;
	public static ArrayList<String> WeaponGroups;
	public static ArrayList<String> OutfitGroups;
	public static ArrayList<String> PetGroups;
	public static ArrayList<PetPrototype> Pets;
	public static HashMap<PetType, ArrayList<String>> PetNamePool;
	public static HashMap<String, JunkItem> Junks;
	public static ArrayList<String> RarityGroups;
	public static ArrayList<DwellerPrototype> LegendaryDwellers;
	public static ArrayList<DwellerPrototype> RareDwellers;
	
	public static void Load(Context ctx)
	{
		// Weapons is set first, so later calls return at once even if an earlier load stopped part
		// way through.
		if (Weapons != null)
			return;
		Weapons = new HashMap<String, ItemWeapon>();
		Outfits = new HashMap <String, ItemOutfit>();
		WeaponGroups = new ArrayList<String>();
		OutfitGroups = new ArrayList <String>();
		PetGroups = new ArrayList <String>();
		Pets = new ArrayList<PetPrototype>();
		PetNamePool = new HashMap<PetType, ArrayList<String>>();
		Junks = new HashMap<String, JunkItem>();
		RarityGroups = new ArrayList <String>();
		LegendaryDwellers = new ArrayList<DwellerPrototype>();
		RareDwellers = new ArrayList<DwellerPrototype>();
		for (PetType t : PetType.values())
		{
			PetGroups.add(t.name());
		}
		for (Rarity r : Rarity.values())
		{
			RarityGroups.add(r.name());
		}
		try {		
			// The file has no markers, so sections must be read in this order: weapons, outfits,
			// dwellers, pets, pet names, junk. Changing any field read shifts every read after it.
			InputStream str = ctx.getResources().openRawResource(R.raw.idb);
			int count = IO.ReadInt32(str);
			for (int i = 0; i < count; i++) {
				ItemWeapon iw = new ItemWeapon();
				iw.CodeName = IO.ReadText(str);
				iw.ID = IO.ReadText(str);
				iw.DisplayName = IO.ReadText(str);
				iw.Type = WeaponType.Find(str.read());
				iw.MinDamage = IO.ReadUInt16(str);
				iw.MaxDamage = IO.ReadUInt16(str);
				iw.Tier = IO.ReadUInt16(str);
				iw.Rarity = Rarity.Find(str.read());
				try {
					// A failed description only logs, so the weapon is still loaded.
					iw.BuildDescriptionText();	
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				if (iw.ID.contains("_"))
				{
					// The group is the ID text before the first underscore, e.g. "abc_def" gives
					// "abc".
					String group = iw.ID.split("_")[0];
					if (!WeaponGroups.contains(group))
						WeaponGroups.add(group);
					iw.Group = group;
				} else {
					if (!WeaponGroups.contains(iw.ID))
						WeaponGroups.add(iw.ID);
					iw.Group = iw.ID;
				}
				
				// These flags are read before the empty-name skip so that skipped entries still
				// use up all of their bytes.
				iw.CanBeCrafted = str.read() > 0;
				iw.CanBeRecipe = str.read() > 0;
				
				// Weapons with no display name are left out, but their group has already been
				// added.
				if (iw.DisplayName.length() == 0)
					continue;
				
				Weapons.put(iw.ID, iw);
			}
			
			count = IO.ReadInt32(str);
			for (int i = 0; i < count; i++) {
				ItemOutfit outfit = new ItemOutfit();
				outfit.CodeName = IO.ReadText(str);
				outfit.ID = IO.ReadText(str);
				outfit.DisplayName = IO.ReadText(str);
				outfit.Rarity = Rarity.Find(str.read());
				int sc = str.read();
				outfit.Stats = new Stat[sc];
				for (int j = 0; j < sc; j++)
				{
					outfit.Stats[j] = new Stat();
					outfit.Stats[j].Type = SpecialEnum.Find(str.read());
					outfit.Stats[j].Value = str.read();
				}
				if (outfit.ID.contains("_"))
				{
					String group = outfit.ID.split("_")[0];
					// Capitalises the first letter, e.g. "abc" becomes "Abc".
					group = group.substring(0, 1).toUpperCase() + group.substring(1);
					if (!OutfitGroups.contains(group))
						OutfitGroups.add(group);
					outfit.Group = group;
				} else {
					String id = outfit.ID;
					if (id.toLowerCase().startsWith("costume"))
						id = "Casual";
					// If an ID matches both checks, the "special" check wins because it runs
					// second.
					if (id.toLowerCase().endsWith("special"))
						id = "Special";
					id = id.substring(0, 1).toUpperCase() + id.substring(1);
					if (!OutfitGroups.contains(id))
						OutfitGroups.add(id);
					outfit.Group = id;
				}
				outfit.CanBeCrafted = str.read() > 0;
				outfit.CanBeRecipe = str.read() > 0;
				if (outfit.DisplayName.length() == 0)
					continue;
				
				outfit.BuildDescriptionText();
				
				Outfits.put(outfit.ID, outfit);
			}
			
			count = IO.ReadInt32(str); // dweller count
			
			for (int i = 0; i < count; i++)
			{
				int rarity = str.read();
				DwellerPrototype dw = new DwellerPrototype();
				// Rarity byte 3 means Rare; every other value is treated as Legendary.
				dw.Rarity = rarity == Rarity.Rare.getValue() ? "Rare" : "Legendary";
				dw.CodeName = IO.ReadText(str);
				dw.Name = IO.ReadText(str);
				dw.LastName = IO.ReadText(str);
				dw.FaceMask = IO.ReadText(str);
				// Gender byte 0 maps to 2 and any other value maps to 1.
				dw.Gender = str.read() == 0 ? 2 : 1;
				dw.Hair = IO.ReadText(str);
				dw.HairColor = MakeColor(str.read(), str.read(), str.read());
				dw.Outfit = IO.ReadText(str);
				dw.SkinColor = MakeColor(str.read(), str.read(), str.read());				
				dw.S = ReadFloat(str);
				dw.P = ReadFloat(str);
				dw.E = ReadFloat(str);
				dw.C = ReadFloat(str);
				dw.I = ReadFloat(str);
				dw.A = ReadFloat(str);
				dw.L = ReadFloat(str);
				dw.Weapon = IO.ReadText(str);
				if (rarity == Rarity.Rare.getValue())
					RareDwellers.add(dw);
				else LegendaryDwellers.add(dw);
			}
			
			count = IO.ReadInt32(str);
			
			for (int i = 0; i < count; i ++)
			{
				PetPrototype pet = new PetPrototype();
				pet.CodeID = IO.ReadText(str);
				pet.PetID = IO.ReadText(str);
				pet.BaseName = IO.ReadText(str);
				pet.Breed = PetBreed.Find(IO.ReadInt32(str));
				
				pet.PetType = PetType.Find(IO.ReadInt32(str));
				pet.Rarity = Rarity.Find(str.read());
				int c = str.read();
				pet.Buffs = new PetBuff[c];
				for (int j = 0; j < c; j++)
				{
					pet.Buffs[j] = new PetBuff();
					pet.Buffs[j].Effect = BuffEffect.Find(IO.ReadInt32(str));
					pet.Buffs[j].Min = ReadFloat(str);
					pet.Buffs[j].Max = ReadFloat(str);
				}
				pet.BuildDescriptionText();
				Pets.add(pet);
			}
			
			// This count is a single byte (0-255), while the junk count below is 16-bit and the
			// other counts are 32-bit.
			int c = str.read();
			for (int i = 0; i < c; i++)
			{
				PetType t = PetType.Find(IO.ReadInt32(str));
				ArrayList<String> names =new ArrayList<String>();
				int c2 = IO.ReadInt32(str);
				for (int j = 0; j < c2; j++)
				{
					names.add(IO.ReadText(str));
				}
				// If a pet type appears twice, its later name list replaces the earlier one.
				PetNamePool.put(t, names);
			}
			
			c = IO.ReadUInt16(str);
			for (int i = 0; i < c; i++)
			{
				JunkItem junk = new JunkItem();
				junk.CodeName = IO.ReadText(str);
				junk.ID = junk.CodeName;
				junk.Rarity = Rarity.Find(str.read());
				junk.DisplayName = IO.ReadText(str);
				junk.BuildDescriptionText();
				Junks.put(junk.CodeName, junk);
			}
			
			str.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads a little-endian float. The file stores 50 minus the value, so a stored 45.0 returns
	 * 5.0.
	 */
	private static float ReadFloat(InputStream str) throws Exception
	{
		int i = str.read() &0xFF | (str.read() & 0xFF) << 8 | (str.read() & 0xFF) << 16 | (str.read()& 0xFF) << 24;
    	float f = Float.intBitsToFloat(i);
    	f = 50.f - f;
    	return f;
	}
	
	/**
	 * Builds an opaque ARGB value. Masking strips the sign bits from the byte cast, so (255,128,0)
	 * gives 0xFFFF8000.
	 */
	private static long MakeColor(int r, int g, int b) {
		long total = 0xFF000000L;
		total |= ((byte)r << 16) & 0x00FF0000;
		total |= ((byte)g << 8) & 0x0000FF00;
		total |= ((byte)b << 0) & 0x000000FF;	
		return total;
	}
	
	public static ItemBase GetItem(JSONObject obj) throws Exception
	{
		// getString throws if "id" or "type" is missing.
		String id = obj.getString("id");
		String itemType = obj.getString("type");
		return FindItem(id, itemType);
	}
	
	public static PetPrototype FindPet(String petID)
	{
		for (int i = 0; i < Pets.size(); i++)
		{
			// Matches on PetID, not CodeID, ignoring case. Returns null if nothing matches.
			if (Pets.get(i).PetID.equalsIgnoreCase(petID))
				return Pets.get(i);
		}
		return null;
	}
	
	/**
	 * Type is matched ignoring case, but IDs must match exactly. Unknown types or IDs return null.
	 */
	public static ItemBase FindItem(String id, String type)
	{
		if (type.equalsIgnoreCase("weapon"))
		{
			if (Weapons.containsKey(id))
				return Weapons.get(id);
		} else if (type.equalsIgnoreCase("outfit")) {
			if (Outfits.containsKey(id))
				return Outfits.get(id);
		} else if (type.equalsIgnoreCase("pet")) {
			return FindPet(id);
		} else if (type.equalsIgnoreCase("junk")) {
			if (Junks.containsKey(id))
				return Junks.get(id);
		}
		return null;
	}
}
