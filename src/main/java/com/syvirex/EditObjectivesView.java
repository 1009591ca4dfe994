/*
 * Marks objective slots in the vault's objectiveMgr as finished: each button completes one of the
 * first three slots, or all three, through Complete, which sets the objective's completed flag and
 * every requirement's satisfied flag. The vault is flagged modified after each press.
 */
package com.syvirex;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditObjectivesView extends EditViewBase implements View.OnClickListener {
    @Override
    public int GetViewResource() {
        return R.layout.edit_objectives;
    }

    @Override
    public void Load() throws Exception {
        SetClick(R.id.btnObj1,this);
        SetClick(R.id.btnObj2,this);
        SetClick(R.id.btnObj3,this);
        SetClick(R.id.btnObjAll,this);
    }

    /**
     * id indexes slotArray directly; with two slots, Complete(2) only shows the not-found toast
     * and changes nothing. JSON errors become toasts instead of being thrown.
     */
    private void Complete(int id)
    {
        try {
            JSONArray slots = Vault.getJSONObject("objectiveMgr").getJSONArray("slotArray");
            if(slots.length() <= id)
                super.MakeShortToast("No objecive found: " + id);
            else {
                JSONObject objective = slots.getJSONObject(id).getJSONObject("objective");
                objective.put("completed", true);
                JSONArray requirements = objective.getJSONArray("requirements");
                for (int y = 0; y < requirements.length(); y++) {
                    requirements.getJSONObject(y).put("satisfied", true);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            super.MakeShortToast("Error: " + ex.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnObj1:
                Complete(0);
                super.MakeShortToast("Objective completed!");
                EditView.VaultModified = true;
                break;
            case R.id.btnObj2:
                Complete(1);
                super.MakeShortToast("Objective completed!");
                EditView.VaultModified = true;
                break;
            case R.id.btnObj3:
                Complete(2);
                super.MakeShortToast("Objective completed!");
                EditView.VaultModified = true;
                break;
            case R.id.btnObjAll:
                // Each call handles its own errors, so a missing third slot does not stop the
                // first two from completing.
                Complete(0);
                Complete(1);
                Complete(2);
                super.MakeShortToast("Objectives completed!");
                EditView.VaultModified = true;
                break;
        }
    }
}
