/*
 * Checks GetEncryptDictionary by decrypting its output with the JCE. The output must be Base64 of
 * an 8-byte IV followed by Blowfish CBC ciphertext with PKCS5 padding. The plaintext must be the
 * given map as a JSON object, and each entry is compared.
 */
package com.obtelin.wbnet;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WBNetEncryptionTest
{
	private Session session;

	@Before
	public void launch()
	{
		session = new Session();
	}

	/** Base64 of IV and Blowfish/CBC ciphertext, decrypted with the key, as a JSON object's text. */
	private static String decrypt(String encoded, String key) throws Exception
	{
		// The first 8 bytes, one Blowfish block, are the IV, and the rest is ciphertext.
		byte[] all = Base64.getDecoder().decode(encoded);
		Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		// The key is the UTF-8 bytes of the same string given to setWBBlowfishKey.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"),
				new IvParameterSpec(Arrays.copyOf(all, 8)));
		return new String(cipher.doFinal(Arrays.copyOfRange(all, 8, all.length)), StandardCharsets.UTF_8);
	}

	@Test
	public void encryptDictionaryDecryptsWithTheKeyBackToTheMap() throws Exception
	{
		session.controller.setWBBlowfishKey("k3y-of-test");
		// The non-ASCII letter and the embedded quotes check that UTF-8 and JSON escaping survive
		// the round trip.
		HashMap<String, String> map = new HashMap<String, String>(Map.of("wb_id", "WB1", "name", "Zoë \"B\""));
		JSONObject decrypted = new JSONObject(decrypt(session.controller.GetEncryptDictionary(map), "k3y-of-test"));

		// Equal size plus equal values for every key means no entry was added, lost or changed.
		assertEquals(map.size(), decrypted.length());
		for (String name : map.keySet()) {
			assertEquals(map.get(name), decrypted.getString(name));
		}
	}
}
