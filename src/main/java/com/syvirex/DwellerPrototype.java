/*
 * Holds one dweller template and turns it into the JSON object for a new dweller at a given
 * serialize id and level. MakeObject fills fixed defaults for status flags, relations and empty
 * equipment. It computes maximum health from E plus the Endurance bonus of the named outfit in
 * ItemDB.Outfits, and reads experience figures from the xps integer array resource through
 * MainActivity.Act. Empty outfit and weapon ids fall back to jumpsuit and Fist.
 */
package com.syvirex;

import org.json.JSONArray;
import org.json.JSONObject;

public class DwellerPrototype
{
	public String Name;
	public String LastName;
	public String Hair;
	public String Outfit;
	public String Weapon;
	public String Rarity;
	public String CodeName;
	public int Gender;
	public long HairColor;
	public long SkinColor;
	public String FaceMask;
	public float S;
	public float P;
	public float E;
	public float C;
	public float I;
	public float A;
	public float L;
	
	public JSONObject MakeObject( int id, int lvl ) throws Exception
	{

		JSONObject ret = new JSONObject();
		ret.put( "serializeId", id );
		ret.put( "name", Name );
		ret.put( "lastName", LastName );
		ret.put( "gender", Gender );
		ret.put( "pregnant", false );
		ret.put( "babyReady", false );
		ret.put( "assigned", false );
		ret.put( "WillGoToWasteland", false );
		ret.put( "sawIncident", false );
		ret.put( "pendingExperienceReward", 0 );
		if( Hair != null && Hair.length() > 0 )
		{
			// A one-character hair id gets a leading 0, so 7 becomes 07. A null or empty id leaves
			// the key out.
			if( Hair.length() == 1 )
				ret.put( "hair", "0" + Hair );
			else
				ret.put( "hair", Hair );
		}
		ret.put( "savedRoom", -1 );
		ret.put( "lastChildBorn", -1 );
		ret.put( "rarity", Rarity );
		ret.put( "deathTime", -1 );
		ret.put( "skinColor", SkinColor );
		ret.put( "hairColor", HairColor );
		// Written as a long so the value stays 4294967295 rather than the int -1.
		ret.put( "outfitColor", 0xFFFFFFFFL );
		ret.put( "faceMask", FaceMask );
		
		JSONObject part = new JSONObject();
		part.put( "happinessValue", 100 );
		ret.put( "happiness", part );
		int outfitE = 0;
		if( Outfit != null && Outfit.length() > 0 )
		{
			// An outfit name missing from ItemDB gives null, and the bonus stays 0.
			ItemOutfit of = ItemDB.Outfits.get( Outfit );
			if( of != null )
				outfitE = of.FindStat( SpecialEnum.Endurance );
		}

		// max health grows with endurance (including outfit bonus) and level
		float endurace = E + outfitE;
		// Example: E = 5, an outfit bonus of 2 and level 10 give endurance 7, so 100 + 35 + 9 *
		// (3.5 + 2.5) = 189. Current health starts at this maximum.
		float maxHP = 100.0f + ( endurace * 5.0f ) + ( (lvl - 1) * ( ( endurace * 0.5f ) + 2.5f ) );
		part = new JSONObject();
		part.put( "healthValue", maxHP );
		part.put( "radiationValue", 0 );
		part.put( "permaDeath", false );
		part.put( "lastLevelUpdated", lvl );
		part.put( "maxHealth", maxHP );
		ret.put( "health", part );
		
		// The array is indexed by level - 1 for experience and by rounded stat value for each
		// stat's exp, so it needs at least 50 entries and more than the largest rounded stat.
		int[] xps = MainActivity.Act.getResources().getIntArray( R.array.xps );
		part = new JSONObject();
		// Level 1 reads index 0; levels above 50 reuse the last entry.
		part.put( "experienceValue", lvl <= 50 ? xps[lvl - 1] : xps[ xps.length - 1 ] );
		part.put( "currentLevel", lvl );
		part.put( "storage", 0 );
		part.put( "accum", 0 );
		part.put( "needLvUp", false );
		part.put( "wastelandExperience", 0 );
		ret.put( "experience", part );
		
		part = new JSONObject();
		part.put( "partner", -1 );
		part.put( "lastPartner", -1 );
		part.put( "relations", new JSONArray() );
		JSONArray ar = new JSONArray();
		// Six ascendant slots, each -1.
		for( int x = 0; x < 6; x++ )
			ar.put( -1 );
		part.put( "ascendants", ar );
		ret.put( "relations", part );

		JSONObject equipment = new JSONObject();
		JSONObject inventory = new JSONObject();
		inventory.put("items", new JSONArray());
		equipment.put("inventory", inventory);
		JSONObject storage = new JSONObject();
		JSONObject resources = new JSONObject();
		resources.put( "Nuka", 0 );
		resources.put( "Food", 0 );
		resources.put( "Energy", 0 );
		resources.put( "Water", 0 );
		resources.put("StimPack", 0);
		resources.put("RadAway", 0);
		resources.put("Lunchbox", 0);
		storage.put( "resources", resources);
		// The same resources object goes under both keys, so both serialize the same zero counts.
		storage.put( "bonus", resources);
		equipment.put("storage", storage);
	
		ret.put( "equipment", equipment );

		part = new JSONObject();
		JSONArray stats = new JSONArray();
		// A fixed 1 comes ahead of the seven values, giving 8 stat entries in this order.
		float[] sval = new float[] { 1, S, P, E, C, I, A, L };
		for( int x = 0; x < 8; x++ )
		{
			JSONObject st = new JSONObject();
			st.put( "value", sval[x] );
			st.put( "mod", 0 );
			// Rounds to the nearest whole number by adding 0.5 and truncating, so 3.6 reads
			// xps[4].
			st.put( "exp", xps[(int)(sval[x] + 0.5f)] );
			stats.put( st );
		}
		part.put( "stats", stats );
		ret.put( "stats", part );
		
		part = new JSONObject();
		if( Outfit != null && Outfit.length() > 0 )
			part.put( "id", Outfit );
		else
			part.put( "id", "jumpsuit" );
		part.put( "type", "Outfit" );
		part.put( "hasBeenAssigned", false );
		part.put( "hasRandonWeaponBeenAssigned", false );
		ret.put( "equipedOutfit", part );
		
		part = new JSONObject();
		if( Weapon != null && Weapon.length() > 0 )
			part.put( "id", Weapon );
		else
			part.put( "id", "Fist" );
		part.put( "type", "Weapon" );
		part.put( "hasBeenAssigned", false );
		part.put( "hasRandonWeaponBeenAssigned", false );
		ret.put( "equipedWeapon", part );

		return ret;
	}
}
