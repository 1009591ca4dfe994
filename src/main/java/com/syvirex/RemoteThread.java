/*
 * Runs one socket session on a background thread: it connects with a 5-second timeout, completes
 * the handshake, then polls the socket in a loop and handles each one-byte packet code. A download
 * is written to the private file "remote" and its MD5 is checked against the value the peer sent.
 * An upload of that file starts when another thread calls StreamBack. That call sets a volatile
 * flag, which the loop reads on each pass before it sends a header. The fields last and ping drive
 * keep-alives and the timeout. Any exception ends the session with ConnectionError, and if the
 * socket had connected, Disconnected follows.
 */
package com.syvirex;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Client side of the vault stream. It sends 127 and needs 128 back, then loops on one-byte packet
 * codes. 10 starts a download (chunk count, 16-byte MD5), 11 carries a length-prefixed chunk and
 * 12 ends it. 21 asks for the next upload chunk and 22 ends the session. Callbacks go to _prepare
 * and _editView, either of which may be null.
 */
public class RemoteThread extends Thread
{
	private String _ip;
	private int _port;
	private RemoteEditorPrepare _prepare;
	private Socket soc;
	private EditView _editView;
	/**
	 * These status flags are public and are written only by run; they are not volatile.
	 */
	public boolean Error = false;
	public boolean Connecting = false;
	public boolean Connected = false;
	/**
	 * Volatile because the thread calling StreamBack writes it and the loop thread reads it.
	 */
	private volatile boolean _streamBack = false;
	
	public RemoteThread(String ip, RemoteEditorPrepare prepare)
	{
		_prepare = prepare;
		// An address with no colon throws here; Connect has already rejected such input.
		String[] split = ip.split(":");
		_ip = split[0];
		_port = Integer.parseInt(split[1]);
	}
	
	public void ClearPrepare()
	{
		_prepare = null;
	}
	
	@Override
	public void run()
	{
		try
		{
			Connecting = true;
			soc = new Socket();
			// If the connection is not made within 5000 ms, an exception is thrown; Connected
			// stays false, so Disconnected is not sent.
			soc.connect(new InetSocketAddress(_ip, _port),5000);
			Connecting = false;
			Connected = true;
			OutputStream os = soc.getOutputStream();
			os.write(127);
			os.flush();

			InputStream is = soc.getInputStream();
			OutputStream tempFile = null;
			InputStream tempIn = null;
			int inPackets = 0;
			int pck = 0;
			byte[] inMD5 = null;
			MessageDigest inMDCalc = null;
			int sendSize = 10240;
			int packets = 0;
			int sendPck = 0;
			// A blocking read of the handshake reply. Any value other than 128, including -1 at
			// end of stream, closes the socket; because Connected is already true, Disconnected
			// still follows.
			int reply = is.read();
			long last = 0;
			long ping = 0;
			boolean stop = false;
			if (reply == 128)
			{
				if (_prepare != null)
					_prepare.Connected();
				last = System.currentTimeMillis();
				while (!stop)
				{
					// Checking available() keeps the loop from blocking on input, so the upload
					// flag and the timers are checked on every pass.
					if (is.available() > 0)
					{
						// Codes that match no case are read and dropped, and they do not refresh
						// last.
						final byte packet = (byte)is.read();
						switch (packet)
						{
							case 0:
								last = System.currentTimeMillis();
								break;
							case 1:
								last = System.currentTimeMillis();
								os.write(1);				
								break;
							case 10:						
								last = System.currentTimeMillis();
								// The chunk count is used only to compute progress.
								inPackets = IO.ReadInt32(is);
								// MODE_PRIVATE without append replaces any earlier "remote" file.
								tempFile = MainActivity.Act.openFileOutput("remote", Context.MODE_PRIVATE);
								inMD5 = new byte[16];
								new DataInputStream(is).readFully(inMD5,0,16);
								try
								{
									inMDCalc = MessageDigest.getInstance("MD5");
								}
								catch (NoSuchAlgorithmException e)
								{
									e.printStackTrace();
								}
								// Replies 11 to ask for the first chunk.
								os.write(11);								
								break;
							case 11:
								last = System.currentTimeMillis();
								int length = IO.ReadInt32(is);
								if (length < 0)
									throw new IOException("Invalid packet length: " + length);
								// The buffer is capped at sendSize. A 25000-byte chunk uses a
								// 10240-byte buffer and loops until all 25000 bytes are read,
								// because a single read may return fewer bytes.
								byte[] buf = new byte[Math.min(length, sendSize)];
								int remaining = length;
								while (remaining > 0)
								{
									int read = is.read(buf, 0, Math.min(remaining, buf.length));
									if (read < 0)
										throw new IOException("Connection closed while receiving vault");
									tempFile.write(buf,0,read);
									inMDCalc.update(buf, 0, read);
									remaining -= read;
								}
								pck++;
								if (_prepare != null)
									_prepare.VaultStreamInfo((float)pck/(float)inPackets);
								// Each chunk that is fully stored is acknowledged with 12.
								os.write(12);
								break;
							case 12:
								last = System.currentTimeMillis();
								tempFile.close();
								tempFile = null;
								byte[] recMD5 = inMDCalc.digest();
								boolean md5OK = true;
								for (int x=0;x<recMD5.length;x++)
								{
									if (recMD5[x] != inMD5[x])
									{
										md5OK = false;
										break;
									}
								}
								// The callback runs before the reply of 13 (digest matches) or 99
								// (mismatch) is written.
								if (_prepare != null)
									_prepare.GotVault(md5OK);
								if (md5OK)
									os.write(13);
								else
									os.write(99);
								break;
							case 21:
								last = System.currentTimeMillis();
								// packets stays 0 until StreamBack has prepared an upload, so a 21
								// received before that is answered at once with 22.
								if (sendPck >= packets)
								{
									if (tempIn != null)
										tempIn.close();
									os.write(22);
								}
								else
								{
									// Holds 1 code byte, a 4-byte length and up to 10240 data
									// bytes. The whole array is sent even for a shorter last
									// chunk, so the peer must go by the length field.
									byte[] sendBuf = new byte[10245];
									sendBuf[0] = 21;
									// The remaining bytes serve as the chunk size. A 25000-byte
									// file gives chunks of 10240, 10240 and 4520.
									int sendL = Math.min(tempIn.available(), sendSize);
							        
							        byte[] lengthBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sendL).array();
							        System.arraycopy( lengthBytes, 0, sendBuf, 1, 4 );
							        byte[] chunk = new byte[sendL];
							        tempIn.read(chunk, 0, sendL);
							        System.arraycopy( chunk, 0, sendBuf, 5, sendL );
							        os.write(sendBuf);
							        sendPck++;
							        if (_editView != null)
							        	_editView.StreamProgress((float)sendPck/(float)packets);
								}
						        break;
							case 22:
								last = System.currentTimeMillis();
						        stop = true;
						        if (_editView != null)
						        	_editView.StreamDone();
								// Closing here ends the session; after the loop, Disconnected is
								// sent.
								soc.close();
								break;
						}
					}
					if (stop)
						break;
					
					if (_streamBack)
					{
						// Cleared first, so each StreamBack call produces only one header.
						_streamBack = false;
						if (tempFile != null)
						{
							tempFile.close();
						}
						if (tempIn != null)
							tempIn.close();
						tempIn = MainActivity.Act.openFileInput("remote");
						// The count is a ceiling; 25000 / 10240 rounds up to 3.
						packets = (int) Math.ceil((float)tempIn.available()/(float)sendSize);
						
						sendPck = 0;
						// Laid out as code 20, a 4-byte little-endian chunk count, then the
						// 16-byte MD5 of the whole file.
						byte[] header = new byte[21];
						header[0] = 20;
						byte[] packetCountBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(packets).array();
				        System.arraycopy( packetCountBytes, 0, header, 1, 4 );
				        
						MessageDigest mdEnc = null;
						try {
						    mdEnc = MessageDigest.getInstance("MD5");
						} catch (NoSuchAlgorithmException e) {
						    e.printStackTrace();
						}
						InputStream hashIn = null;
						// Need a try/catch block for the file stream
						try {
						    // A second stream over the same file, so hashing does not move tempIn,
						    // which still starts at byte 0 for the chunks.
						    hashIn = MainActivity.Act.openFileInput("remote");
						} catch (FileNotFoundException e1) {
						}
						// Create byte array to read data in chunks
						byte[] byteArray = new byte[8192];
						int bytesCount = 0;
						try {
						    // Read file data and update in message digest
						    while ((bytesCount = hashIn.read(byteArray)) > 0) {
						        mdEnc.update(byteArray, 0, bytesCount);
						    }
						} catch (IOException e) {
							throw new RuntimeException("Unable to process file for MD5", e);
						} finally {
							if (hashIn != null)
							{
				                try
				                {
									hashIn.close();
								}
				                catch (IOException e)
				                {
								}
				            }
						}			

						byte[] md5 = mdEnc.digest();
						System.arraycopy(md5, 0, header, 5, 16);
						os.write(header);
					}
					
					long elapsed = (System.currentTimeMillis() - last);
					// Three seconds without a packet sends one 0; five seconds without one ends the
					// connection.
					if (elapsed >= 3000 && ping <= last)
					{
						// Example: with last at 0, a ping goes out at 3000 ms and ping becomes
						// greater than last. No further ping is sent until a packet arrives, and
						// at 5000 ms the timeout branch runs.
						ping = System.currentTimeMillis();
						os.write(0);
						continue;
					}
					if (elapsed >= 5000)
					{
						// Both listeners are told, if set, before the socket closes and the loop
						// ends.
						if (_prepare != null)
							_prepare.Timeout();
						if (_editView != null)
							_editView.Timeout();
						soc.close();
						break;
					}
				}
			}
			else
			{
				soc.close();
			}
		}
		catch (Exception ex)
		{
			Error = true;
			if (_prepare != null)
				_prepare.ConnectionError("Error: "+ex.getMessage());			
			if (_editView != null)
				_editView.ConnectionError("Error: "+ex.getMessage());
			ex.printStackTrace();
		}
		// Runs after every exit path once the socket has connected, including after Timeout or
		// ConnectionError.
		if (Connected)
			if (_prepare != null)
				_prepare.Disconnected();
	}

	/**
	 * Called from another thread. Besides setting the flag, it writes a 0 to the socket directly
	 * from that thread.
	 */
	public void StreamBack(EditView ew)
	{
		_editView = ew;
		_streamBack = true;
		try
		{
			OutputStream os = soc.getOutputStream();
			os.write(0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
