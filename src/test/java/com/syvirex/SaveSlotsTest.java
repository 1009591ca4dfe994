/*
 * Checks the start screen and local save handling. Slot buttons must be enabled only for existing
 * files, and the links must fire ACTION_VIEW. Safety copies rotate when a slot opens, and a
 * corrupt file gets a dialog. Saving runs with and without the unsaved-changes prompt. Files open
 * from a picker by file URI, or by a content URI that the Picker provider resolves. Editor mode
 * starts from ACTION_SEND with a vaultPath extra, and its result codes report a missing file (-1)
 * or a corrupt file (-2). Each successful open is recognised by the editor heading that title
 * reads.
 */
package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 to 5: the start screen, opening a slot, saving, the file picker and editor mode. */
public class SaveSlotsTest extends AppTestBase
{
	private String title()
	{
		return ((TextView) view(R.id.lblEditText)).getText().toString();
	}

	private static String read(String path) throws Exception
	{
		// Reads the whole file as UTF-8 so the backups can be compared as text.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF8");
	}

	@Test
	public void startShowsSlotsLinksAndBackFinishes() throws Exception
	{
		// Only slot 2 exists, so only its button may be enabled.
		writeSave(slot(2), vault());
		start();
		assertEquals("v1.0", ((TextView) view(R.id.tvVerNumber)).getText().toString());
		assertFalse(view(R.id.btnVault1).isEnabled());
		assertTrue(view(R.id.btnVault2).isEnabled());
		assertFalse(view(R.id.btnVault3).isEnabled());
		click(R.id.lnk);
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
		click(R.id.lnk2);
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
		// Back on the start screen finishes the activity.
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void openingSlotRotatesSafetyCopiesAndRefusesCorruptFile() throws Exception
	{
		String save = writeSave(slot(1), vault()).getPath();
		// Before opening, .0.bak holds "zero" and .1.bak holds "one".
		Files.write(new File(save + ".0.bak").toPath(), "zero".getBytes());
		Files.write(new File(save + ".1.bak").toPath(), "one".getBytes());
		start();
		click(R.id.btnVault1);
		assertEquals("Edit vault #042", title());
		// Opening shifts each copy up one index: .0.bak becomes a copy of the save, .1.bak gets
		// "zero" and .2.bak gets "one".
		assertEquals(read(save), read(save + ".0.bak"));
		assertEquals("zero", read(save + ".1.bak"));
		assertEquals("one", read(save + ".2.bak"));

		// Text that is not a vault must produce the error dialog instead of the editor.
		Files.write(slot(3).toPath(), "not a vault".getBytes());
		start();
		click(R.id.btnVault3);
		assertEquals("The file is invalid or corrupted!", dialogMessage());
	}

	@Test
	public void saveWritesVaultBackAndBackAsksAboutUnsavedChanges() throws Exception
	{
		openEditor(vault());
		click(R.id.btnRemoveRocks);
		click(R.id.btnVaultSave);
		assertEquals(0, readSave(slot(1)).getJSONObject("vault").getJSONArray("rocks").length());
		// A failed save keeps the change unsaved, so leaving still asks
		click(R.id.btnStopIncidents);
		slot(1).delete();
		slot(1).mkdir();
		click(R.id.btnVaultSave);
		assertEquals("Failed to save toast!", toast());
		// A failed save from the leaving prompt keeps the editor open
		act.onBackPressed();
		idle();
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Edit vault #042", title());
		// Removing the directory lets the next save succeed.
		slot(1).delete();

		act.onBackPressed();
		idle();
		// The negative "No" button of the prompt keeps the editor open.
		assertEquals("No", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Edit vault #042", title());
		act.onBackPressed();
		idle();
		// This save succeeds and returns to the start screen. The stored emergency flag shows that
		// the incident change from before was kept.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(readSave(slot(1)).getJSONObject("vault").getJSONObject("emergencyData").getBoolean("active"));
		assertTrue(view(R.id.btnVault1).isEnabled());
	}

	@Test
	public void pickedFileOpens() throws Exception
	{
		// The file sits outside the slot folder, so it opens only through the picker result.
		File picked = writeSave(new File(SelectSaveView.GetSaveFolder().getParentFile(), "picked.sav"), vault());
		start();
		click(R.id.btnBrowse);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		assertEquals("Edit vault #042", title());

		// A picker's content address opens the file its provider names
		Picker.file = picked.getPath();
		// Registers Picker under the authority "picker", so the content URI below is resolved by
		// its query.
		Robolectric.setupContentProvider(Picker.class, "picker");
		start();
		click(R.id.btnBrowse);
		pick = shadowOf(act).getNextStartedActivity();
		// The "document/7" path is not read, because Picker.query answers every URI with the same
		// row.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/document/7")));
		idle();
		assertEquals("Edit vault #042", title());
	}

	/** A file picker's provider: its content addresses name the file in their data column. */
	public static class Picker extends ContentProvider
	{
		/**
		 * Static so the test can set the path before Robolectric creates the provider instance.
		 */
		static String file;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// One DATA column with one row holding the file path. The projection and selection
			// arguments are not used.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { file });
			return c;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	private void startEditorMode(String path)
	{
		// Editor mode is started by ACTION_SEND carrying the file path in the vaultPath extra.
		start(new Intent(Intent.ACTION_SEND).putExtra("vaultPath", path));
	}

	@Test
	public void editorModeOpensFileOrEndsWithItsError() throws Exception
	{
		File file = writeSave(new File(SelectSaveView.GetSaveFolder().getParentFile(), "sent.sav"), vault());
		startEditorMode(file.getPath());
		assertEquals("Edit vault #042", title());
		act.onBackPressed();
		idle();
		// Leaving editor mode finishes the activity with RESULT_CANCELED.
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());

		startEditorMode(file.getPath() + ".missing");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// A missing file ends, after its error dialog is confirmed, with result code -1.
		assertEquals(-1, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());

		Files.write(file.toPath(), "corrupted".getBytes());
		startEditorMode(file.getPath());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// An unreadable file ends with result code -2.
		assertEquals(-2, shadowOf(act).getResultCode());
	}
}
