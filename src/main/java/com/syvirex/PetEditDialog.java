/*
 * Shows a dialog that cannot be cancelled with the back button and edits a pet JSON object's
 * extraData fields: unique name, bonus effect and bonus value. On Save it passes the updated
 * object to a callback. The bonus spinner lists BuffEffect constant names, so the stored "bonus"
 * string is matched to a spinner position by name and written back by name.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class PetEditDialog extends Dialog implements View.OnClickListener {
	private IPetEditResult _res;
	private JSONObject _pet;
	/**
	 * Set in onCreate only when a pet was already given; later SetEdit calls refill the form only
	 * once this is true.
	 */
	private boolean _loaded = false;
	private Spinner _bonusType;
	private String[] _bonusList;
	private TextView _nameView,_bonusValueView;

	public PetEditDialog(Context context, IPetEditResult res) {
		super(context);
		_res = res;
		super.setCancelable(false);
	}

	/**
	 * Fills the views from _pet; the range label uses the prototype's first buff, or "? -> ?" when
	 * ItemDB has no match, and a missing JSON key stops the remaining fields and shows a toast.
	 */
	private void LoadPetUI(){
		JSONObject data = null;
		try{
			data = _pet.getJSONObject("extraData");
			String petID = _pet.getString("id");

			PetPrototype pt = ItemDB.FindPet(petID);
			if(pt != null) ((TextView)super.findViewById(R.id.twPetRange)).setText("Bonus range: " + String.valueOf(pt.Buffs[0].Min) + " -> " + String.valueOf(pt.Buffs[0].Max));
			else ((TextView)super.findViewById(R.id.twPetRange)).setText("Bonus range: ? -> ?");

			_bonusType.setSelection(Utils.IndexOf(data.getString("bonus"), _bonusList));
			_nameView.setText(data.getString("uniqueName"));
			_bonusValueView.setText(String.valueOf(data.getDouble("bonusValue")));
		}catch(Exception ex){ex.printStackTrace(); Toast.makeText(getContext(),"An error ocurred: " + ex.getMessage(), Toast.LENGTH_SHORT).show();}
	}
	public void SetEdit(JSONObject pet) {
		_pet = pet;
		if(_loaded) LoadPetUI();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pet_edit);
		super.findViewById(R.id.btnPetCancel).setOnClickListener(this);
		super.findViewById(R.id.btnPetSave).setOnClickListener(this);

		_bonusType = (Spinner)super.findViewById(R.id.petBonus);
		BuffEffect[] bfs = BuffEffect.values();
		_bonusList = new String[bfs.length];
		for(int x = 0; x < _bonusList.length; ++x) _bonusList[x] = bfs[x].name();
		_bonusType.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, _bonusList));

		_nameView = (TextView)super.findViewById(R.id.petName);
		_bonusValueView = (TextView)super.findViewById(R.id.petBonusValue);
		// Double.MIN_VALUE is the smallest positive double, not the most negative value.
		_bonusValueView.setFilters(new InputFilter[]{new InputFilterMinMaxDouble(Double.MIN_VALUE,Double.MAX_VALUE)});

		// The views exist only from here on, so a pet set before onCreate is loaded now.
		if(!_loaded && _pet != null){
			_loaded = true;
			LoadPetUI();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnPetCancel:
				super.dismiss();
				break;
			case R.id.btnPetSave:
				try {
					JSONObject data = _pet.getJSONObject("extraData");
					data.put("uniqueName", _nameView.getText().toString());
					// Non-numeric text throws here, after uniqueName was already put, so the toast
					// shows and OnPetEdit is skipped.
					data.put("bonusValue", Double.parseDouble(_bonusValueView.getText().toString()));
					int pos = _bonusType.getSelectedItemPosition();
					// A position of -1 means nothing is selected, and the old bonus string is
					// kept.
					if(pos > -1) data.put("bonus", _bonusList[pos]);

					_pet.put("extraData", data);
					if(_res != null) _res.OnPetEdit(_pet);
				}catch(Exception ex){ Toast.makeText(getContext(),"Failed to save!", Toast.LENGTH_SHORT).show(); }
				// Dismisses whether saving succeeded or failed.
				super.dismiss();
				break;
			default:
				break;
		}
	}

	public interface IPetEditResult{
		public void OnPetEdit(JSONObject obj);
	}
}
