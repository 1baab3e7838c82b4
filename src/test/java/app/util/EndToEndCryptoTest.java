package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.cyvirix.android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crypto.CryptoException;

@RunWith(RobolectricTestRunner.class)
public class EndToEndCryptoTest {
    @Test
    public void roundTripAndWrongOrMissingPasswordRefused() throws Exception {
        TestServer.signIn("crypto@example.com");
        EndToEndCrypto.setPassword("right");
        String ciphertext = EndToEndCrypto.encrypt("hello");
        assertNotEquals("hello", ciphertext);
        assertEquals("hello", EndToEndCrypto.decrypt(ciphertext));

        EndToEndCrypto.setPassword("wrong");
        assertThrows(CryptoException.class, () -> EndToEndCrypto.decrypt(ciphertext));

        EndToEndCrypto.setPassword("");
        assertThrows(CryptoException.class, () -> EndToEndCrypto.decrypt(ciphertext));
    }
}
