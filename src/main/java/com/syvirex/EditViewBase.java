/*
 * Base for the inner screens EditView swaps in: EditView sets Vault and EditView before Load,
 * CanGoBack returns EditMainView by default, and OnModify flags unsaved changes.
 */
package com.syvirex;

import android.view.View;

import org.json.JSONObject;

public class EditViewBase extends FragmentBase
{
	public JSONObject Vault;
	public EditView EditView;
	
	public void SetClick(int id, View.OnClickListener listener)
	{
		GetView(id).setOnClickListener(listener);
	}
	
	public EditViewBase CanGoBack() throws Exception
	{
		return new EditMainView();
	}
	
	public void OnModify()
	{
		EditView.VaultModified = true;
	}
}
