/*
 * Reads two integers from text fields and writes them as the StimPack and RadAway counts into the
 * resources of every wasteland team in the vault JSON. The JSON is changed in place through the
 * object passed to the constructor, so the caller sees the new values, and the shared EditView is
 * flagged as modified. Maximize can stretch the window to fill the screen. Any failure is reported
 * in a toast, and the dialog closes after success or failure.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class WastelandTeamResources extends Dialog implements View.OnClickListener {

    private JSONObject _vault;
    private EditView _editView;
    private EditText _stim;
    private EditText _rad;

    public WastelandTeamResources(Context context, JSONObject vault, EditView editView) {
        super(context);
        _vault = vault;
        _editView = editView;

        // The no-title feature is requested before setContentView, since Android rejects window
        // features requested after content is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.ws_basic);
        _stim = (EditText) super.findViewById(R.id.wsStim);
        _rad = (EditText) super.findViewById(R.id.wsRad);
        super.findViewById(R.id.btnSet).setOnClickListener(this);
    }

    public void Maximize(){
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSet:
                try {

                    // Empty or non-numeric text makes Integer.valueOf throw NumberFormatException
                    // here, before any team has been touched.
                    int stimpacks = Integer.valueOf(_stim.getText().toString());
                    int radaways = Integer.valueOf(_rad.getText().toString());

                    // The vault must hold vault.wasteland.teams; a missing key makes the get calls
                    // throw JSONException, which ends up in the toast.
                    JSONObject wasteland = _vault.getJSONObject("vault").getJSONObject("wasteland");
                    JSONArray teams = wasteland.getJSONArray("teams");

                    JSONArray newTeams = new JSONArray();
                    for (int x = 0; x < teams.length(); x++) {
                        JSONObject team = teams.getJSONObject(x);
                        // res is the live nested object, so the puts change the team directly; if
                        // a later team lacks this path, the teams before it have already been
                        // changed.
                        JSONObject res = team.getJSONObject("teamEquipment").getJSONObject("storage").getJSONObject("resources");
                        res.put("StimPack", stimpacks);
                        res.put("RadAway", radaways);
                        // Putting res back re-stores the same object, and newTeams holds the same
                        // team objects, so replacing "teams" keeps their order and contents.
                        team.getJSONObject("teamEquipment").getJSONObject("storage").put("resources", res);
                        newTeams.put(team);
                    }
                    wasteland.put("teams", newTeams);
                    // Reached only after every team was updated without an exception.
                    _editView.VaultModified = true;
                    Toast.makeText(getContext(), "Done!", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                super.dismiss();
                break;
        }
    }
}
