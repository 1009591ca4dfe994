/*
 * Lists the vault's dwellers as rows, each with a checkbox and a button labelled with the
 * dweller's name and job, and lets the user reorder, select, delete or copy them. LoadList reads
 * the dwellers array from the shared Vault JSON, builds job labels with GetWorks, inflates one row
 * per dweller and hands the rows to ShowList, which sorts _buttons by the chosen mode and re-adds
 * them. Rows and buttons carry the dweller JSONObject as their tag. onClick uses that tag to open
 * EditDweller with the current scroll offset and sort mode, which the two-argument constructor
 * later restores. Delete and copy edit Vault, then rebuild the list through LoadList.
 */
package com.syvirex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDwellerList extends EditViewBase implements View.OnClickListener {
	/**
	 * _scollSave is applied once, after the first layout; _sortMode is 0 name, 1 health, 2 level,
	 * 3 job, and is kept so it can be handed on to EditDweller.
	 */
	private int _scollSave, _sortMode;
	/**
	 * One inflated row per dweller, tagged with its dweller JSONObject; ShowList sorts this list
	 * in place, and delete and copy read the checkboxes from it.
	 */
	private ArrayList<View> _buttons = new ArrayList<View>();
	private LinearLayout _listView;
	private ScrollView _scrollView;
	private JSONArray _dwellers;
	/**
	 * serializeId to job label from GetWorks; ids absent here are shown as "Coffee break".
	 */
	private HashMap<Integer, String> _works;

	@Override
	public int GetViewResource() {
		return R.layout.edit_dweller_list;
	}

	public EditDwellerList() {
	}

	/**
	 * Used when coming back from EditDweller so the list reopens at the same scroll position and
	 * ordering.
	 */
	public EditDwellerList(int scrollY, int sortMode) {
		_scollSave = scrollY;
		_sortMode = sortMode;
	}

	@Override
	public void Load() {
		_scrollView = (ScrollView) GetView(R.id.dwellerScrollView);

		_listView = (LinearLayout) GetView(R.id.layoutDwellerList);

		SetClick(R.id.btnSortName, this);
		SetClick(R.id.btnSortHP, this);
		SetClick(R.id.btnSortLevel, this);
		SetClick(R.id.btnSortJob, this);
		SetClick(R.id.listAll, this);
		SetClick(R.id.listNone, this);
		SetClick(R.id.btnDwCopy, this);
		LoadList();

		ViewTreeObserver vto = _scrollView.getViewTreeObserver();
		// The saved offset can only be applied after the list has been laid out. The listener
		// removes itself after the first layout pass, so later passes keep the user's scroll.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				_scrollView.scrollTo(0, _scollSave);
				_scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		// onClick handles this button, the sort buttons and the selection buttons; any view with a
		// JSONObject tag is treated as a dweller button instead.
		SetClick(R.id.btnDwDelete, this);
	}

	private void LoadList() {
		LayoutInflater inf = Activity.getLayoutInflater();
		try {
			JSONObject dwellerList = Vault.getJSONObject("dwellers");
			_dwellers = dwellerList.getJSONArray("dwellers");
			_works = GetWorks(Vault);

			ArrayList<SortObject> dws = new ArrayList<EditDwellerList.SortObject>();
			for (int i = 0; i < _dwellers.length(); i++) {
				JSONObject dweller = _dwellers.getJSONObject(i);
				SortObject so = new SortObject();
				so.Dweller = dweller;
				// The SortObject list is sorted by name here, but ShowList re-sorts _buttons by
				// _sortMode afterwards.
				so.Name = dweller.getString("name") + " " + dweller.getString("lastName");
				so.Job = _works.get(dweller.getInt("serializeId"));
				dws.add(so);
			}

			Collections.sort(dws, new Comparator<SortObject>() {
				public int compare(SortObject o1, SortObject o2) {
					return o1.Name.compareTo(o2.Name);
				}
			});

			_buttons.clear();
			for (int i = 0; i < dws.size(); i++) {
				View v = inf.inflate(R.layout.dweller_item, null, false);
				JSONObject dweller = dws.get(i).Dweller;
				int id = dweller.getInt("serializeId");
				String text = dweller.getString("name") + " " + dweller.getString("lastName");
				// A dweller with no entry in _works gets "(Coffee break)", e.g. "Ann Lee (Coffee
				// break)".
				text += _works.containsKey(id) ? " (" + _works.get(id) + ")" : (" (Coffee break)");
				// The row itself is tagged too, because the ShowList comparators and the delete
				// and copy loops read the dweller from the row, not from the button.
				v.setTag(dweller);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				Button b = (Button) v.findViewById(R.id.dwbt);
				b.setOnClickListener(this);
				b.setTag(dweller);
				b.setText(text);
				_buttons.add(v);
			}

			// Inflated rows are not attached until ShowList adds them in sorted order.
			ShowList(_sortMode);

		} catch (JSONException e) {
			e.printStackTrace();
			MakeShortToast("Failed to load dwellers: " + e.getMessage());
		}
	}

	/**
	 * Maps serializeId to the job label shown beside the dweller; CSVExporter exports the same.
	 */
	static HashMap<Integer, String> GetWorks(JSONObject Vault) throws JSONException {
		// Later passes overwrite or extend earlier labels. For example, id 7 in a room of type
		// "Diner" gives "Diner". If 7 is also first on a wasteland team, it becomes
		// "Diner+Exploring". If it is then in the waiting line, it becomes "Returned to vault".
		HashMap<Integer, String> works = new HashMap<Integer, String>();
		JSONArray ra = Vault.getJSONObject("vault").getJSONArray("rooms");
		for (int x = 0; x < ra.length(); x++) {
			JSONObject rm = ra.getJSONObject(x);
			JSONArray rmdw = rm.getJSONArray("dwellers");
			for (int y = 0; y < rmdw.length(); y++) {
				works.put(rmdw.getInt(y), rm.getString("type"));
			}
		}

		JSONArray teams = Vault.getJSONObject("vault").getJSONObject("wasteland").getJSONArray("teams");
		for (int x = 0; x < teams.length(); x++) {
			JSONObject team = teams.getJSONObject(x);
			JSONArray dwsl = team.getJSONArray("dwellers");
			// Only the first dweller id of each non-empty team is labelled.
			if (dwsl.length() > 0) {
				int id = dwsl.getInt(0);
				if (works.containsKey(id)) {
					String s = works.get(id);
					works.remove(id);
					works.put(id, s + "+Exploring");
				} else
					works.put(id, "Exploring");
			}
		}

		JSONArray waiting = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
		for (int x = 0; x < waiting.length(); x++) {
			JSONObject wait = waiting.getJSONObject(x);
			// Only waiting entries whose charType equals "dweller", ignoring case, are counted.
			if (wait.getString("charType").equalsIgnoreCase("dweller")) {
				int id = wait.getInt("dwellerId");
				if (works.containsKey(id)) {
					String s = works.get(id);
					works.remove(id);
					if (s.toLowerCase().contains("exploring")) {
						works.put(id, "Returned to vault");
					} else {
						works.put(id, s + "+Waiting");
					}
				} else
					works.put(id, "Waiting");
			}
		}
		return works;
	}

	private void ShowList(int sort) {
		_sortMode = sort;
		// The offset is read before the children are removed so it can be put back once the sorted
		// rows are re-added.
		int sx = _listView.getScrollY();
		_listView.removeAllViews();

		switch (sort) {
		case 0:
			Collections.sort(_buttons, new Comparator<View>() {
				public int compare(View o1, View o2) {
					JSONObject d1 = (JSONObject) o1.getTag();
					JSONObject d2 = (JSONObject) o2.getTag();
					int i = 0;
					try {
						i = (d1.getString("name") + " " + d1.getString("lastName")).compareToIgnoreCase(d2
								.getString("name") + " " + d2.getString("lastName"));
					} catch (Exception e) {
					}
					return i;
				}
			});

			break;
		// Collections.sort is stable, so sorting by name first and then by health leaves dwellers
		// with equal health in name order; mode 2 does the same with level.
		case 1:
			Collections.sort(_buttons, new Comparator<View>() {
				public int compare(View o1, View o2) {
					JSONObject d1 = (JSONObject) o1.getTag();
					JSONObject d2 = (JSONObject) o2.getTag();
					int i = 0;
					try {
						i = (d1.getString("name") + " " + d1.getString("lastName")).compareToIgnoreCase(d2
								.getString("name") + " " + d2.getString("lastName"));
					} catch (Exception e) {
					}
					return i;
				}
			});

			Collections.sort(_buttons, new Comparator<View>() {
				public int compare(View o1, View o2) {
					int i = 0;
					try {
						JSONObject d1 = (JSONObject) o1.getTag();
						JSONObject d2 = (JSONObject) o2.getTag();
						int h1 = d1.getJSONObject("health").getInt("healthValue");
						int h2 = d2.getJSONObject("health").getInt("healthValue");
						if (h1 > h2)
							i = 1;
						else if (h1 < h2)
							i = -1;
						else
							i = 0;
					} catch (Exception e) {
					}
					return i;
				}
			});

			break;
		case 2:
			Collections.sort(_buttons, new Comparator<View>() {
				public int compare(View o1, View o2) {
					JSONObject d1 = (JSONObject) o1.getTag();
					JSONObject d2 = (JSONObject) o2.getTag();
					int i = 0;
					try {
						i = (d1.getString("name") + " " + d1.getString("lastName")).compareToIgnoreCase(d2
								.getString("name") + " " + d2.getString("lastName"));
					} catch (Exception e) {
					}
					return i;
				}
			});

			Collections.sort(_buttons, new Comparator<View>() {
				public int compare(View o1, View o2) {
					int i = 0;
					try {
						JSONObject d1 = (JSONObject) o1.getTag();
						JSONObject d2 = (JSONObject) o2.getTag();
						int lvl1 = d1.getJSONObject("experience").getInt("currentLevel");
						int lvl2 = d2.getJSONObject("experience").getInt("currentLevel");
						if (lvl1 > lvl2)
							i = 1;
						else if (lvl1 < lvl2)
							i = -1;
						else
							i = 0;
					} catch (Exception e) {
					}
					return i;
				}
			});
			break;

		case 3:
			Collections.sort(_buttons, new Comparator<View>() {
				public int compare(View o1, View o2) {
					JSONObject d1 = (JSONObject) o1.getTag();
					JSONObject d2 = (JSONObject) o2.getTag();
					int i = 0;
					try {
						String work1 = _works.get(d1.getInt("serializeId"));
						String work2 = _works.get(d2.getInt("serializeId"));
						if (work1 == null || work1.length() == 0) {
							work1 = "Coffee break";
						}
						if (work2 == null || work2.length() == 0) {
							work2 = "Coffee break";
						}
						// This compares in descending job order, and the reverse below turns it
						// ascending. That reverse also flips the prior order of dwellers who share
						// a job.
						i = (work2).compareToIgnoreCase(work1);
					} catch (Exception e) {
					}
					return i;
				}
			});
			Collections.reverse(_buttons);
			break;
		}

		for (int x = 0; x < _buttons.size(); x++) {
			_listView.addView(_buttons.get(x));
		}

		_listView.setScrollY(sx);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag instanceof JSONObject) {
			JSONObject dweller = (JSONObject) tag;
			try {
				// The scroll offset and sort mode travel with EditDweller so that returning here
				// can rebuild this view in the same state.
				EditView.ChangeEditView(new EditDweller(dweller, _scrollView.getScrollY(), _sortMode));
			} catch (Exception e) {
				MakeShortToast("Failed to select dweller!");
				e.printStackTrace();
			}
		} else {
			switch (v.getId()) {
			case R.id.btnSortName:
				ShowList(0);
				break;
			case R.id.btnSortHP:
				ShowList(1);
				break;
			case R.id.btnSortLevel:
				ShowList(2);
				break;
			case R.id.btnSortJob:
				ShowList(3);
				break;
			case R.id.btnDwDelete:// delete dwellers selected
				try {
					JSONArray dwellers = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
					HashMap<Integer, JSONObject> dwellerList = new HashMap<Integer, JSONObject>();
					// Indexes the vault's dweller objects by serializeId so the unchecked rows can
					// be mapped back to them.
					for (int x = 0; x < dwellers.length(); x++) {
						JSONObject obj = dwellers.getJSONObject(x);
						dwellerList.put(obj.getInt("serializeId"), obj);
					}

					ArrayList<Integer> removed = new ArrayList<Integer>();
					JSONArray newDwellers = new JSONArray();

					// The new array follows the current display order of the unchecked rows, not
					// the original array order.
					for (int x = 0; x < _buttons.size(); x++) {
						View vv = _buttons.get(x);
						JSONObject tagv = (JSONObject) vv.getTag();
						int tagid = tagv.getInt("serializeId");
						boolean checked = ((CheckBox) vv.findViewById(R.id.dwcb)).isChecked();
						if (checked)
							removed.add(tagid);
						else
							newDwellers.put(dwellerList.get(tagid));
					}
					Vault.getJSONObject("dwellers").put("dwellers", newDwellers);
					// The removed ids are passed on so the vault's other references to them can be
					// handled.
					Utils.RemoveDwellerIDs(Vault, removed);
					LoadList();
					EditView.VaultModified = true;
					// dwellers still holds the old array, so for example 12 dwellers with 3
					// checked gives 12 - 9 = 3.
					MakeShortToast(String.valueOf(dwellers.length() - newDwellers.length()) + " dwellers removed!");
				} catch (Exception e) {
					MakeShortToast("Error: " + e.getMessage());
				}
				break;
			case R.id.btnDwCopy:// copy dwellers selected
				try {
					JSONArray dwellers = Vault.getJSONObject("dwellers").getJSONArray("dwellers");
					HashMap<Integer, JSONObject> dwellerList = new HashMap<Integer, JSONObject>();
					for (int x = 0; x < dwellers.length(); x++) {
						JSONObject obj = dwellers.getJSONObject(x);
						dwellerList.put(obj.getInt("serializeId"), obj);
					}

					ArrayList<Integer> removed = new ArrayList<Integer>();
					JSONArray newDwellers = new JSONArray();
					int added = 0;
					for (int x = 0; x < _buttons.size(); x++) {
						View vv = _buttons.get(x);
						JSONObject tagv = (JSONObject) vv.getTag();
						boolean checked = ((CheckBox) vv.findViewById(R.id.dwcb)).isChecked();
						if (checked) {
							// The 10-entry cap is checked before each checked dweller is copied.
							// Once it is reached the loop stops, and rows not yet copied stay
							// checked.
							JSONArray waitingLine = Vault.getJSONObject("dwellerSpawner").getJSONArray("dwellersWaiting");
							if (waitingLine.length() == 10) {
								MakeShortToast("The waiting line is full (max 10 dwellers), unable to add more dwellers!");
								break;
							}
							((CheckBox) vv.findViewById(R.id.dwcb)).setChecked(false);
							// Copies through a JSON string round trip so the copy's edits don't
							// touch the original object, and prefixes "_" to its first name.
							JSONObject copy = new JSONObject(tagv.toString());
							copy.put("name", "_" + copy.getString("name"));
							if (!Utils.AddDwellerToWaitingLine(Vault, copy)) {
								MakeShortToast("Failed to copy dweller: \"" + tagv.getString("name") + " "
										+ tagv.getString("lastName") + "\"");
								break;
							} else
								added++;
						}
					}
					if (added > 0) {
						MakeShortToast(String.valueOf(added) + " dwellers copied!");
						EditView.VaultModified = true;
						LoadList();
						ShowList(_sortMode);
					}
				} catch (Exception e) {
					MakeShortToast("Error: " + e.getMessage());
				}
				break;
			case R.id.listAll:
				for (int x = 0; x < _buttons.size(); x++) {
					View vv = _buttons.get(x);
					((CheckBox) vv.findViewById(R.id.dwcb)).setChecked(true);
				}
				break;
			case R.id.listNone:
				for (int x = 0; x < _buttons.size(); x++) {
					View vv = _buttons.get(x);
					((CheckBox) vv.findViewById(R.id.dwcb)).setChecked(false);
				}
				break;
			}
		}
	}

	@Override
	public EditViewBase CanGoBack() throws Exception {
		return new EditDwellerEditView();
	}

	class SortObject {
		public JSONObject Dweller;
		public String Name, Job;
	}
}
