/*
 * Shared Robolectric fixture for the UI tests. Before each test it clears the editor flag, runs
 * AsyncTask work inline, and removes the active network. Helpers write and read encrypted save
 * slots through Crypto and launch MainActivity with a launcher intent. They also press views and
 * AlertDialog buttons, idling the main looper after each action so that posted work, dialogs and
 * toasts exist before a test asserts.
 */
package com.syvirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the launcher does and drives its real screens. Background tasks run at
 * once on the calling thread, and there is no network unless a test turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/** A small vault of the tests' own: named "042", one rock, an active incident. */
	static final String VAULT = "{\"vault\":{\"VaultName\":\"042\",\"rocks\":[{\"x\":1}],"
		+ "\"emergencyData\":{\"randomEventTaskId\":3,\"active\":true}},"
		+ "\"dwellers\":{\"dwellers\":[],\"actors\":[]},"
		+ "\"unlockableMgr\":{\"objectivesInProgress\":[],\"completed\":[]}}";

	protected MainActivity act;

	@Before
	public void resetApp()
	{
		// EditorMode is static, so without this reset one test's editor state would carry into the
		// next.
		MainActivity.EditorMode = false;
		// Runnable::run executes each AsyncTask on the calling thread, so work such as SaveTask
		// finishes inside the click that started it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context ctx = RuntimeEnvironment.getApplication();
		// Setting the active network info to null makes the connectivity service report no
		// connection.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static JSONObject vault() throws Exception
	{
		return new JSONObject(VAULT);
	}

	static File slot(int n)
	{
		return new File(SelectSaveView.GetSaveFolder(), "Vault" + n + ".sav");
	}

	static File writeSave(File file, JSONObject vault) throws Exception
	{
		// openEditor writes the save before start() launches the app, so Crypto is initialised
		// here instead of relying on the activity.
		Crypto.Init();
		// Creates the save folder if needed; an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Crypto.Encrypt(vault.toString()).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static JSONObject readSave(File file) throws Exception
	{
		// Reverses writeSave: reads the bytes as UTF-8, decrypts them, then parses the JSON.
		return new JSONObject(Crypto.Decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
	}

	protected MainActivity start(Intent intent)
	{
		// setup() runs create, start, resume and visible, so the first screen is laid out before
		// the idle.
		act = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return act;
	}

	protected MainActivity start()
	{
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts the app on slot 1 holding the vault and opens it in the editor. */
	protected MainActivity openEditor(JSONObject vault) throws Exception
	{
		writeSave(slot(1), vault);
		start();
		// Opens slot 1, the file that writeSave just filled.
		click(R.id.btnVault1);
		return act;
	}

	static void idle()
	{
		// Runs everything queued on the main looper, which otherwise waits until this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends View> T view(int id)
	{
		return act.findViewById(id);
	}

	protected void click(int id)
	{
		View v = view(id);
		v.performClick();
		idle();
	}

	static AlertDialog dialog()
	{
		// Returns null when no AlertDialog has been shown, so callers such as dialogMessage would
		// then fail.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage()
	{
		return shadowOf(dialog()).getMessage().toString();
	}

	static void clickDialog(int which)
	{
		// which is an AlertDialog button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
		dialog().getButton(which).performClick();
		idle();
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}
}
