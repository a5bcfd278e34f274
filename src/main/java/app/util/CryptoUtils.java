/*
 * Converts between hex text and bytes, and runs AES in ECB mode with PKCS5 padding plus an
 * HMAC-SHA256 signature. The default-key methods, decryptHex and hmacSha256 all take their key
 * from DEFAULT_KEY through mergeKey, which returns the input unchanged when given the same string
 * twice. encrypt returns hex via bytesToHex while decrypt takes raw bytes, so hex from
 * encryptWithDefaultKey goes back through decryptHex.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	private final static String DEFAULT_KEY = "REPLACE_WITH_KEY";

	/**
	 * Each pair of hex digits becomes one byte, e.g. "0aff" gives {10, -1}. An odd trailing digit
	 * is ignored, and non-hex characters throw NumberFormatException.
	 */
	public static byte[] hexToBytes ( String hex ) {
		int len = hex.length();
		byte[] ret = new byte[len/2];
		for(int i=0 ; i < len/2 ; i++) {
			String strByte = hex.substring(i*2, (i+1)*2);
			ret[i] = (byte)Integer.parseInt(strByte, 16);
		}
		return ret;
	}

	public static String bytesToHex ( byte[] bytes ) {
		StringBuffer sb = new StringBuffer( bytes.length * 2 );
		for ( int idx = 0 ; idx < bytes.length ; idx++ ) {
			// Masking with 0xFF maps negative bytes to 0..255. Values under 16 need the added zero
			// because toHexString omits it, e.g. 5 gives "05".
			if((bytes[idx] & 0x000000FF) < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(bytes[idx] & 0x000000FF));
		}
		return sb.toString();
	}

	public static String decryptWithDefaultKey ( byte[] bytes ) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt ( bytes, mergeKey(DEFAULT_KEY, DEFAULT_KEY) );

	}

	public static String decrypt ( byte[] bytes, String key ) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher aesService = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key string's bytes are the AES key itself, so they must total 16, 24 or 32 bytes or
		// init throws InvalidKeyException.
		aesService.init(Cipher.DECRYPT_MODE, toAesKey(key));
		return new String( aesService.doFinal(bytes), "UTF-8" );
	}

	public static String decryptHex ( String hex ) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return decryptWithDefaultKey( hexToBytes(hex) );
	}

	public static String encryptWithDefaultKey ( String input ) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return encrypt (input, mergeKey(DEFAULT_KEY, DEFAULT_KEY));
	}

	public static String encrypt ( String input, String key ) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher aesService = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aesService.init(Cipher.ENCRYPT_MODE, toAesKey(key));
		// Plaintext bytes come from the platform default charset, and decrypt turns them back into
		// text as UTF-8.
		return bytesToHex( aesService.doFinal(input.getBytes()) );
	}

	/**
	 * Signs data joined to secret by an underscore, e.g. "abc" and "xyz" give the message
	 * "abc_xyz"; the HMAC key comes from DEFAULT_KEY, not from secret. Returns lowercase hex, or
	 * "" when any step throws.
	 */
	public static String hmacSha256 ( String data, String secret ) {
		String result = "";
		Mac sha256_HMAC;
		SecretKeySpec secret_key;

		try {
			secret_key = new SecretKeySpec( mergeKey( DEFAULT_KEY, DEFAULT_KEY ).getBytes( "UTF-8" ), "HmacSHA256" );
			sha256_HMAC = Mac.getInstance("HmacSHA256");
			sha256_HMAC.init(secret_key);
			result = AppUtils.toHex(sha256_HMAC.doFinal( (data+"_"+secret).getBytes( "UTF-8" ) ));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String mergeKey ( String key1, String key2 ) {
		// Takes key1's first half and the rest of key2 from that same offset, e.g. "abcd" and
		// "wxyz" give "abyz". key2 must be at least half as long as key1, or substring throws.
		return key1.substring(0, key1.length() / 2) + key2.substring(key1.length() / 2);
	}

	private static SecretKeySpec toAesKey ( String keyString ) {
		return new SecretKeySpec(keyString.getBytes(), "AES");
	}
}
