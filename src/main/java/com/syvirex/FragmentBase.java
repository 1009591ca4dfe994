/*
 * Base screen with no-op defaults for layout, loading, back and activity results; GetView and
 * MakeShortToast go through Activity, which must be set before either is called.
 */
package com.syvirex;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public class FragmentBase
{
	public MainActivity Activity;
	
	public int GetViewResource() { return 0; }
	public void Load() throws Exception {}
	public void OnBack() { }
	
	public View GetView(int id)
	{
		return Activity.findViewById(id);
	}
	
	public void MakeShortToast(String text)
	{
		Toast.makeText(Activity, text, Toast.LENGTH_SHORT).show();
	}
	
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
