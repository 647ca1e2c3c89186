/*
 * Encrypts request parameters with DES in ECB mode and gives the result as single-line Base64. A
 * non-String argument is first turned into JSON with GsonUtil. decrypt reverses the steps under a
 * key the caller supplies.
 */
package com.torronor.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Wire format of the "p" request parameter: the params as JSON (a String as it is),
 * DES-encrypted and given as Base64 text.
 */
public class Des2 {
	/**
	 * This key is used for every toDESParams call, so equal input always yields equal output.
	 */
	private static final String KEY = "<DESKEY>";

	public static String toDESParams(Object params) {
		String text = params instanceof String ? (String) params : new GsonUtil().toJson(params);
		try {
			// Checked crypto errors are wrapped in IllegalStateException, so callers need no try
			// block.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, KEY).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String data, String key) throws Exception {
		// The steps run in reverse order: Base64-decode, decrypt, then read as UTF-8.
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec takes the first 8 bytes of the key's UTF-8 form and throws if there are
		// fewer.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}
}
