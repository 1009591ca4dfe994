/*
 * Static readers for little-endian integers and length-prefixed text from a stream. Each call
 * wraps the stream in a fresh DataInputStream, which adds no buffering, so consecutive calls
 * consume bytes in order; a stream that ends early makes readFully throw.
 */
package com.syvirex;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IO {

	public static String ReadText(InputStream is) throws Exception
	{
		int l = IO.ReadInt32(is);
		byte[] bts = new byte[l];
		new DataInputStream(is).readFully(bts);
		for(int x = 0; x < bts.length; x++)
		{
			// Each byte becomes 255 minus its value before the UTF-8 conversion.
			bts[x] = (byte) (255-bts[x]);
		}
		return new String(bts, "UTF8");
	}

	public static long ReadUInt32(InputStream is) throws Exception
	{
		// Masking keeps the unsigned value, so bytes FF FF FF FF give 4294967295 instead of -1.
		return ReadInt32(is) & 0xffffffffL;
	}
	
	public static int ReadInt32(InputStream is) throws Exception
	{
		byte[] bf = new byte[4];
		new DataInputStream(is).readFully(bf);
		return ByteBuffer.wrap(bf).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	public static int ReadInt16(InputStream is) throws Exception
	{
		byte[] bf = new byte[2];
		new DataInputStream(is).readFully(bf);
		return ByteBuffer.wrap(bf).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}
	
	public static int ReadUInt16(InputStream is) throws Exception
	{
		return (0XFFFF & ReadInt16(is));
	}
	
}
