/*
 * Turns Base64 DES ciphertext back into UTF-8 text, building the key and the cipher anew on each
 * call.
 */
package com.eldaro.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

	// DES/ECB/PKCS5Padding over Base64 text, the key being the key string's UTF-8 bytes.
	public static String decrypt(String data, String key) throws Exception {
		// DESKeySpec uses the first 8 key bytes and throws when there are fewer. Bad Base64, key
		// or padding errors all reach the caller.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
