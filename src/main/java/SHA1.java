/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it as 40 lowercase hex
 * characters. hash produces the 20 digest bytes and convertToHex formats them.
 */
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

        public static String hash(String textASerCriptografado) throws NoSuchAlgorithmException, UnsupportedEncodingException{
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char in its range as one byte, so length() is the byte count
            // for such text.
            sha1.update(textASerCriptografado.getBytes("iso-8859-1"), 0, textASerCriptografado.length());
            return convertToHex(sha1.digest());        
        }
        
        private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
                // Each byte yields two digits, high nibble first, and the loop body runs twice.
                // For byte -1 the int 0xFFFFFFFF >>> 4 is 0x0FFFFFFF, and & 0x0F gives 15 ('f');
                // the low nibble is also 15, giving "ff".
                int halfbyte = (data[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                do { 
                        if ((0 <= halfbyte) && (halfbyte <= 9)) 
                                buf.append((char) ('0' + halfbyte));
                        else 
                                buf.append((char) ('a' + (halfbyte - 10)));
                        halfbyte = data[i] & 0x0F;
                } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 
}
