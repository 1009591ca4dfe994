package com.syvirex.peer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Stand-in for the PC program at the other end of RemoteThread's socket, which can't be had. It
 * serves one session: answers the app's 127 with 128, sends the save it is given, waits while the
 * vault is edited, then takes the vault the app streams back and writes it to the out file.
 * Run: java -cp target/classes com.syvirex.peer.RemotePeer PORT SAVE OUT
 */
public class RemotePeer
{
	private static final int ChunkSize = 10240;
	private File _save;
	private File _out;

	public RemotePeer(File save, File out)
	{
		_save = save;
		_out = out;
	}

	/**
	 * Accepts one connection and runs the whole session. Returns whether the vault that came back
	 * matched the MD5 the app announced.
	 */
	public boolean Serve(ServerSocket server) throws Exception
	{
		try (Socket soc = server.accept())
		{
			// The app sends a 0 after 3 seconds without a packet, even while the vault is being
			// edited, and ends the connection after 5; ReadCode answers each 0 with a 0. A long
			// silence means the app is gone.
			soc.setSoTimeout(30000);
			DataInputStream is = new DataInputStream(soc.getInputStream());
			OutputStream os = soc.getOutputStream();
			if (is.read() != 127)
				throw new IOException("Not the app's greeting");
			os.write(128);

			// Download: 10, chunk count and MD5 (little endian, as IO.ReadInt32 reads it); one
			// 11 packet per request (the app asks with 11, then 12 after each chunk); then 12.
			byte[] save = Files.readAllBytes(_save.toPath());
			int chunks = (save.length + ChunkSize - 1) / ChunkSize;
			os.write(ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN).put((byte)10).putInt(chunks)
					.put(MessageDigest.getInstance("MD5").digest(save)).array());
			for (int sent = 0; sent <= chunks; sent++)
			{
				int code = ReadCode(is, os);
				if (code != 11 && code != 12)
					throw new IOException("Unexpected code " + code + " while sending the save");
				if (sent == chunks)
				{
					os.write(12);
					break;
				}
				int len = Math.min(ChunkSize, save.length - sent * ChunkSize);
				os.write(ByteBuffer.allocate(5 + len).order(ByteOrder.LITTLE_ENDIAN).put((byte)11).putInt(len)
						.put(save, sent * ChunkSize, len).array());
			}
			int code = ReadCode(is, os);
			if (code != 13)
				throw new IOException("The app rejected the save (" + code + ")");

			// Upload: the app's 20 header (little endian chunk count and MD5), then each 21 gets a
			// 21 chunk of a code, a little endian length and the whole 10240-byte buffer, until
			// the app answers 22.
			code = ReadCode(is, os);
			if (code != 20)
				throw new IOException("Unexpected code " + code + " instead of the vault header");
			is.readInt();
			byte[] md5 = new byte[16];
			is.readFully(md5);
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			byte[] buf = new byte[ChunkSize];
			while (true)
			{
				os.write(21);
				code = ReadCode(is, os);
				if (code == 22)
					break;
				if (code != 21)
					throw new IOException("Unexpected code " + code + " while receiving the vault");
				int len = Integer.reverseBytes(is.readInt());
				is.readFully(buf);
				if (len < 0 || len > ChunkSize)
					throw new IOException("Invalid chunk length: " + len);
				got.write(buf, 0, len);
			}
			byte[] vault = got.toByteArray();
			Files.write(_out.toPath(), vault);
			os.write(22);
			return Arrays.equals(md5, MessageDigest.getInstance("MD5").digest(vault));
		}
	}

	/**
	 * Next packet code from the app, answering each of its keep-alive 0s with a 0.
	 */
	private static int ReadCode(InputStream is, OutputStream os) throws IOException
	{
		int code;
		while ((code = is.read()) == 0)
			os.write(0);
		if (code < 0)
			throw new IOException("The app closed the connection");
		return code;
	}

	public static void main(String[] args) throws Exception
	{
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getByName("127.0.0.1")))
		{
			System.out.println("Waiting for the app on 127.0.0.1:" + args[0]);
			boolean ok = new RemotePeer(new File(args[1]), new File(args[2])).Serve(server);
			System.out.println(ok ? "Vault written to " + args[2] : "Vault written to " + args[2] + ", but its MD5 does not match");
		}
	}
}
