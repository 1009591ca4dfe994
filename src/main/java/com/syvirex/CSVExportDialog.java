/*
 * Builds a dialog with no title over the csv_export layout and sets its radio buttons and check
 * boxes from CSVConfig.LoadPrefs. On each click, GetConfig reads them back into a fresh CSVConfig.
 * The export button passes that config, with the vault JSON and the activity, to
 * CSVExporter.ExportToFile, which writes the file and toasts the result. The default button writes
 * the config to preferences and leaves the dialog open for further changes.
 */
package com.syvirex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Picks the separator and the optional columns of the dweller export, filled from the saved
 * config. btnCsv exports with the picked ones, btnAsDef saves them as the default.
 */
public class CSVExportDialog extends Dialog implements View.OnClickListener {
	
	private Activity _activity;
	private JSONObject _vault;
	private RadioButton _comma, _semicolon;
	private CheckBox _special, _weapon, _outfit, _pet, _petBonus, _room, _job;
	
	public CSVExportDialog(Activity activity, JSONObject vault) {
		super(activity);
		// The activity and vault are kept only so the export button can hand them to CSVExporter.
		_activity = activity;
		_vault = vault;
		
		// requestWindowFeature has to come before setContentView, because Android throws once
		// content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.csv_export);
		_comma = (RadioButton) super.findViewById(R.id.rb1);
		_semicolon = (RadioButton) super.findViewById(R.id.rb2);
		_special = (CheckBox) super.findViewById(R.id.cbSPECIAL);
		_weapon = (CheckBox) super.findViewById(R.id.cbWeapon);
		_outfit = (CheckBox) super.findViewById(R.id.cbOutfit);
		_pet = (CheckBox) super.findViewById(R.id.cbPet);
		_petBonus = (CheckBox) super.findViewById(R.id.cbPetBonus);
		_room = (CheckBox) super.findViewById(R.id.cbRoom);
		_job = (CheckBox) super.findViewById(R.id.cbJob);
		super.findViewById(R.id.btnCsv).setOnClickListener(this);
		super.findViewById(R.id.btnAsDef).setOnClickListener(this);
		
		CSVConfig cfg = CSVConfig.LoadPrefs(activity);
		_comma.setChecked(cfg.Comma);
		// GetConfig reads only _comma, so the separator becomes ";" whenever that button is off,
		// whatever _semicolon reports.
		_semicolon.setChecked(!cfg.Comma);
		_special.setChecked(cfg.SPECIAL);
		_weapon.setChecked(cfg.Weapon);
		_outfit.setChecked(cfg.Outfit);
		_pet.setChecked(cfg.Pet);
		_petBonus.setChecked(cfg.PetBonus);
		_room.setChecked(cfg.Room);
		_job.setChecked(cfg.Job);
	}
	
	/**
	 * Copies the current window attributes first so that only width and height change.
	 */
	public void Maximize() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Reads the widgets as they are now, regardless of what was loaded or saved, and returns a new
	 * object each call.
	 */
	private CSVConfig GetConfig() {
		CSVConfig cfg = new CSVConfig();
		cfg.Comma = _comma.isChecked();
		cfg.SPECIAL = _special.isChecked();
		cfg.Weapon = _weapon.isChecked();
		cfg.Outfit = _outfit.isChecked();
		cfg.Pet = _pet.isChecked();
		cfg.PetBonus = _petBonus.isChecked();
		cfg.Room = _room.isChecked();
		cfg.Job = _job.isChecked();
		return cfg;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnCsv:
			// Exports with the boxes as they are, saved or not, and closes.
			CSVExporter.ExportToFile(_activity, _vault, GetConfig());
			super.dismiss();
			break;
		case R.id.btnAsDef:
			// Saving neither exports nor dismisses; only btnCsv closes the dialog.
			GetConfig().SavePrefs(_activity);
			Toast.makeText(_activity, "Saved as default!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
