/*
 * Checks remote editing over loopback sockets. A RemotePeer on a daemon thread serves a save file
 * and writes whatever the app streams back into out. The app reaches it by a typed address or by a
 * scanned QR result. Other tests use a peer that greets once and then stays silent, which must end
 * in a timeout toast, and a port with no listener. That closed port must leave an error dialog, no
 * progress dialog still showing, and slot saving still working. await keeps idling the main looper
 * between polls, so UI results from background work can arrive.
 */
package com.syvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvirex.peer.RemotePeer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the remote editor against the PC program's stand-in in stubs/, on 127.0.0.1. */
public class RemoteEditorTest extends AppTestBase
{
	/**
	 * Set by each peer call and read by editAndStreamBack. Its value is what Serve returned.
	 */
	private FutureTask<Boolean> session;
	private File out;

	/** Idles the main looper while RemoteThread works, until done holds; fails after 20 seconds. */
	private static void await(BooleanSupplier done) throws Exception
	{
		// Deadline of 20000 ms, after which the assertion below fails.
		long end = System.currentTimeMillis() + 20000;
		// Idles once before the first check, so a condition met by already queued work passes
		// without sleeping.
		for (idle(); !done.getAsBoolean(); idle())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Serves one peer session of the save on a free port; returns its "host:port". */
	private String peer(String name) throws Exception
	{
		File dir = SelectSaveView.GetSaveFolder().getParentFile();
		File save = writeSave(new File(dir, "pc.sav"), vault());
		out = new File(dir, name);
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		session = new FutureTask<>(() -> {
			// try-with-resources closes the listening socket once Serve returns or throws, so each
			// peer serves one session.
			try (ServerSocket s = server)
			{
				return new RemotePeer(save, out).Serve(s);
			}
		});
		Thread t = new Thread(session);
		// A daemon thread cannot keep the test JVM alive if a session never ends.
		t.setDaemon(true);
		t.start();
		// The app is expected to parse this host:port form.
		return "127.0.0.1:" + server.getLocalPort();
	}

	/** The received vault is open in the editor; rocks removed and saved, it streams back. */
	private void editAndStreamBack() throws Exception
	{
		await(() -> view(R.id.lblEditText) != null);
		assertEquals("Edit vault #042", ((TextView) view(R.id.lblEditText)).getText().toString());
		click(R.id.btnRemoveRocks);
		click(R.id.btnVaultSave);
		// The peer finishes only after the app's save has streamed back, and Serve must report
		// success.
		await(session::isDone);
		assertTrue(session.get());
		await(() -> dialog() != null && "Remote editing done!".equals(dialogMessage()));
		JSONObject expected = vault();
		// The only expected change is the emptied rocks array, compared as the full JSON text.
		expected.getJSONObject("vault").put("rocks", new JSONArray());
		assertEquals(expected.toString(), readSave(out).toString());
		// RemoteThread is cleared once the session ends.
		assertNull(act.RemoteThread);
	}

	@Test
	public void typedOrScannedAddressEditsThePeersVault() throws Exception
	{
		start();
		click(R.id.remEdit);
		EditText ip = view(R.id.remIP);
		ip.setText("nonsense");
		click(R.id.btnRemIP);
		assertEquals("Invalid IP: \"nonsense\"", toast());
		// Each peer call replaces session and out, so the second round checks only the scanned
		// session's file.
		ip.setText(peer("typed.sav"));
		click(R.id.btnRemIP);
		editAndStreamBack();

		click(R.id.remEdit);
		click(R.id.btnQR);
		Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scan result's SCAN_RESULT extra carries the same host:port text that was typed
		// before.
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", peer("scanned.sav")));
		editAndStreamBack();
	}

	@Test
	public void silentPeerTimesOut() throws Exception
	{
		// Greets the app, then sends nothing until the app closes the connection
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread peer = new Thread(() -> {
			try (ServerSocket s = server; Socket soc = s.accept())
			{
				// Reads one byte from the app, answers with the single byte 128, then drains until
				// the app closes the connection. Exceptions are ignored because that close is
				// expected.
				soc.getInputStream().read();
				soc.getOutputStream().write(128);
				while (soc.getInputStream().read() >= 0)
				{
				}
			}
			catch (Exception e)
			{
			}
		});
		peer.setDaemon(true);
		peer.start();
		start();
		click(R.id.remEdit);
		((EditText) view(R.id.remIP)).setText("127.0.0.1:" + server.getLocalPort());
		click(R.id.btnRemIP);
		// The attempt is over once RemoteThread is cleared, and only then is the toast checked.
		await(() -> act.RemoteThread == null);
		assertTrue(ShadowToast.showedToast("Connection timed out!"));
	}

	@Test
	public void refusedConnectionClosesTheDialogAndLaterSlotSaveWritesItsFile() throws Exception
	{
		// Binding and then closing leaves a known port with no listener, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		writeSave(slot(1), vault());
		start();
		click(R.id.remEdit);
		((EditText) view(R.id.remIP)).setText("127.0.0.1:" + closed.getLocalPort());
		click(R.id.btnRemIP);
		await(() -> dialog() != null && dialogMessage().startsWith("Error while streaming vault: "));
		// The progress dialog shown while connecting must have been dismissed along with the
		// failure.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		assertNull(act.RemoteThread);

		act.onBackPressed();
		idle();
		// Opening and saving slot 1 after the failed session must still write that file and show
		// the editor.
		click(R.id.btnVault1);
		click(R.id.btnRemoveRocks);
		click(R.id.btnVaultSave);
		assertEquals(0, readSave(slot(1)).getJSONObject("vault").getJSONArray("rocks").length());
		assertEquals("Edit vault #042", ((TextView) view(R.id.lblEditText)).getText().toString());
	}
}
