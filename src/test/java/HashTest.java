/*
 * Checks each hash helper against a fixed expected string for "abc". It then verifies the São
 * Paulo variant's output as an RSA signature, using the test certificate and password from
 * NfseTest.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class HashTest {

    @Test
    void sha1Hex() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.hash("abc"));
    }

    @Test
    void md5HexBarretos() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SHA1_ABRASF_SP_Barretos.hash("abc"));
    }

    @Test
    void sha1Base64NotaControl() throws Exception {
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SHA1_NotaControl.hash("abc"));
    }

    @Test
    void saoPauloAssinaODigestDoTexto() throws Throwable {
        String resultado = SHA1_ABRASF_SP_SaoPaulo.hash("abc", NfseTest.CERTIFICADO, NfseTest.SENHA);
        // The Base64 signature is expected wrapped across exactly five lines of the platform line
        // separator. The message includes the output for easier diagnosis.
        assertEquals(5, resultado.split(System.lineSeparator()).length, resultado);

        Signature verificador = Signature.getInstance("SHA1withRSA");
        verificador.initVerify(NfseTest.certificado());
        // The verifier is fed the SHA-1 digest of the text, not the text itself, so this passes
        // only if the helper signs the digest.
        verificador.update(MessageDigest.getInstance("SHA-1").digest("abc".getBytes()));
        assertTrue(verificador.verify(Base64.getDecoder().decode(resultado.replaceAll("\\s", ""))));
    }
}
