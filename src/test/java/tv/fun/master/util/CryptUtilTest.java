/*
 * Checks CryptUtil under Robolectric: an encrypt/decrypt round trip of a JSON list of package
 * names, rejection of text that is not Base64, and exact membership in containsTarget.
 */
package tv.fun.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptUtilTest {

    @Test
    public void encryptThenDecryptGivesTheTextBackThroughFuncrypt() throws Exception {
        String json = "[\"com.example.one\",\"com.example.two\"]";
        String sealed = CryptUtil.encrypt(json);
        assertNotEquals(json, sealed);
        // The sealed form must not show the package names in plain text.
        assertFalse(sealed.contains("com.example"));
        assertEquals(json, CryptUtil.decrypt(sealed));
    }

    @Test(expected = IllegalArgumentException.class)
    public void decryptRefusesTextThatIsNotBase64() throws Exception {
        // Spaces and '!' are outside the Base64 alphabet, so decoding fails with
        // IllegalArgumentException.
        CryptUtil.decrypt("not base64 !!");
    }

    @Test
    public void containsTargetIsTrueOnlyForAListedPackage() {
        List listed = Arrays.asList("com.example.video", "com.example.music");
        assertTrue(CryptUtil.containsTarget("com.example.video", listed));
        assertFalse(CryptUtil.containsTarget("com.example.game", listed));
    }
}
