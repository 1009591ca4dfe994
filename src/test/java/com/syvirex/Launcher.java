package com.syvirex;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's host here: starts MainActivity from the launcher intent or, given -DvaultPath, from
 * the ACTION_SEND intent that another app sends, lets it settle and prints what the screen shows.
 * Run on its own: mvn test -Dtest=Launcher [-DvaultPath=FILE].
 */
public class Launcher extends AppTestBase
{
	@Test
	public void run()
	{
		String path = System.getProperty("vaultPath");
		start(path == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_SEND).putExtra("vaultPath", path));
		print(act.getWindow().getDecorView());
		if (dialog() != null && dialog().isShowing())
			System.out.println("Dialog: " + dialogMessage());
	}

	private static void print(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof Button)
			System.out.println("[" + ((Button) v).getText() + "] " + (v.isEnabled() ? "enabled" : "disabled"));
		else if (v instanceof TextView)
			System.out.println(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
