/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it in standard Base64
 * rather than hex.
 */
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class SHA1_NotaControl {
   
   public static String hash(String textASerCriptografado) throws NoSuchAlgorithmException, UnsupportedEncodingException{
            MessageDigest shaHashCode = MessageDigest.getInstance("SHA-1");
            // The 20 digest bytes encode to 28 Base64 characters, ending in one '=' because 20 is
            // not a multiple of 3.
            shaHashCode.update(textASerCriptografado.getBytes("iso-8859-1"), 0, textASerCriptografado.length());
            return convertToBase64(shaHashCode.digest());        
        }
        
        private static String convertToBase64(byte[] data) { 
                Base64.Encoder encoder = Base64.getEncoder();
                return encoder.encodeToString(data);
    } 
}
