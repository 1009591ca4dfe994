/*
 * Lets the user edit one dweller record from the loaded vault JSON and writes the edits back. Load
 * fills the widgets from the dweller object, and change listeners are attached only afterwards, so
 * filling the screen does not set EditView.VaultModified. Pickers, the item selector and the pet
 * dialog call back into this class, which writes their results straight into the dweller object.
 * Wasteland, room and waiting-line data in Vault are changed directly by the explore and return
 * buttons. CanGoBack copies the widget values into the JSON and then either asks whether to queue
 * a new dweller or puts the edited object back into the vault's dweller list.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance edits one dweller. It is also the listener for its own buttons, the gender spinner
 * and every dialog it opens, so callbacks reach the dweller through the shared _dweller field.
 */
public class EditDweller extends EditViewBase implements AdapterView.OnItemSelectedListener, View.OnClickListener, ColorPicker.OnDoneListener, HairPickerDialog.OnSelect, FaceMaskPickerDialog.OnDone, ItemSelector.OnSelect, InventoryEditDialog.OnDone, PetEditDialog.IPetEditResult
{
	/**
	 * Set only by the string constructor; CanGoBack uses it to choose between the waiting-line
	 * prompt and replacing the entry in the vault list.
	 */
	private boolean _newDweller = false;
	/**
	 * The dweller object edited in place. With the second constructor it is the caller's object,
	 * so picker callbacks change that shared object at once.
	 */
	private JSONObject _dweller;

	private EditText _nameText;
	private EditText _nameLastText;
	private SeekBar _happiness;
	private EditText _maxHealth;
	private SeekBar _health;
	private EditText _radiation;
	private Spinner _gender;
	private StatEdit[] _statEdits;
	private TextView _level;
	private CheckBox _needLvlUp;
	private CheckBox _pregnant;
	private View _hairColor;
	private View _skinColor;
	private View _outfitColor;
	private EditText _exploreTime;
	/**
	 * Experience values read from resources and indexed by level minus one in CanGoBack.
	 */
	private int[] _xps;

	/**
	 * Set by onClick just before the color picker opens. Done(int) reads it both to pick the
	 * swatch to repaint and as the JSON key to store the color under.
	 */
	private String _colorTag;
	private ColorPicker _colorPicker;

	private ImageButton _hair;
	private HairPickerDialog _hairPicker;

	private ImageButton _faceMask;
	private FaceMaskPickerDialog _faceMaskPicker;

	private ScrollView _scrollView;

	private ItemSelector _itemSelector;
	/**
	 * JSON key that OnItemSelected writes a non-pet pick under, chosen by whichever equipment
	 * button opened the selector.
	 */
	private String _itemSelectTarget;

	private InventoryEditDialog _dInvEdit;
	private PetEditDialog _petEdit;

	private TextChangeListener _chListener = new TextChangeListener();
	private SeekBarListener _sbListener = new SeekBarListener();

	/**
	 * Scroll offset and sort mode from the dweller list, handed back to EditDwellerList when
	 * editing an existing dweller ends.
	 */
	private int _scrollY;
	private int _sortModeSave;

	/**
	 * Set in Load only when this dweller is the first entry of a team's dweller list; the return
	 * button acts on this team.
	 */
	private JSONObject _exploreTeam;

	/**
	 * Builds an editor for a dweller that is not yet in the vault. If parsing fails, the stack
	 * trace is printed and _dweller stays null, so the reads in Load fail inside their try blocks.
	 */
	public EditDweller(String src)
	{
		try
		{
			_dweller = new JSONObject(src);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		_newDweller = true;
	}

	/**
	 * Builds an editor for an existing dweller and remembers the list state to restore when the
	 * user goes back.
	 */
	public EditDweller(JSONObject dweller, int listScroll, int sortMode)
	{
		_dweller = dweller;
		_scrollY = listScroll;
		_sortModeSave = sortMode;
	}

	@Override
	public int GetViewResource()
	{
		return R.layout.edit_dweller;
	}

	@Override
	public void Load()
	{
		// The dialogs are created before the views are mapped. They take this class as their
		// callback target, so their results always come back here.
		_xps = Activity.getResources().getIntArray(R.array.xps);
		_dInvEdit = new InventoryEditDialog(Activity, this, false);
		_itemSelector = new ItemSelector(Activity, this, true, false);
		_colorPicker = new ColorPicker(Activity, this);
		_hairPicker = new HairPickerDialog(Activity, this);
		_faceMaskPicker = new FaceMaskPickerDialog(Activity, this);
		_petEdit = new PetEditDialog(Activity, this);

		// Map the views
		_nameText = (EditText) GetView(R.id.dwName);
		_nameLastText = (EditText) GetView(R.id.dwLastName);
		_happiness = (SeekBar) GetView(R.id.dwHappiness);
		_maxHealth = (EditText) GetView(R.id.dwMaxHealth);
		_health = (SeekBar) GetView(R.id.dwHealth);
		_radiation = (EditText) GetView(R.id.dwRadiation);
		_gender = (Spinner) GetView(R.id.dwGender);
		_level = (TextView) GetView(R.id.dwLevel);
		_needLvlUp = (CheckBox) GetView(R.id.dwNeedLvlUp);
		_pregnant = (CheckBox) GetView(R.id.dwPreg);
		_hair = (ImageButton) GetView(R.id.btnDwHair);
		_hair.setOnClickListener(this);

		_faceMask = (ImageButton) GetView(R.id.dwFaceMask);
		_faceMask.setOnClickListener(this);

		_scrollView = (ScrollView) GetView(R.id.dwScrollView);

		_hairColor = GetView(R.id.colorDwHair);
		_skinColor = GetView(R.id.colorDwSkin);
		_outfitColor = GetView(R.id.colorDwOutfit);

		// The level must be at least 1 because CanGoBack uses level minus one as an array index.
		_level.setFilters(new InputFilter[]
		{ new InputFilterMinMax(1, 9999999) });

		// Keep the health bar within the max health
		_maxHealth.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// An empty field is skipped because parseInt would throw. The progress is clamped
				// before setMax so the bar never holds a value above its new maximum. For example,
				// with max 200 and progress 180, typing 150 clamps the progress to 150 and then
				// lowers the max.
				if (s != null && s.length() > 0)
				{
					int max = Integer.parseInt(s.toString());
					if (_health.getProgress() > max)
						_health.setProgress(max);
					_health.setMax(max);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(Activity, R.array.genders_array, android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_gender.setAdapter(genderAdapter);
		// The first argument is the index into the dweller's stats array, so entries 1 to 7 are
		// edited and entry 0 is never read or written.
		_statEdits = new StatEdit[]
		{ new StatEdit(1, (TextView) GetView(R.id.dwStrTb), (SeekBar) GetView(R.id.dwStr)), new StatEdit(2, (TextView) GetView(R.id.dwPrecTb), (SeekBar) GetView(R.id.dwPrec)), new StatEdit(3, (TextView) GetView(R.id.dwEndTb), (SeekBar) GetView(R.id.dwEnd)), new StatEdit(4, (TextView) GetView(R.id.dwCharTb), (SeekBar) GetView(R.id.dwChar)), new StatEdit(5, (TextView) GetView(R.id.dwIntTb), (SeekBar) GetView(R.id.dwInt)), new StatEdit(6, (TextView) GetView(R.id.dwAgTb), (SeekBar) GetView(R.id.dwAg)), new StatEdit(7, (TextView) GetView(R.id.dwLuckTb), (SeekBar) GetView(R.id.dwLuck)) };

		// Time in wasteland
		_exploreTime = (EditText) GetView(R.id.numExpTime);
		_exploreTime.setFilters(new InputFilter[]
		{ new InputFilterMinMax(0, Integer.MAX_VALUE) });

		// The whole read is one try block, so a missing key stops the filling at that point and
		// shows a toast. The widgets filled before the failure keep their values.
		try
		{
			GetView(R.id.btnDwPt).setOnClickListener(this);
			_nameText.setText(_dweller.getString("name"));
			_nameLastText.setText(_dweller.getString("lastName"));

			JSONObject happyCont = _dweller.getJSONObject("happiness");
			_happiness.setProgress(happyCont.getInt("happinessValue"));

			JSONObject healthCont = _dweller.getJSONObject("health");
			_maxHealth.setText(String.valueOf(healthCont.getInt("maxHealth")));
			_health.setMax(healthCont.getInt("maxHealth"));
			_health.setProgress(healthCont.getInt("healthValue"));
			_radiation.setText(String.valueOf(healthCont.getInt("radiationValue")));

			int gender = _dweller.getInt("gender");
			// Stored gender 1 selects spinner position 1 and stored 2 selects position 0; any
			// other value selects 0. CanGoBack writes back 2 minus the position, so an
			// out-of-range value is saved as 2.
			if (gender < 1 || gender > 2)
			{
				gender = 0;
				_gender.setSelection(gender);
			} else
			{
				gender = 1 - (gender - 1);
				_gender.setSelection(gender);
			}

			JSONArray stats = _dweller.getJSONObject("stats").getJSONArray("stats");

			for (int x = 0; x < _statEdits.length; x++)
			{
				_statEdits[x].Read(stats);
			}

			JSONObject xp = _dweller.getJSONObject("experience");
			_level.setText(String.valueOf(xp.getInt("currentLevel")));
			_needLvlUp.setChecked(xp.getBoolean("needLvUp"));

			// The pregnant flag is optional, and the checkbox stays unchecked when the key is
			// absent.
			if (_dweller.has("pregnant"))
				_pregnant.setChecked(_dweller.getBoolean("pregnant"));

			// The colors are read as longs and reduced to their low 24 bits by GetAndroidColor.
			long skinColor = _dweller.getLong("skinColor");
			long hairColor = _dweller.getLong("hairColor");
			long outfitColor = _dweller.getLong("outfitColor");

			_skinColor.setBackgroundColor(GetAndroidColor(skinColor));
			_hairColor.setBackgroundColor(GetAndroidColor(hairColor));
			_outfitColor.setBackgroundColor(GetAndroidColor(outfitColor));

			_skinColor.setOnClickListener(this);
			_hairColor.setOnClickListener(this);
			_outfitColor.setOnClickListener(this);

			// The hair lookup depends on the spinner position, so the gender must be selected
			// before this runs.
			if (!_dweller.isNull("hair"))
				UpdateHairView(_dweller.getString("hair"));
			else
				_hair.setImageResource(R.drawable.hr_unknown);

			if (!_dweller.isNull("faceMask"))
				UpdateFaceMaskView(_dweller.getString("faceMask"));
			else
				_faceMask.setImageResource(R.drawable.nope);

			// The hair and face mask images are tinted by multiplying them with the hair color;
			// Done(int) repeats this when the hair color changes.
			int modColor = GetAndroidColor(hairColor);
			_hair.setColorFilter(modColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			_faceMask.setColorFilter(modColor, android.graphics.PorterDuff.Mode.MULTIPLY);

			UpdateWeaponView();
			UpdateOutfitView();
			UpdatePetView();

			// Get time dweller is exploring
			int id = _dweller.getInt("serializeId");
			// Finds the first team that lists this dweller at any position. Only then can the
			// exploring time be edited.
			JSONObject team = null;
			JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
			for (int x = 0; x < teams.length(); x++)
			{
				JSONArray dws = teams.getJSONObject(x).getJSONArray("dwellers");
				for (int y = 0; y < dws.length(); y++)
				{
					if (dws.getInt(y) == id)
					{
						team = teams.getJSONObject(x);
						break;
					}
				}
				if (team != null)
					break;
			}
			Button expbtn = (Button) GetView(R.id.btnExpTimeCh);
			// When the dweller is in no team, the time field and its button are disabled, so
			// btnExpTimeCh can only be clicked for exploring dwellers.
			if (team != null)
			{
				_exploreTime.setText(String.valueOf(team.getInt("elapsedTimeAliveExploring")));
				expbtn.setOnClickListener(this);
			} else
			{
				expbtn.setEnabled(false);
				_exploreTime.setEnabled(false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			MakeShortToast("An error ocurred while reading the data of the dweller: " + e.getMessage());
		}
		SetClick(R.id.btnDwMaxStat, this);
		SetClick(R.id.btnDwHeal, this);
		SetClick(R.id.btnDwCure, this);
		SetClick(R.id.btnDwHappy, this);
		SetClick(R.id.btnDwAllSingle, this);
		SetClick(R.id.btnDwWp, this);
		SetClick(R.id.btnDwOf, this);
		SetClick(R.id.btnDwLevel50, this);
		SetClick(R.id.btnEditPet, this);

		Button returnButton = (Button) GetView(R.id.btnDwRetExp);
		Button exploreButton = (Button) GetView(R.id.btnDwExplore);
		exploreButton.setVisibility(View.GONE);
		// Unlike the search above, this one matches only the first dweller of each team, so a
		// dweller listed later in a team gets no return button.
		try
		{
			int id = _dweller.getInt("serializeId");
			JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
			for (int x = 0; x < teams.length(); x++)
			{
				JSONArray dws = teams.getJSONObject(x).getJSONArray("dwellers");
				if (dws.length() > 0)
				{
					if (id == dws.getInt(0))
					{
						_exploreTeam = teams.getJSONObject(x);
						break;
					}
				}
			}
			// Teams whose status is already returnedtovault, compared without case, also hide the
			// return button.
			if (_exploreTeam == null)
			{
				returnButton.setVisibility(View.GONE);
			} else
			{
				if (_exploreTeam.getString("status").equalsIgnoreCase("returnedtovault"))
				{
					returnButton.setVisibility(View.GONE);
				} else
				{
					returnButton.setOnClickListener(this);
				}
			}
		} catch (Exception e)
		{
			returnButton.setVisibility(View.GONE);
			e.printStackTrace();
		}

		// Exactly one of the two buttons ends up visible. A read failure above hides the return
		// button, so the explore button is offered.
		if (returnButton.getVisibility() == View.GONE)
		{
			exploreButton.setVisibility(View.VISIBLE);
			exploreButton.setOnClickListener(this);
		}

		// These listeners are added after the fields were filled, so the initial setText calls do
		// not mark the vault as modified.
		_nameText.addTextChangedListener(_chListener);
		_nameLastText.addTextChangedListener(_chListener);
		_maxHealth.addTextChangedListener(_chListener);
		_radiation.addTextChangedListener(_chListener);

		_level.addTextChangedListener(_chListener);
		_gender.setOnItemSelectedListener(this);
		_needLvlUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				EditView.VaultModified = true;

			}
		});

		_pregnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				EditView.VaultModified = true;

			}
		});

		// Attaching the stat listeners after Read means loading the stats does not set
		// VaultModified, while later user changes do.
		for (int x = 0; x < _statEdits.length; x++)
		{
			_statEdits[x].Finalize();
		}

		_happiness.setOnSeekBarChangeListener(_sbListener);
		_health.setOnSeekBarChangeListener(_sbListener);
	}

	/**
	 * Shows the name and description of the equipped weapon from ItemDB. An id not in the database
	 * shows as Unknown, and a missing equipedWeapon key is only printed.
	 */
	private void UpdateWeaponView()
	{
		try
		{
			String weaponID = _dweller.getJSONObject("equipedWeapon").getString("id");
			ItemBase it;
			if (ItemDB.Weapons.containsKey(weaponID))
				it = ItemDB.Weapons.get(weaponID);
			else
			{
				it = new ItemBase();
				it.DisplayName = "Unknown";
				it.Description = "-";
			}
			((TextView) GetView(R.id.tbDwWpNm)).setText(it.DisplayName);
			((TextView) GetView(R.id.tbDwWpDs)).setText(it.Description);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Enables pet editing only when equippedPet exists and its id is found by ItemDB.FindPet;
	 * otherwise both labels show None.
	 */
	private void UpdatePetView()
	{
		try
		{
			JSONObject pet = null;
			if(_dweller.has("equippedPet"))
				pet = _dweller.getJSONObject("equippedPet");
			if (pet == null)
			{
				GetView(R.id.btnEditPet).setEnabled(false);
				((TextView) GetView(R.id.tbDwPtNm)).setText("None");
				((TextView) GetView(R.id.tbDwPtDs)).setText("None");
			} else
			{
				PetPrototype pt = ItemDB.FindPet(pet.getString("id"));
				if (pt == null)
				{
					GetView(R.id.btnEditPet).setEnabled(false);
					((TextView) GetView(R.id.tbDwPtNm)).setText("None");
					((TextView) GetView(R.id.tbDwPtDs)).setText("None");
				} else
				{
					// The label combines the prototype name with extraData's uniqueName, bonus and
					// bonusValue. A pet without extraData throws here, after the button was
					// enabled, and the labels keep their previous text.
					JSONObject data = pet.getJSONObject("extraData");
					GetView(R.id.btnEditPet).setEnabled(true);
					((TextView) GetView(R.id.tbDwPtNm)).setText(pt.DisplayName + " (" + data.getString("uniqueName") + ", " + data.getString("bonus") + ": " + String.valueOf(data.getDouble("bonusValue")) + ")");
					((TextView) GetView(R.id.tbDwPtDs)).setText(pt.Description);
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Works like UpdateWeaponView, but for equipedOutfit and ItemDB.Outfits.
	 */
	private void UpdateOutfitView()
	{
		try
		{
			String outfitID = _dweller.getJSONObject("equipedOutfit").getString("id");
			ItemBase it;
			if (ItemDB.Outfits.containsKey(outfitID))
				it = ItemDB.Outfits.get(outfitID);
			else
			{
				it = new ItemBase();
				it.DisplayName = "Unknown";
				it.Description = "-";
			}
			((TextView) GetView(R.id.tbDwOfNm)).setText(it.DisplayName);
			((TextView) GetView(R.id.tbDwOfDs)).setText(it.Description);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Splits the low three bytes of the stored value into red, green and blue and builds an opaque
	 * color. For 0xFF8040: r=255, g=128, b=64. Any higher bits are ignored.
	 */
	private int GetAndroidColor(long gameColor)
	{
		int r = (int) ((gameColor & 0xFF0000) >> 16);
		int g = (int) ((gameColor & 0x00FF00) >> 8);
		int b = (int) (gameColor & 0x0000FF);
		return android.graphics.Color.rgb(r, g, b);
	}

	/**
	 * Spinner position 1 looks the id up in HairPickerDialog._femaleHairs and any other position
	 * in _maleHairs. An unknown id shows hr_unknown.
	 */
	private void UpdateHairView(String id)
	{
		if (_gender.getSelectedItemPosition() == 1)
		{
			if (HairPickerDialog._femaleHairs.containsKey(id))
				_hair.setImageResource(HairPickerDialog._femaleHairs.get(id).intValue());
			else
				_hair.setImageResource(R.drawable.hr_unknown);
		} else
		{
			if (HairPickerDialog._maleHairs.containsKey(id))
				_hair.setImageResource(HairPickerDialog._maleHairs.get(id).intValue());
			else
				_hair.setImageResource(R.drawable.hr_unknown);
		}
	}

	/**
	 * A result of -1 from GetResourceID means the mask has no image for this gender position, and
	 * the placeholder is shown.
	 */
	private void UpdateFaceMaskView(String faceMask)
	{
		int id = FaceMaskPickerDialog.GetResourceID(faceMask, _gender.getSelectedItemPosition());
		if (id == -1)
			_faceMask.setImageResource(R.drawable.hr_unknown);
		else
			_faceMask.setImageResource(id);
	}

	/**
	 * Returns the next view to show, or null to stay here. Null is also returned for a new
	 * dweller, because the dialog buttons switch views themselves.
	 */
	@Override
	public EditViewBase CanGoBack() throws Exception
	{
		String maxHP = _maxHealth.getText().toString();
		// An empty max health field blocks leaving the screen, because Integer.valueOf would throw
		// on it. The radiation field gets no such check.
		if (maxHP != null && maxHP.length() != 0)
		{
			// Write changes to json object
			_dweller.put("name", _nameText.getText().toString());
			_dweller.put("lastName", _nameLastText.getText().toString());

			JSONObject happyCont = _dweller.getJSONObject("happiness");
			happyCont.put("happinessValue", _happiness.getProgress());
			_dweller.put("happiness", happyCont);

			JSONObject healthCont = _dweller.getJSONObject("health");
			healthCont.put("maxHealth", Integer.valueOf(_maxHealth.getText().toString()));
			healthCont.put("healthValue", _health.getProgress());
			healthCont.put("radiationValue", Integer.valueOf(_radiation.getText().toString()));
			// The inverse of the mapping in Load: position 0 is stored as 2 and position 1 as 1.
			_dweller.put("gender", 2 - _gender.getSelectedItemPosition());

			JSONArray stats = _dweller.getJSONObject("stats").getJSONArray("stats");
			for (int x = 0; x < _statEdits.length; x++)
			{
				_statEdits[x].Write(stats);
			}
			_dweller.getJSONObject("stats").put("stats", stats);
			_dweller.put("pregnant", _pregnant.isChecked());

			JSONObject xp = _dweller.getJSONObject("experience");
			// With an empty level field, the experience object and lastLevelUpdated are left
			// unchanged.
			if (_level.getText().toString() != null && _level.getText().toString().length() > 0)
			{
				int lvl = Integer.valueOf(_level.getText().toString());
				healthCont.put("lastLevelUpdated", lvl);
				xp.put("currentLevel", lvl);
				// Levels above 50 get one more than the last table entry. Otherwise level n uses
				// _xps[n-1], so level 1 reads _xps[0] and level 50 reads _xps[49].
				if (lvl > 50)
					xp.put("experienceValue", _xps[_xps.length - 1] + 1);
				else
				{
					xp.put("experienceValue", _xps[lvl - 1]);
				}
				xp.put("needLvUp", _needLvlUp.isChecked());
				_dweller.put("experience", xp);
			}

			// healthCont was changed in place above, including lastLevelUpdated, so it is put back
			// only once all health fields are set.
			_dweller.put("health", healthCont);

			if (_newDweller)
			{
				AlertDialog.Builder adb = new AlertDialog.Builder(Activity);
				adb.setTitle("New dweller");
				adb.setMessage("Do you want to add this dweller to the waiting line?");
				adb.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only a successful add marks the vault modified. Either answer leaves for
						// EditDwellerEditView, but a failed add stays on this screen after the
						// toast.
						if (Utils.AddDwellerToWaitingLine(Vault, _dweller))
						{
							EditView.VaultModified = true;
							EditView.ChangeEditView(new EditDwellerEditView());

						} else
						{
							MakeShortToast("Failed to add dweller!");
						}

					}
				});

				adb.setNegativeButton("No", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						EditView.ChangeEditView(new EditDwellerEditView());

					}
				});
				adb.show();

				// The dialog is non-blocking, so null keeps this view until a button switches it.
				return null;
			} else
			{
				// Put the edited dweller back at its position in the list
				JSONArray dwellers = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
				JSONArray nw = new JSONArray();
				// Builds a new array in the original order, putting the edited object wherever the
				// serializeId matches. Duplicate ids would all be replaced by this same object.
				for (int x = 0; x < dwellers.length(); x++)
				{
					JSONObject o = dwellers.getJSONObject(x);
					if (o.getInt("serializeId") == _dweller.getInt("serializeId"))
						nw.put(_dweller);
					else
						nw.put(o);
				}
				Vault.getJSONObject("dwellers").put("dwellers", nw);
				return new EditDwellerList(_scrollY, _sortModeSave);
			}
		} else
		{
			MakeShortToast("Invalid MaxHealth!");
		}
		// Reached only after the invalid max health toast.
		return null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{

		try
		{
			// Changing gender redraws the hair from the other map, because the stored id stays the
			// same.
			UpdateHairView(_dweller.getString("hair"));

			// A face mask that has no image for the newly selected gender is removed from the
			// dweller, not only hidden.
			if (_dweller.has("faceMask") && FaceMaskPickerDialog.GetResourceID(_dweller.getString("faceMask"), position) == -1)
			{
				_faceMask.setImageResource(R.drawable.nope);
				_dweller.remove("faceMask");
			}

			if (!_dweller.isNull("faceMask"))
			{
				try
				{
					UpdateFaceMaskView(_dweller.getString("faceMask"));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			} else
			{
				_faceMask.setImageResource(R.drawable.nope);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Only marks the vault modified when the selection differs from the stored gender. The
			// stored value itself is written in CanGoBack.
			if ((2 - _gender.getSelectedItemPosition()) != _dweller.getInt("gender"))
			{
				EditView.VaultModified = true;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Falls back to the first entry, the same default Load uses for an unknown gender.
		_gender.setSelection(0);
	}

	@Override
	public void onClick(View v)
	{
		// Each color swatch opens the shared picker, records its key in _colorTag for Done(int)
		// and preloads the current stored color.
		if (v == _skinColor)
		{
			_colorPicker.show();
			_colorTag = "skinColor";
			try
			{
				_colorPicker.SetColor(GetAndroidColor(_dweller.getInt("skinColor")));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else if (v == _hairColor)
		{
			_colorPicker.show();
			_colorTag = "hairColor";
			try
			{
				_colorPicker.SetColor(GetAndroidColor(_dweller.getInt("hairColor")));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else if (v == _outfitColor)
		{
			_colorPicker.show();
			_colorTag = "outfitColor";
			try
			{
				_colorPicker.SetColor(GetAndroidColor(_dweller.getInt("outfitColor")));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else if (v == _hair)
		{
			_hairPicker.show();
			try
			{
				String hair = "01";
				if (!_dweller.isNull("hair"))
					hair = _dweller.getString("hair");
				// Defaults to hair "01" when none is stored. The current swatch color is passed so
				// the preview uses the same tint.
				_hairPicker.SetSelected(hair, _gender.getSelectedItemPosition(), ((ColorDrawable) _hairColor.getBackground()).getColor());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			// The face mask branch continues into the switch below, which has no case for its id,
			// so nothing else happens for it.
			if (v == _faceMask)
			{
				_faceMaskPicker.show();
				try
				{
					String mask = "";
					if (!_dweller.isNull("faceMask"))
						mask = _dweller.getString("faceMask");
					_faceMaskPicker.SetSelection(mask, _gender.getSelectedItemPosition(), ((ColorDrawable) _hairColor.getBackground()).getColor());
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			switch (v.getId())
			{
			case R.id.btnDwWp:
				_itemSelectTarget = "equipedWeapon";
				_itemSelector.show();
				// The current scroll offset rides along as the selector's Tag and comes back in
				// OnItemSelected to restore the position.
				_itemSelector.Tag = _scrollView.getScrollY();
				_itemSelector.SetItemFilter("Weapon");
				_itemSelector.SetAmountEnable(false);
				_itemSelector.Maximize();
				break;

			case R.id.btnDwPt:
				_itemSelectTarget = "equipedPet";
				_itemSelector.show();
				_itemSelector.Tag = _scrollView.getScrollY();
				_itemSelector.SetItemFilter("Pet");
				_itemSelector.SetAmountEnable(false);
				_itemSelector.Maximize();
				break;

			case R.id.btnDwOf:
				_itemSelectTarget = "equipedOutfit";
				_itemSelector.show();
				_itemSelector.Tag = _scrollView.getScrollY();
				_itemSelector.SetItemFilter("Outfit");
				_itemSelector.SetAmountEnable(false);
				_itemSelector.Maximize();
				break;
			case R.id.btnDwHeal:
				// The bar's maximum follows the max health field and keeps its last value while
				// the field is empty.
				_health.setProgress(_health.getMax());
				MakeShortToast("Dweller healed!");
				EditView.VaultModified = true;
				break;

			case R.id.btnDwCure:
				_radiation.setText("0");
				MakeShortToast("Dweller cured!");
				EditView.VaultModified = true;
				break;

			// Set(10) goes through the bars, so each StatEdit listener also updates its label.
			case R.id.btnDwMaxStat:
				for (int x = 0; x < _statEdits.length; x++)
				{
					_statEdits[x].Set(10);
				}
				EditView.VaultModified = true;
				MakeShortToast("Stats maxed!");
				break;

			case R.id.btnDwHappy:
				_happiness.setProgress(100);
				MakeShortToast("The dweller is now happy!");
				EditView.VaultModified = true;
				break;

			// Combines max stats, heal, cure and full happiness in one action.
			case R.id.btnDwAllSingle:
				for (int x = 0; x < _statEdits.length; x++)
				{
					_statEdits[x].Set(10);
				}
				_health.setProgress(_health.getMax());
				_radiation.setText("0");
				_happiness.setProgress(100);
				MakeShortToast("Done!");
				EditView.VaultModified = true;
				break;

			// Only raises max health: if the bar's maximum is already 664 or more, health is left
			// alone. Setting the text first lets the max health watcher raise the bar's maximum
			// before the progress is set. This case does not set VaultModified itself, but the
			// level and max health text listeners do.
			case R.id.btnDwLevel50:
				_level.setText("50");
				if (_health.getMax() < 664)
				{
					_maxHealth.setText("664");
					_health.setProgress(664);
				}
				break;

			case R.id.btnExpTimeCh:
				try
				{
					// Repeats the search from Load, so the team is found at click time and not
					// cached.
					int id = _dweller.getInt("serializeId");
					JSONObject team = null;
					JSONArray ar = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
					for (int x = 0; x < ar.length(); x++)
					{
						JSONArray dws = ar.getJSONObject(x).getJSONArray("dwellers");
						for (int y = 0; y < dws.length(); y++)
						{
							if (dws.getInt(y) == id)
							{
								team = ar.getJSONObject(x);
								break;
							}
						}
						if (team != null)
						{
							// An empty or non-numeric time makes Integer.valueOf throw, which the
							// catch below reports as a toast.
							team.put("elapsedTimeAliveExploring", Integer.valueOf(_exploreTime.getText().toString()));
							Toast.makeText(Activity, "Time set!", Toast.LENGTH_SHORT).show();
							EditView.VaultModified = true;
							break;
						}
					}
					if (team == null)
						Toast.makeText(Activity, "The dweller isn't exploring!", Toast.LENGTH_SHORT).show();
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Toast.makeText(Activity, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btnDwExplore:
				try
				{
					// A dweller leading any existing team is refused, matching the check that
					// chose the explore button in Load.
					int dwID = _dweller.getInt("serializeId");
					// Check teams
					JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
					for (int x = 0; x < teams.length(); x++)
					{
						JSONArray ar = teams.getJSONObject(x).getJSONArray("dwellers");
						if (ar.length() > 0)
						{
							if (ar.getInt(0) == dwID)
							{
								MakeShortToast("The dweller is already exploring!");
								return;
							}
						}
					}

					// Create new team
					JSONObject team = new JSONObject();
					team.put("returnTripDuration", 0);
					team.put("elapsedTimeAliveExploring", 0);
					team.put("elapsedReturningTime", 0);
					// The new team's index equals the team count before it is appended; for
					// example, with 3 teams it gets index 3.
					team.put("teamIndex", teams.length());
					team.put("status", "Exploring");
					team.put("missedEncounters", 0);
					team.put("introMessages", 1);
					team.put("notificationID", -1);
					team.put("actors", new JSONArray());
					JSONArray dwlist = new JSONArray();
					dwlist.put(dwID);
					team.put("dwellers", dwlist);

					teams.put(team);

					// Remove dweller from room
					JSONArray rooms = Vault.getJSONObject("vault").getJSONArray("rooms");
					// Every room is scanned, and each room listing the dweller gets a rebuilt list
					// without that id.
					for (int r = 0; r < rooms.length(); r++)
					{
						JSONObject room = rooms.getJSONObject(r);
						JSONArray rDws = room.getJSONArray("dwellers");
						boolean contains = false;
						for (int d = 0; d < rDws.length(); d++)
						{
							if (rDws.getInt(d) == dwID)
							{
								contains = true;
								break;
							}
						}
						if (contains)
						{
							JSONArray newDwList = new JSONArray();
							for (int d = 0; d < rDws.length(); d++)
							{
								if (rDws.getInt(d) != dwID)
									newDwList.put(rDws.getInt(d));
							}
							room.put("dwellers", newDwList);
						}
					}

					// If the dweller is in the waiting line, remove it
					JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
					// Only entries whose charType is dweller are matched, compared without case,
					// because other waiting-line entries may have no dwellerId.
					boolean removeFromWaitingline = false;
					for (int w = 0; w < waiting.length(); w++)
					{
						JSONObject o = waiting.getJSONObject(w);
						if (o.getString("charType").equalsIgnoreCase("dweller") && o.getInt("dwellerId") == dwID)
						{
							removeFromWaitingline = true;
							break;
						}
					}
					if (removeFromWaitingline)
					{
						JSONArray newList = new JSONArray();
						for (int w = 0; w < waiting.length(); w++)
						{
							JSONObject o = waiting.getJSONObject(w);
							// Only this dweller's entry leaves; other dwellers and returning
							// Mr Handys keep their places.
							if (!(o.getString("charType").equalsIgnoreCase("dweller") && o.getInt("dwellerId") == dwID))
							{
								newList.put(o);
							}
						}
						Vault.getJSONObject("dwellerSpawner").put("dwellersWaiting", newList);
					}

					MakeShortToast("Dweller sent to Wasteland!");
					EditView.VaultModified = true;
				} catch (Exception ex)
				{
					MakeShortToast("An error ocurred: " + ex.getMessage());
				}
				break;

			case R.id.btnDwRetExp:
				try
				{
					// The status is checked again at click time because an earlier click may have
					// returned the team already. A null _exploreTeam cannot reach here, because
					// Load hides the button then.
					if (_exploreTeam.getString("status").equalsIgnoreCase("returnedtovault"))
					{
						MakeShortToast("Dweller already returned!");
						break;
					}

					JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
					// The check is for exactly 10 entries, so a line already longer than 10 is
					// still appended to.
					if (waiting.length() == 10)
					{
						MakeShortToast("The waiting line is full (max 10 dwellers)!");
						break;
					}

					// Return time is one second before the current game time
					double time = Vault.getJSONObject("timeMgr").getDouble("time") - 1.0;
					// Clamped so a game clock under one second does not give a negative return
					// time.
					if (time < 0)
						time = 0;

					// Return to vault
					_exploreTeam.put("status", "ReturnedToVault");
					_exploreTeam.put("returnTime", time);
					_exploreTeam.put("returnedTime", time);

					// Add dweller to waiting line
					JSONObject retdw = new JSONObject();
					// The waiting-line entry refers to the existing dweller by id and marks it as
					// not new.
					retdw.put("newDweller", false);
					retdw.put("charType", "Dweller");
					retdw.put("dwellerId", _dweller.getInt("serializeId"));
					waiting.put(retdw);
					Vault.getJSONObject("dwellerSpawner").put("dwellersWaiting", waiting);

					MakeShortToast("Dweller returned to vault!");
					EditView.VaultModified = true;
				} catch (Exception ex)
				{
					MakeShortToast("Error: " + ex.getMessage());
					ex.printStackTrace();
				}
				break;

			case R.id.btnEditPet:
				try
				{
					// The pet dialog opens only when the equipped pet resolves to a known
					// prototype, the same rule UpdatePetView uses to enable this button.
					JSONObject pet = null;
					if(_dweller.has("equippedPet"))
						pet = _dweller.getJSONObject("equippedPet");
					if (pet == null)
					{
						super.MakeShortToast("Failed to edit: No pet defined!");
					} else
					{
						PetPrototype pt = ItemDB.FindPet(pet.getString("id"));
						if (pt == null)
							super.MakeShortToast("Failed to edit: No pet found!");
						else
						{
							_petEdit.SetEdit(pet);
							_petEdit.show();
						}
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					super.MakeShortToast("Failed to edit: " + ex.getMessage());
				}

				break;
			}
		}
	}

	/**
	 * Callback from the color picker: repaints the swatch and stores the game-encoded color under
	 * the key recorded in _colorTag.
	 */
	@Override
	public void Done(int color)
	{
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// Utils.EncodeColor builds the stored form from the three channels; GetAndroidColor reads
		// it back from the low 24 bits.
		long gc = Utils.EncodeColor(r, g, b);

		try
		{
			if (_colorTag == "skinColor")
				_skinColor.setBackgroundColor(color);
			else if (_colorTag == "hairColor")
			{
				_hairColor.setBackgroundColor(color);
				_hair.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
				_faceMask.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
			} else if (_colorTag == "outfitColor")
				_outfitColor.setBackgroundColor(color);
			// The put runs for any tag value, so the color is stored even if no swatch branch
			// matched.
			_dweller.put(_colorTag, gc);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		EditView.VaultModified = true;
	}

	/**
	 * Callback from the hair picker: stores the id and redraws it for the current gender.
	 */
	@Override
	public void Selected(String name)
	{
		try
		{
			_dweller.put("hair", name);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		UpdateHairView(name);
		EditView.VaultModified = true;
	}

	@Override
	public void OnFaceMaskSelect(String faceMask)
	{
		try
		{
			// The picker reports no mask as the string "null", compared without case, and that
			// removes the key.
			if (faceMask.equalsIgnoreCase("null"))
			{
				if (_dweller.has("faceMask"))
				{
					_dweller.remove("faceMask");
				}
			} else
				_dweller.put("faceMask", faceMask);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		EditView.VaultModified = true;
		// The view is refreshed from the picked value even when the key was just removed.
		UpdateFaceMaskView(faceMask);

	}

	/**
	 * Callback from the item selector. Pets go to equippedPet together with a follower record;
	 * other types go under the key chosen by the clicked button.
	 */
	@Override
	public void OnItemSelected(String type, String id, int count, Object tag, JSONObject extra, boolean recipe)
	{
		try
		{
			if (!type.equalsIgnoreCase("pet"))
			{
				// Each pass puts the same key again, so only the last object is kept; a count of 0
				// writes nothing.
				for (int x = 0; x < count; x++)
				{
					// Put as Json object
					JSONObject item = new JSONObject();
					item.put("id", id);
					item.put("type", type);
					item.put("hasBeenAssigned", false);
					item.put("hasRandonWeaponBeenAssigned", false);
					_dweller.put(_itemSelectTarget, item);
				}

				if (type.equalsIgnoreCase("weapon"))
					UpdateWeaponView();
				else if (type.equalsIgnoreCase("outfit"))
					UpdateOutfitView();
			} else
			{
				// Any follower tied to this dweller is removed first, so choosing a new pet or no
				// pet never leaves the old one behind.
				Utils.RemoveFollower(Vault, _dweller.getInt("serializeId"));
				if (id == null)
				{
					if(_dweller.has("equippedPet"))
						_dweller.remove("equippedPet");
				} else
				{
					ItemDB.FindPet(id);
					
					JSONObject pet = new JSONObject();
					pet.put("id", id);
					pet.put("type", type);
					pet.put("hasBeenAssigned", false);
					pet.put("hasRandonWeaponBeenAssigned", false);
					if (extra != null)
					{
						pet.put("extraData", extra);
					}
					_dweller.put("equippedPet", pet);
					if(!Utils.CreateFollower(Vault, id, _dweller.getInt("serializeId")))
						MakeShortToast("Failed to create follower!");
				}
				UpdatePetView();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		EditView.VaultModified = true;

		// The tag is the Integer stored by the equipment button. The listener stays registered, so
		// each later layout pass of the scroll view scrolls back to this offset.
		int scoll = ((Integer) tag).intValue();
		ViewTreeObserver vto = _scrollView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				_scrollView.scrollTo(0, scoll);
			}
		});
	}

	/**
	 * Callback from the inventory dialog. It assigns the flag outright, so a false result clears
	 * an earlier true.
	 */
	@Override
	public void Done(boolean changed)
	{
		EditView.VaultModified = changed;
	}

	/**
	 * Replaces the equipped pet with the dialog's result and refreshes the labels.
	 */
	@Override
	public void OnPetEdit(JSONObject newPet)
	{
		try
		{
			_dweller.put("equippedPet", newPet);
			super.MakeShortToast("Saved!");
			this.EditView.VaultModified = true;
			UpdatePetView();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			super.MakeShortToast("Failed to edit: " + ex.getMessage());
		}

	}

	/**
	 * Ties one stat bar and its label to one index of the dweller's stats array. Read fills them,
	 * Finalize starts listening, and Write copies the value back.
	 */
	class StatEdit implements SeekBar.OnSeekBarChangeListener
	{
		private int _statIndex;
		private TextView _valueLabel;
		private SeekBar _bar;

		public StatEdit(int statIndex, TextView valueLabel, SeekBar bar)
		{
			_statIndex = statIndex;
			_valueLabel = valueLabel;
			_bar = bar;

		}

		public void Finalize()
		{
			// Kept separate from the constructor so Load can call it after Read, keeping the
			// initial fill from marking the vault modified.
			_bar.setOnSeekBarChangeListener(StatEdit.this);
		}

		public void Set(int val)
		{
			_bar.setProgress(val);
		}

		/**
		 * Any progress change, including the Set calls from the buttons, updates the label and
		 * marks the vault modified.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			_valueLabel.setText(String.valueOf(progress) + "/" + "10");
			EditDweller.this.EditView.VaultModified = true;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}

		/**
		 * Throws if the index or its value key is missing; Load's catch handles it.
		 */
		public void Read(JSONArray src) throws Exception
		{
			_bar.setProgress(src.getJSONObject(_statIndex).getInt("value"));
			_valueLabel.setText(String.valueOf(_bar.getProgress()) + "/" + "10");
		}

		public void Write(JSONArray src) throws Exception
		{
			JSONObject stat = src.getJSONObject(_statIndex);
			stat.put("value", _bar.getProgress());
			int n = _bar.getProgress();
			// Stores 600 times n cubed minus n as the stat's exp. For n = 10 that is 600 times
			// 990, which is 594000; for n = 1 it is 0.
			stat.put("exp", 600 * (Math.pow(n, 3) - (n)));
		}
	}

	/**
	 * Shared by the name, last name, max health, radiation and level fields. Any text change marks
	 * the vault modified.
	 */
	class TextChangeListener implements TextWatcher
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			EditDweller.this.EditView.VaultModified = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	}

	/**
	 * Shared by the happiness and health bars.
	 */
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			EditDweller.this.EditView.VaultModified = true;

			// Any health above zero clears permaDeath in the health object right away, before
			// CanGoBack writes the other fields.
			if (seekBar == _health && progress > 0)
			{
				try
				{
					_dweller.getJSONObject("health").put("permaDeath", false);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	}
}
