/*
 * Tests the start screen's backup, restore, game-backup and update-check actions. Backups go to
 * VaultBackup on external storage, named backup-Vault<n>-<name>-<seconds>.backup. The restore
 * dialog lists each vault's backups under a header, newest first, and can delete ticked rows or
 * restore one row into the single ticked slot. The game's own .bkp file is copied over its slot
 * after a confirmation. The update check reaches a local HttpServer on port 80 because the
 * LocalDns shadow resolves every host to loopback, and the version it serves decides which dialog
 * appears.
 */
package com.syvirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 6 to 9: back up, restore, the game's own backups and the update check. */
public class StartScreenJobsTest extends AppTestBase
{
	/** Answers every name lookup of the HTTP client with 127.0.0.1, so the update check reaches the test's server. */
	@Implements(SystemDefaultDnsResolver.class)
	public static class LocalDns
	{
		@Implementation
		public InetAddress[] resolve(String host)
		{
			// Every host name maps to loopback, whatever the name.
			return new InetAddress[] { InetAddress.getLoopbackAddress() };
		}
	}

	static File backups()
	{
		// The folder the backup dialog writes to and the restore dialog lists.
		return new File(Environment.getExternalStorageDirectory(), "VaultBackup");
	}

	static byte[] bytes(File f) throws Exception
	{
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void backupCopiesTickedSlotsUnderTheName() throws Exception
	{
		writeSave(slot(1), vault());
		// The extra "x" key makes the two slots' bytes differ, so each backup can be matched to
		// its slot.
		writeSave(slot(2), vault().put("x", 2));
		start();
		click(R.id.btnBackup);
		assertEquals("No vault(s) selected!", toast());
		click(R.id.chV1);
		click(R.id.chV2);
		click(R.id.btnBackup);
		((EditText) shadowOf(dialog()).getView()).setText("mine");
		// Taken in whole seconds before confirming, as the lower bound for the timestamp in the
		// file names.
		long before = System.currentTimeMillis() / 1000;
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		String[] names = backups().list();
		// Sorting puts Vault1's file first, so index n - 1 belongs to slot n.
		Arrays.sort(names);
		assertEquals(2, names.length);
		for (int n = 1; n <= 2; n++) {
			// For example "backup-Vault1-mine-2000.backup" splits into backup, Vault1, mine and
			// 2000.backup, so parts[3] carries the seconds.
			String[] parts = names[n - 1].split("-");
			assertEquals("backup-Vault" + n + "-mine-" + parts[3], names[n - 1]);
			long secs = Long.parseLong(parts[3].replace(".backup", ""));
			assertTrue(secs >= before && secs <= System.currentTimeMillis() / 1000);
			// The backup must be a byte-for-byte copy of its slot.
			assertArrayEquals(bytes(slot(n)), bytes(new File(backups(), names[n - 1])));
		}
	}

	/**
	 * Walks the dialog's list in order. Plain TextViews are vault headers. Tagged children are
	 * backup rows, and each row's resBtn label is recorded. Only the rows are returned, while
	 * shown gets every label in display order.
	 */
	private static List<View> rows(Dialog d, List<String> shown)
	{
		LinearLayout list = d.findViewById(R.id.restoreList);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof TextView)
				shown.add(((TextView) v).getText().toString());
			else if (v.getTag() != null) {
				rows.add(v);
				shown.add(((Button) v.findViewById(R.id.resBtn)).getText().toString());
			}
		}
		return rows;
	}

	private static String date(long secs)
	{
		// The expected labels use this formatting of the backup's seconds, so the dialog's labels
		// must match it.
		return new Date(secs * 1000).toLocaleString();
	}

	@Test
	public void restoreListsBackupsNewestFirstRestoresOneAndDeletesTicked() throws Exception
	{
		// An empty name part, as in "--1000", is listed by date alone, while "mine" is listed as
		// "mine (date)".
		File old1 = writeSave(new File(backups(), "backup-Vault1--1000.backup"), vault());
		File new1 = writeSave(new File(backups(), "backup-Vault1-mine-2000.backup"), vault().put("x", 1));
		writeSave(new File(backups(), "backup-Vault2--1500.backup"), vault());
		writeSave(slot(1), vault());
		start();
		click(R.id.btnRestore);
		// Restore needs exactly one ticked slot. None gives this toast, and V1 with V3 gives the
		// next one. Unticking V1 leaves only slot 3.
		assertEquals("Please select a vault to restore!", toast());
		click(R.id.chV1);
		click(R.id.chV3);
		click(R.id.btnRestore);
		assertEquals("Can't restore more than one vault!", toast());
		click(R.id.chV1);
		click(R.id.btnRestore);
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> shown = new ArrayList<>();
		List<View> rows = rows(d, shown);
		// Vault #1's backups are listed newest first, 2000 before 1000, and other vaults' backups
		// are shown too.
		assertEquals(Arrays.asList("Vault #1 backups: ", "mine (" + date(2000) + ")", date(1000),
			"Vault #2 backups: ", date(1500)), shown);

		// Row 1 is the 1000-second backup. Ticking it and deleting must remove its file and its
		// row.
		rows.get(1).findViewById(R.id.resCb).performClick();
		d.findViewById(R.id.deleteBackup).performClick();
		idle();
		assertFalse(old1.exists());
		rows = rows(d, shown = new ArrayList<>());
		assertEquals(Arrays.asList("Vault #1 backups: ", "mine (" + date(2000) + ")", "Vault #2 backups: ", date(1500)), shown);

		assertFalse(view(R.id.btnVault3).isEnabled());
		// Row 0 is now the "mine" backup. Restoring it writes its bytes into slot 3, the ticked
		// slot, which enables slot 3's button.
		rows.get(0).findViewById(R.id.resBtn).performClick();
		idle();
		assertEquals("Backup restored!", toast());
		assertArrayEquals(bytes(new1), bytes(slot(3)));
		assertTrue(view(R.id.btnVault3).isEnabled());
	}

	@Test
	public void gameBackupIsCopiedOverItsSlotAndMissingOneIsDisabled() throws Exception
	{
		writeSave(slot(1), vault());
		// Only slot 1 has a game backup, so slot 2's button reads "Not found" and is disabled.
		writeSave(new File(SelectSaveView.GetSaveFolder(), "Vault1.sav.bkp"), vault().put("x", 1));
		start();
		click(R.id.btnRestore2);
		Dialog d = ShadowDialog.getLatestDialog();
		Button two = d.findViewById(R.id.btnFS2Restore);
		assertEquals("Not found", two.getText().toString());
		assertFalse(two.isEnabled());
		d.findViewById(R.id.btnFS1Restore).performClick();
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Backup restored!", toast());
		// The .bkp file's "x" value of 1 shows it was copied over the slot.
		assertEquals(1, readSave(slot(1)).getInt("x"));
	}

	@Test
	@Config(shadows = LocalDns.class)
	public void updateCheckAtStartFindsNewerVersionAndButtonReportsNone() throws Exception
	{
		// Held in one-element arrays so the server thread sees the values the test swaps in later.
		// The first latch, with a count of 0, lets the server answer at once.
		String[] edver = { "1.1" };
		CountDownLatch[] answer = { new CountDownLatch(0) };
		// Port 80 on loopback, so the HTTP client reaches this server after LocalDns resolves any
		// host.
		HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		srv.createContext("/", ex -> {
			try {
				// Holds each answer until the test counts down, for at most 5 seconds.
				answer[0].await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
			}
			byte[] b = ("{\"edver\":\"" + edver[0] + "\",\"gmver\":\"1.6.1\",\"dl\":\"\"}").getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		srv.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			// A connected Wi-Fi network is reported before start, since the start-up check is
			// expected to run.
			shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			start();
			// The served version 1.1 is newer than the app's v1.0, so the start-up check shows
			// this dialog.
			assertEquals("Update found!", shadowOf(dialog()).getTitle().toString());
			dialog().dismiss();
			// The button's check runs in the background while its progress dialog shows
			edver[0] = "1.0";
			answer[0] = new CountDownLatch(1);
			// AsyncTasks now run on a real thread instead of the paused looper, so the check
			// really waits in the background.
			ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
			click(R.id.btnUpdate);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			answer[0].countDown();
			// Idles for up to 10 seconds until the progress dialog closes.
			for (long end = System.currentTimeMillis() + 10000; progress.isShowing() && System.currentTimeMillis() < end; idle())
				Thread.sleep(20);
			assertEquals("No update available!", dialogMessage());
			// Versions that compare equal hash alike
			assertEquals(1, new HashSet<>(Arrays.asList(new Version("1.0"), new Version("1.0.0"))).size());
		}
		finally {
			// Stops the server in every case so port 80 is released for later tests.
			srv.stop(0);
		}
	}
}
