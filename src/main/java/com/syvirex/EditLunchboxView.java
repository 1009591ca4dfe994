/*
 * Edits the vault's lunchbox queue as a vertical list of text rows, one per lunchbox, each tagged
 * with its index into _types. Load builds the rows from LunchBoxesByType, the add button appends
 * the entered amount of the spinner's type, and CanGoBack writes the rows back in order with their
 * count before returning to the main view.
 */
package com.syvirex;

import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditLunchboxView extends EditViewBase implements View.OnClickListener {

	private Spinner _sp;
	private EditText _amm;
	/**
	 * Stored lunchbox values are indexes into this array; a stored value outside 0 to 4 throws in
	 * Add, and Load reports that by toast.
	 */
	private String[] _types = new String[] { "Simple", "MrHandy", "Pet", "Starter pack", "Nuka cola quantum" };
	private LinearLayout _list;

	@Override
	public int GetViewResource() {
		return R.layout.edit_lunchbox;
	}

	@Override
	public void Load() {
		SetClick(R.id.btnLbAdd, this);
		SetClick(R.id.btnLbRemoveAll, this);

		_sp = (Spinner) GetView(R.id.lunchboxType);
		_sp.setAdapter(new ArrayAdapter<String>(Activity, android.R.layout.simple_spinner_item, _types));
		_sp.setSelection(0);

		_amm = (EditText) GetView(R.id.lunchboxAmm);
		_amm.setFilters(new InputFilter[] { new InputFilterMinMax(1, 999999) });
		// The field is set to "1" before the saved lunchboxes are loaded, so each stored entry
		// adds exactly one row through Add.
		_amm.setText("1");
		_list = (LinearLayout) GetView(R.id.listLunchboxes);

		try {
			JSONArray ar = Vault.getJSONObject("vault").getJSONArray("LunchBoxesByType");
			for (int x = 0; x < ar.length(); x++) {
				Add(ar.getInt(x));
			}
		} catch (Exception ex) {
			MakeShortToast("Error while loading lunchboxes: " + ex.getMessage());
		}
	}

	private void Add(int type) {
		int am = 1;
		String str = _amm.getText().toString();
		if (str == null || str.length() <= 0) am = 1;
		else {
			try {
				// Values outside 0 to 999999 fall back to 1; an amount of 0 adds no rows.
				am = Integer.valueOf(_amm.getText().toString());
				if (am < 0 || am > 999999) am = 1;
			} catch (Exception e) {
				am = 1;
			}
		}

		for (int x = 0; x < am; x++) {
			TextView row = new TextView(Activity);
			row.setTextSize(18.0f);
			row.setText(_types[type]);
			row.setTag(type);
			_list.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLbAdd:
			Add(_sp.getSelectedItemPosition());
			break;
		case R.id.btnLbRemoveAll:
			_list.removeAllViews();
			break;
		}
	}

	@Override
	public EditViewBase CanGoBack() throws Exception {
		JSONObject vault = Vault.getJSONObject("vault");
		JSONArray lbs = new JSONArray();
		for (int x = 0; x < _list.getChildCount(); x++) {
			TextView row = (TextView) _list.getChildAt(x);
			// The tag is the Integer type index set in Add, so the array stores type numbers in
			// row order.
			lbs.put(row.getTag());
		}
		vault.put("LunchBoxesByType", lbs);
		// The count is kept equal to the number of entries just written.
		vault.put("LunchBoxesCount", _list.getChildCount());
		EditView.VaultModified = true;
		return new EditMainView();
	}
}
