package com.obtelin.wbnet;

import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encrypts a map of values for the hydra requests: the map as a JSON object, in UTF-8, encrypted
 * with Blowfish (CBC, PKCS5 padding) under the key's UTF-8 bytes, behind a random 8-byte IV, all
 * in Base64 without line breaks.
 */
public class Blowfish {

	/**
	 * Returns "" when the values cannot be encrypted (for example a key shorter than 4 bytes or
	 * longer than 56).
	 */
	public static String encodeValue(Map<String, ?> values, String key)
	{
		try {
			byte[] plain = new JSONObject(values).toString().getBytes("UTF-8");
			byte[] iv = new byte[8];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("Wbnet", "Blowfish encode failed: " + e);
			return "";
		}
	}
}
