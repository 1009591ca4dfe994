/*
 * Tests the web server screen with a real HTTP client on the loopback port. The test writes save
 * slots, starts the server and checks that the index page lists only existing slots, that a slot
 * downloads byte for byte and that a multipart upload lands in the chosen slot. It also checks
 * that stopping frees the port and that back asks before leaving while the server runs. The steps
 * must run in this order, as each one depends on the server state left by the one before.
 */
package com.syvirex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** Job 10: the web server screen, driven by a real HTTP client on 127.0.0.1:8080. */
public class WebServerTest extends AppTestBase
{
	private static HttpURLConnection http(String path) throws Exception
	{
		// NO_PROXY keeps any system proxy from catching loopback requests. The timeouts make a
		// hung server fail the test instead of blocking it.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection(Proxy.NO_PROXY);
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws Exception
	{
		try (InputStream in = c.getInputStream()) {
			// HttpURLConnection throws for error status codes here, so a failed request fails the
			// test.
			return in.readAllBytes();
		}
	}

	private String info()
	{
		return ((TextView) view(R.id.WSinfo)).getText().toString();
	}

	private static void portFree() throws Exception
	{
		// Binding throws if anything still holds the port, so this asserts that the server has
		// released it.
		new ServerSocket(8080, 1, InetAddress.getLoopbackAddress()).close();
	}

	@Test
	public void serverListsDownloadsAndUploadsSlotsStopsAndAsksOnBack() throws Exception
	{
		writeSave(slot(1), vault());
		// Slot 3 carries an extra field, x = 3, so an upload of its bytes can be told apart from
		// the slot 1 vault. Slot 2 is left absent.
		byte[] save = Files.readAllBytes(writeSave(slot(3), vault().put("x", 3)).toPath());
		start();
		click(R.id.wsAccess);
		click(R.id.startstopWS);
		assertTrue(info(), info().matches("Server running on: http://.*:8080"));

		String page = new String(body(http("/")), UTF_8);
		assertTrue(page, page.contains("/Vault1.sav\"") && page.contains("/Vault3.sav\"") && !page.contains("/Vault2.sav"));
		assertArrayEquals(save, body(http("/Vault3.sav")));

		HttpURLConnection up = http("/");
		up.setDoOutput(true);
		up.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream o = up.getOutputStream()) {
			// Multipart body: a "slot" field with value 2, then the file part. The server must
			// pick the target slot from the field, not from the file name.
			o.write(("--XyZ\r\nContent-Disposition: form-data; name=\"slot\"\r\n\r\n2\r\n--XyZ\r\nContent-Disposition: form-data;"
				+ " name=\"file\"; filename=\"up.sav\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
			o.write(save);
			o.write("\r\n--XyZ--\r\n".getBytes(UTF_8));
		}
		assertTrue(new String(body(up), UTF_8).contains("Uploaded to Vault2.sav"));
		// Slot 2 now holds slot 3's bytes, which shows that the upload body was written unchanged.
		assertEquals(3, readSave(slot(2)).getInt("x"));

		click(R.id.startstopWS);
		assertEquals("Server running on: -", info());
		portFree();

		click(R.id.startstopWS);
		act.onBackPressed();
		idle();
		assertEquals("The web server is still running, are you sure want to go back?", dialogMessage());
		// "No" stays on the screen with the server running
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// A 200 after choosing No shows the server kept serving.
		assertEquals(200, http("/").getResponseCode());
		assertTrue(info(), info().startsWith("Server running on: http://"));
		act.onBackPressed();
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Confirming stops the server and leaves the screen, freeing the port.
		portFree();
		assertTrue(view(R.id.btnVault2).isEnabled());
	}
}
