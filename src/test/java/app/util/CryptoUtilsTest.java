/*
 * Checks that the request body cipher round-trips and that the HMAC signature is deterministic and
 * changes with either of its inputs.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The request body and signature scheme that PostLoader and RequestManager send and the server checks. */
public class CryptoUtilsTest {

    @Test
    public void bodyEncryptedAsHexDecryptsBack() throws Exception {
        String json = "{\"udid\":\"u-1\",\"name\":\"駅\"}";
        String hex = CryptoUtils.encryptWithDefaultKey(json);
        // The output must be lowercase hex in whole 32-character groups, which are whole 16-byte
        // blocks; the non-ASCII name checks that multibyte text survives the round trip.
        assertTrue(hex.matches("([0-9a-f]{32})+"));
        assertEquals(json, CryptoUtils.decryptHex(hex));
    }

    @Test
    public void signatureDependsOnUdidAndTimestamp() {
        String sig = CryptoUtils.hmacSha256("u-1", "1700000000");
        // 64 hex characters are the 32 bytes of a SHA-256 MAC.
        assertEquals(64, sig.length());
        assertEquals(sig, CryptoUtils.hmacSha256("u-1", "1700000000"));
        assertNotEquals(sig, CryptoUtils.hmacSha256("u-1", "1700000001"));
        assertNotEquals(sig, CryptoUtils.hmacSha256("u-2", "1700000000"));
    }
}
