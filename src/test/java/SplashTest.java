/*
 * Checks the splash's decrypt against payloads that encrypt builds in the format the class comment
 * gives. A good payload comes back as its bytes. A flipped byte, a changed key, a marker other
 * than -1 or a truncated payload must each raise IllegalArgumentException. setUp runs once before
 * the tests, and every decrypt call goes through Host.call by name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The splash's decrypt, on a payload encrypted here with key material of the test's own: magic
 * byte 2 and 7 salt bytes, then under RC4 (keyed by SHA-1 of salt and key material) the size, a
 * -1 marker, the bytes and SHA-1 of everything before it.
 */
public class SplashTest {

    private static final byte[] KEY = "test key, 16 b..".getBytes();
    private static final byte[] PLAIN = "not an image".getBytes();
    private static _B_B splash;

    @BeforeClass
    public static void setUp() throws Exception {
        Host.start();
        splash = new _B_B();
    }

    private static byte[] encrypt(byte[] plain, int marker) throws Exception {
        final byte[] header = {2, 1, 2, 3, 4, 5, 6, 7};
        final ByteArrayOutputStream inner = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(inner);
        out.writeInt(plain.length);
        out.writeInt(marker);
        out.write(plain);
        // update(header) stays pending until digest(inner) closes it, so the digest covers header,
        // size, marker and bytes. digest also resets, so the key hash at 42 starts afresh with the
        // 7 salt bytes.
        final MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(header);
        // The digest is written into inner, so it is encrypted along with size, marker and bytes
        // at 47.
        out.write(sha.digest(inner.toByteArray()));
        sha.update(header, 1, 7);
        final Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha.digest(KEY), "ARCFOUR"));
        final ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(header);
        payload.write(rc4.doFinal(inner.toByteArray()));
        return payload.toByteArray();
    }

    private static byte[] decrypt(byte[] key, byte[] payload) throws Exception {
        return (byte[]) Host.call(splash, "decrypt", key, payload);
    }

    private static void assertRefused(byte[] key, byte[] payload) throws Exception {
        try {
            decrypt(key, payload);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aGoodPayloadDecrypts() throws Exception {
        assertArrayEquals(PLAIN, decrypt(KEY, encrypt(PLAIN, -1)));
        assertArrayEquals(new byte[0], decrypt(KEY, encrypt(new byte[0], -1)));
    }

    @Test
    public void aChangedByteWrongKeyOrMarkerIsRefused() throws Exception {
        final byte[] payload = encrypt(PLAIN, -1);
        // Flipping bit 0x10 of every byte in turn, header included, must be refused. Flipping it
        // back restores the payload for the next round.
        for (int i = 0; i < payload.length; i++) {
            payload[i] ^= 0x10;
            assertRefused(KEY, payload);
            payload[i] ^= 0x10;
        }
        final byte[] key = KEY.clone();
        // KEY has 16 bytes, so index 15 is its last.
        key[15]++;
        assertRefused(key, payload);
        // With marker 0 the digest still matches, so only the marker check can refuse it.
        assertRefused(KEY, encrypt(PLAIN, 0));
        // An empty body gives 8 + 4 + 4 + 0 + 20 = 36 bytes, so the first 35 cut the digest short.
        final byte[] shortPayload = new byte[35];
        System.arraycopy(encrypt(new byte[0], -1), 0, shortPayload, 0, 35);
        assertRefused(KEY, shortPayload);
    }
}
