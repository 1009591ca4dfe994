/*
 * Shows and edits the vault's number, theme and survival mode, shows save and play times, and
 * offers repair and CSV export actions. Load fills the widgets from Vault and attaches listeners.
 * CanGoBack validates and writes the number and theme. The buttons and the survival checkbox
 * change Vault at once and set EditView.VaultModified. Both exports share the separator choice
 * taken from the checkbox.
 */
package com.syvirex;

import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditVaultInfo extends EditViewBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView _vaultName;
	private Spinner _style;
	private CheckBox _excelTypeCSV;
	private String[] _keys;
	
	/**
	 * Maps theme names to stored VaultTheme ids; the spinner follows HashMap key order, so
	 * positions must always be mapped through _keys.
	 */
	private HashMap<String, Integer> _vaultStyles = new HashMap<String, Integer>();
	
	/**
	 * Ticks count 100 ns units; this is the tick count at the Unix epoch. Example: TICKS_AT_EPOCH
	 * + 36,000,000,000 becomes 3,600,000 ms, one hour after the epoch.
	 */
	private final static long TICKS_AT_EPOCH = 621355968000000000L;
	private final static long TICKS_PER_MILLISECOND = 10000;
	
	@Override
	public int GetViewResource() {
		return R.layout.vault_info;
	}

	@Override
	public void Load() throws Exception {
		_vaultStyles.put("Normal", 0);
		_vaultStyles.put("Xmas", 1);
		_vaultStyles.put("Halloween", 2);
		_vaultStyles.put("ThanksGiving", 3);
		_vaultStyles.put("BrotherOfSteel", 101);
		_vaultStyles.put("Institute", 102);
		
		_vaultName = (TextView) GetView(R.id.lblVaultNumber);
		_vaultName.setFilters(new InputFilter[]{ new InputFilterMinMax(0, 999)}); 
		_vaultName.setText(Vault.getJSONObject("vault").getString("VaultName"));
		
		JSONObject timemgr = Vault.getJSONObject("timeMgr");
		
		_style = (Spinner) GetView(R.id.vTheme);
		_keys = new String[_vaultStyles.size()];
		_keys = _vaultStyles.keySet().toArray(_keys);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Activity, android.R.layout.simple_spinner_item, _keys);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_style.setAdapter(spinnerArrayAdapter);
		
		_style.setSelection(FindStyleIndex(Vault.getJSONObject("vault").getInt("VaultTheme")));
		
		// Stored times are .NET ticks; convert to Java milliseconds
		Date saveDate = new Date((timemgr.getLong("timeSaveDate")-TICKS_AT_EPOCH)/TICKS_PER_MILLISECOND);
		((TextView)GetView(R.id.lblSaveDate)).setText("Save date: " + saveDate.toString());
		
		Date gameBegin = new Date((timemgr.getLong("timeGameBegin")-TICKS_AT_EPOCH)/TICKS_PER_MILLISECOND);
		((TextView)GetView(R.id.lblGameBegin)).setText("Game begin: " + gameBegin.toString());
		
		// The float seconds are truncated: "125.7" gives 125, shown as "2:05" after padding the
		// seconds.
		int secs = (int) Float.parseFloat(timemgr.getString("gameTime"));
		String secStr = String.valueOf(secs % 60);
		((TextView)GetView(R.id.lblGameTime)).setText("Game time: " + String.valueOf(secs / 60) + ":" + (secStr.length() == 1 ? "0" : "") + secStr);
		
		SetClick(R.id.btnTgFix, this);
		SetClick(R.id.btnDwFix, this);
		SetClick(R.id.btnExportVaultStats, this);
		SetClick(R.id.btnExportVaultInv, this);
		
		_excelTypeCSV = (CheckBox) GetView(R.id.cbVIExcel);
		// A checked box means a non-comma separator; it starts from saved prefs and is read again
		// at each export.
		_excelTypeCSV.setChecked(!CSVConfig.LoadPrefs(Activity).Comma);
		
		CheckBox surv = (CheckBox) GetView(R.id.cbVaultSurvival);
		
		// The listener is attached after setChecked, so loading a survival vault changes
		// nothing. A missing VaultMode disables the box.
		try {
			surv.setChecked(Vault.getJSONObject("vault").getString("VaultMode").equalsIgnoreCase("survival"));
		} catch (Exception e) {
			e.printStackTrace();
			surv.setEnabled(false);
		}
		surv.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Returns the _keys position whose id matches; an unknown theme selects position 0, which is
	 * whichever key the map listed first.
	 */
	private int FindStyleIndex(int id) {
		for(int x = 0; x < _keys.length; x++)
			if(_vaultStyles.get(_keys[x]) == id) return x;
		
		return 0;
	}

	@Override
	public EditViewBase CanGoBack() {
		
		String s = _vaultName.getText().toString();
		if(s == null || s.length() == 0) {
			MakeShortToast("Invalid vault number!");
			return null;
		}
		
		// Accepted numbers run from 0 to 1000.
		Integer val = Integer.valueOf(s);
		if(val < 0 || val > 1000) {
			MakeShortToast("Invalid vault number!");
			return null;
		}

		try {
			// The spinner position is turned back into an id through _keys, the same array the
			// adapter shows.
			int newID = _vaultStyles.get(_keys[_style.getSelectedItemPosition()]);
			
			// Theme and name are written only when they differ, so VaultModified is set only on a
			// real change; a new name also refreshes the label.
			if(Vault.getJSONObject("vault").getInt("VaultTheme") != newID) {
				Vault.getJSONObject("vault").put("VaultTheme", newID);
				EditView.VaultModified = true;
			}
			
			if(!Vault.getJSONObject("vault").getString("VaultName").equals(s)) {
				Vault.getJSONObject("vault").put("VaultName", s);
				EditView.VaultModified = true;
				EditView.UpdateVaultInfoLabel();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new EditMainView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Each task keeps its length but restarts at the current time: start 100, end 160 with
		// time 500 becomes 500 and 560.
		case R.id.btnTgFix: // Sync task times to the current game time
			try {
				JSONObject time = Vault.getJSONObject("timeMgr");
				double gameTime = time.getDouble("time");
				
				JSONObject taskManager = Vault.getJSONObject("taskMgr");
				taskManager.put("time", gameTime);
				
				JSONArray tasks = taskManager.getJSONArray("tasks");
				for(int t = 0; t < tasks.length(); t++) {
					JSONObject task = tasks.getJSONObject(t);
					double start = task.getDouble("startTime");
					double end = task.getDouble("endTime");
					double duration = end - start;
					
					task.put("startTime", gameTime);
					task.put("endTime", gameTime + duration);
				}
				
				MakeShortToast("Times synced!");
				EditView.VaultModified = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				// Tasks before the failing one are already synced.
				EditView.VaultModified = true;
				MakeShortToast("Error: " + e.getMessage());
			} 
			break;
			
		case R.id.btnDwFix: // Fix dweller dependencies
			// VaultModified is set only when the fix reports success.
			if(Utils.FixDwellerDependencies(Vault)) {
				EditView.VaultModified = true;
				MakeShortToast("Dweller dependencies fixed!");
			}else MakeShortToast("Failed to fix dweller dependencies!");
			
			break;
			
		case R.id.btnExportVaultStats: {
			try {
					CSVConfig cfg = CSVConfig.LoadPrefs(Activity);
					cfg.Comma = !_excelTypeCSV.isChecked();
					CSVExporter csv = new CSVExporter(cfg);
					
					ArrayList<String> header = new ArrayList<String>();
					header.add("Name");
					header.add("Value");
					
					csv.Rows.add(header);
					// Rows come in two groups: each collectedRes entry first, then the other
					// vaultData entries.
					JSONObject stats = Vault.getJSONObject("StatsWindow").getJSONObject("vaultData");
					JSONObject res = stats.getJSONObject("collectedRes");
					
					JSONArray names = res.names();
					
					if(names != null)
						for(int x = 0 ;x < names.length(); x++) {
							ArrayList<String> data = new ArrayList<String>();
							data.add(names.getString(x));
							data.add(String.valueOf(res.getDouble(names.getString(x))));
							csv.Rows.add(data);
						}
					
					// previousVResources and collectedRes are left out of the second group;
					// collectedRes is already listed in the first.
					ArrayList<String> exclude = new ArrayList<String>();
					exclude.add("previousVResources");
					exclude.add("collectedRes");
					
					names = stats.names();
					if(names != null)
						for(int x = 0; x < names.length(); x++) {
							String name = names.getString(x);
							if(!exclude.contains(name)) {
								ArrayList<String> data = new ArrayList<String>();
								data.add(name);
								// String.valueOf writes nested objects or arrays as their JSON
								// text in one cell.
								data.add(String.valueOf(stats.get(name)));
								csv.Rows.add(data);		
							}
						}
					
					Date date = new Date();
					// The file name joins VaultName and the current Unix time in seconds, for
					// example Vault_stats-42_<seconds>.csv.
					String name = "Vault_stats-" + Vault.getJSONObject("vault").getString("VaultName") + "_" + String.valueOf((date.getTime()/1000));	
					csv.ExportCSV(super.Activity, name +".csv");
					
			} catch (Exception e) {
				super.MakeShortToast("Failed to export CSV: " + e.getMessage());
				e.printStackTrace();
			}
			}
			break;
			
		case R.id.btnExportVaultInv: {
			try {
				CSVConfig cfg = CSVConfig.LoadPrefs(Activity);
				cfg.Comma = !_excelTypeCSV.isChecked();
				CSVExporter csv = new CSVExporter(cfg);
				
				ArrayList<String> header = new ArrayList<String>();
				header.add("ItemID");
				header.add("Type");
				csv.Rows.add(header);
				
				// Reads the inventory as Vault holds it now, so it reflects what EditStorage's
				// CanGoBack last wrote.
				JSONArray items = Vault.getJSONObject("vault").getJSONObject("inventory").getJSONArray("items");
				for(int x = 0; x < items.length(); x++) {
					JSONObject item = items.getJSONObject(x);
					ArrayList<String> data = new ArrayList<String>();
					
					data.add(item.getString("id"));
					data.add(item.getString("type"));
					
					csv.Rows.add(data);
				}
				
				Date date = new Date();
				String name = "Vault_inventory-" + Vault.getJSONObject("vault").getString("VaultName") + "_" + String.valueOf((date.getTime()/1000));
				csv.ExportCSV(super.Activity, name + ".csv");
				
			} catch (Exception e) {
				super.MakeShortToast("Failed to export CSV: " + e.getMessage());
				e.printStackTrace();
			}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		try {
			if(id == R.id.cbVaultSurvival) {
				JSONObject v = Vault.getJSONObject("vault");
				// Writes "Survival" capitalised; Load compares case-insensitively, so either
				// casing reads back as checked.
				v.put("VaultMode", isChecked ? "Survival" : "Normal");
				EditView.VaultModified = true;
			}
		} catch (Exception e) {
			MakeShortToast("Error: " + e.getMessage());
		}
	}
}
