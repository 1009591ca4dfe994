package com.syvirex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * CSV export settings, kept in the "CSVConfig" SharedPreferences. Comma picks "," as separator,
 * otherwise ";" (the "Excel" form). The other flags turn the optional dweller columns on.
 */
public class CSVConfig {
	
	public boolean Comma = true;
	public boolean SPECIAL = true;
	public boolean Weapon = true;
	public boolean Outfit = true;
	public boolean Pet = true;
	public boolean PetBonus = true;
	public boolean Room = true;
	public boolean Job = true;
	
	/**
	 * Every setting never saved defaults to true.
	 */
	public static CSVConfig LoadPrefs(Activity activity) {
		SharedPreferences p = activity.getSharedPreferences("CSVConfig", Context.MODE_PRIVATE);
		CSVConfig cfg = new CSVConfig();
		cfg.Comma = p.getBoolean("Comma", true);
		cfg.SPECIAL = p.getBoolean("SPECIAL", true);
		cfg.Weapon = p.getBoolean("Weapon", true);
		cfg.Outfit = p.getBoolean("Outfit", true);
		cfg.Pet = p.getBoolean("Pet", true);
		cfg.PetBonus = p.getBoolean("PetBonus", true);
		cfg.Room = p.getBoolean("Room", true);
		cfg.Job = p.getBoolean("Job", true);
		return cfg;
	}
	
	public void SavePrefs(Activity activity) {
		activity.getSharedPreferences("CSVConfig", Context.MODE_PRIVATE).edit()
			.putBoolean("Comma", Comma)
			.putBoolean("SPECIAL", SPECIAL)
			.putBoolean("Weapon", Weapon)
			.putBoolean("Outfit", Outfit)
			.putBoolean("Pet", Pet)
			.putBoolean("PetBonus", PetBonus)
			.putBoolean("Room", Room)
			.putBoolean("Job", Job)
			.commit();
	}
}
