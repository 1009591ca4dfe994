/*
 * Encrypts and decrypts text as Base64 of AES in CBC mode with PKCS5 padding, using a key derived
 * by PBKDF2 with HMAC-SHA1 from a password that Init builds and keeps in a static field. Init must
 * run before Encrypt or Decrypt, because both hand that field to the key derivation. Both
 * directions use the same fixed bytes as IV and as salt, so every call gets the same key and IV
 * and each method reverses the other.
 */
package com.syvirex;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{
	/**
	 * Shared password: Init sets it, and every key derivation reads it.
	 */
	static String _pass;
	public static void Init()
	{
		// Returns early when an eight-character password is already in place, so repeated calls do
		// no work.
		if( _pass != null && _pass.length() == 8 )
			return;
		String s = "PlayerData";
		// Repeats the seed until it has at least 8 characters; this seed is already 10 characters
		// long, so the loop body does not run.
		while ( s.length() < 8 )
			s += "PlayerData";
		try
		{
			// Keeps only the first 8 characters of the Base64 text. If the encoding call throws,
			// the field stays null and the later pass.toCharArray() in key derivation throws
			// NullPointerException.
			_pass = Base64.encodeToString(s.getBytes("UTF8"), Base64.DEFAULT).substring( 0, 8);
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
	}
	
	public static String Encrypt( String text ) throws Exception
	{
		byte[] iv = "tu89geji340t89u2".getBytes("ASCII");
		byte[] plainBytes = text.getBytes("UTF8");
		
		
		byte[] keyBytes = GetRfc2898DeriveBytes(_pass, "tu89geji340t89u2".getBytes("ASCII"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivps = new IvParameterSpec( iv );
		c.init(Cipher.ENCRYPT_MODE, key, ivps);
		byte[] encrypted = c.doFinal(plainBytes);
		
		// Base64.DEFAULT breaks long output into lines and ends it with a newline; Base64.decode
		// in Decrypt accepts that form.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}
	
	public static String Decrypt( String text ) throws Exception
	{
		byte[] iv = "tu89geji340t89u2".getBytes("ASCII");
		byte[] cipherBytes = Base64.decode( text, Base64.DEFAULT );
		
		byte[] keyBytes = GetRfc2898DeriveBytes(_pass, "tu89geji340t89u2".getBytes("ASCII"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivps = new IvParameterSpec( iv );
		c.init(Cipher.DECRYPT_MODE, key, ivps);
		
		// doFinal throws when the padding fails to check out, for example on text produced under a
		// different key.
		byte[] data = c.doFinal(cipherBytes);
		return new String( data, "UTF8" );
	}
	
	// PBKDF2-SHA1 derivation; the first 32 bytes serve as the AES-256 key
	private static byte[] GetRfc2898DeriveBytes(String pass, byte[] salt) throws Exception
	{
		int iterations = 1000;
		// 384 bits is 48 bytes, which PBKDF2-SHA1 builds from three 20-byte blocks and truncates;
		// only the first 32 bytes are copied out below.
		int keyLengthBits = 384;
		SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		KeySpec keySpec = new PBEKeySpec(pass.toCharArray(), salt, iterations, keyLengthBits);
		Key key = skf.generateSecret(keySpec);
		byte[] keyBytes = key.getEncoded();
		byte[] ret = new byte[32];
		System.arraycopy(keyBytes, 0, ret, 0, 32);
		return ret;
	}

}
