/*
 * Produces a Base64 RSA signature over the SHA-1 digest of a string, using the first key entry of
 * a PKCS#12 file. hash computes the 20-byte digest, gets the key from getPrivateKey, which reopens
 * the file on every call, and signs those bytes with SHA1withRSA. The result is MIME-style Base64
 * with platform line separators.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;

public class SHA1_ABRASF_SP_SaoPaulo {
   
    public static String hash(String textASerCriptografado,String CERTIFICADO,String SENHA) throws Throwable {

       
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // getBytes() without arguments uses the platform default charset, so non-ASCII text can
        // digest differently from one platform to another.
        digest.update(textASerCriptografado.getBytes());   
                
        System.out.println( "texto "+textASerCriptografado);
       
        byte[] msg_digest = digest.digest();
                 String msg_digest_base64 = null;
                
                Signature signature = Signature.getInstance("SHA1withRSA");
                
                
                PrivateKey pk = getPrivateKey(CERTIFICADO,SENHA);

                signature.initSign(pk);

                // The input to SHA1withRSA is the 20-byte digest rather than the text, so the
                // signer hashes those 20 bytes once more before signing.
                signature.update(msg_digest);
                byte[] signature_bytes = signature.sign();

                // With a 2048-bit key the signature has 256 bytes, which is 344 Base64 characters
                // and so 5 lines of at most 76 characters, joined by System.lineSeparator().
                Base64.Encoder encoder = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());
                // The MIME encoder inserts a line break every 76 characters, so longer signatures
                // span several lines.
                msg_digest_base64 = encoder.encodeToString(signature_bytes);
                
      

        return msg_digest_base64;
    }
        
        
    private static PrivateKey getPrivateKey(String caminhoALRCertificado,String SENHA) throws Throwable {
    PrivateKey chavePrivada = null;
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream is = new FileInputStream(caminhoALRCertificado)) {
        keyStore.load(is, SENHA.toCharArray());
    }

    Enumeration<String> aliasesEnum = keyStore.aliases();
        
        String alias="";
        // The loop stops at the first alias that holds a key. The store must contain such a
        // private-key entry, opened with the same SENHA as the file.
        while (aliasesEnum.hasMoreElements()) {
            alias= aliasesEnum.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                break;
            }
        }
    
                KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(SENHA.toCharArray()));
                chavePrivada = keyEntry.getPrivateKey();

    
    return chavePrivada;
}
        }
