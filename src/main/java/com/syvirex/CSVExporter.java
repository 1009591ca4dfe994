package com.syvirex;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes Rows as a CSV file in external storage, separated by "," or ";" as the config says.
 */
public class CSVExporter {
	
	public ArrayList<ArrayList<String>> Rows = new ArrayList<ArrayList<String>>();
	private CSVConfig _cfg;
	
	public CSVExporter(CSVConfig cfg) {
		_cfg = cfg;
	}
	
	/**
	 * Writes the file as UTF-8 with "\r\n" line ends and toasts its path, or the failure.
	 */
	public void ExportCSV(Activity activity, String name) {
		String sep = _cfg.Comma ? "," : ";";
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			for(int x = 0; x < Rows.size(); x++) {
				ArrayList<String> row = Rows.get(x);
				for(int y = 0; y < row.size(); y++) {
					if(y > 0) w.write(sep);
					w.write(Quote(row.get(y), sep));
				}
				w.write("\r\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Failed to export CSV: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(activity, "CSV saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A value holding the separator, a quote or a line break is put in quotes, its quotes
	 * doubled. For example, with ";" the value a;"b" becomes "a;""b""".
	 */
	private static String Quote(String value, String sep) {
		if(value.contains(sep) || value.contains("\"") || value.contains("\n") || value.contains("\r"))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}
	
	/**
	 * Exports the dwellers with the saved config.
	 */
	public static void ExportToFile(Activity activity, JSONObject vault) {
		ExportToFile(activity, vault, CSVConfig.LoadPrefs(activity));
	}
	
	/**
	 * One row a dweller, in the order of the vault's dwellers array, to
	 * "Dwellers-VAULTNAME_SECONDS.csv".
	 */
	public static void ExportToFile(Activity activity, JSONObject vault, CSVConfig cfg) {
		try {
			CSVExporter csv = new CSVExporter(cfg);
			
			ArrayList<String> header = new ArrayList<String>();
			header.add("Name");
			header.add("Last name");
			header.add("Level");
			header.add("Health");
			header.add("Max health");
			header.add("Radiation");
			header.add("Happiness");
			if(cfg.SPECIAL)
				for(SpecialEnum s : SpecialEnum.values()) header.add(s.name());
			if(cfg.Weapon) header.add("Weapon");
			if(cfg.Outfit) header.add("Outfit");
			if(cfg.Pet) header.add("Pet");
			if(cfg.PetBonus) header.add("Pet bonus");
			if(cfg.Room) header.add("Room");
			if(cfg.Job) header.add("Job");
			csv.Rows.add(header);
			
			// Room types by dweller id; a dweller listed in several rooms keeps the last one read.
			HashMap<Integer, String> rooms = new HashMap<Integer, String>();
			JSONArray ra = vault.getJSONObject("vault").getJSONArray("rooms");
			for(int x = 0; x < ra.length(); x++) {
				JSONObject rm = ra.getJSONObject(x);
				JSONArray rmdw = rm.getJSONArray("dwellers");
				for(int y = 0; y < rmdw.length(); y++)
					rooms.put(rmdw.getInt(y), rm.getString("type"));
			}
			HashMap<Integer, String> jobs = cfg.Job ? EditDwellerList.GetWorks(vault) : null;
			
			JSONArray dws = vault.getJSONObject("dwellers").getJSONArray("dwellers");
			for(int x = 0; x < dws.length(); x++) {
				JSONObject dw = dws.getJSONObject(x);
				int id = dw.getInt("serializeId");
				JSONObject health = dw.getJSONObject("health");
				
				ArrayList<String> row = new ArrayList<String>();
				row.add(dw.getString("name"));
				row.add(dw.getString("lastName"));
				row.add(String.valueOf(dw.getJSONObject("experience").getInt("currentLevel")));
				row.add(String.valueOf(health.getDouble("healthValue")));
				row.add(String.valueOf(health.getDouble("maxHealth")));
				row.add(String.valueOf(health.getDouble("radiationValue")));
				row.add(String.valueOf(dw.getJSONObject("happiness").getDouble("happinessValue")));
				if(cfg.SPECIAL) {
					// Entry 0 of the stats array is no SPECIAL stat; entries 1 to 7 are S to L.
					JSONArray stats = dw.getJSONObject("stats").getJSONArray("stats");
					for(SpecialEnum s : SpecialEnum.values())
						row.add(String.valueOf(stats.getJSONObject(s.getValue()).getInt("value")));
				}
				if(cfg.Weapon) row.add(dw.getJSONObject("equipedWeapon").getString("id"));
				if(cfg.Outfit) row.add(dw.getJSONObject("equipedOutfit").getString("id"));
				JSONObject pet = dw.has("equippedPet") ? dw.getJSONObject("equippedPet") : null;
				if(cfg.Pet) row.add(pet == null ? "" : pet.getString("id"));
				if(cfg.PetBonus) {
					if(pet == null) row.add("");
					else {
						JSONObject data = pet.getJSONObject("extraData");
						row.add(data.getString("bonus") + ": " + String.valueOf(data.getDouble("bonusValue")));
					}
				}
				if(cfg.Room) row.add(rooms.containsKey(id) ? rooms.get(id) : "");
				if(cfg.Job) row.add(jobs.containsKey(id) ? jobs.get(id) : "Coffee break");
				csv.Rows.add(row);
			}
			
			String name = "Dwellers-" + vault.getJSONObject("vault").getString("VaultName") + "_" + String.valueOf((new Date().getTime() / 1000));
			csv.ExportCSV(activity, name + ".csv");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Failed to export CSV: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
