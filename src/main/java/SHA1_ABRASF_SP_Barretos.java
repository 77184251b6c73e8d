/*
 * Computes the MD5 digest of a string's ISO-8859-1 bytes and returns it as 32 lowercase hex
 * characters. hash produces the 16 digest bytes and convertToHex formats them.
 */
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1_ABRASF_SP_Barretos {

        public static String hash(String textASerCriptografado) throws NoSuchAlgorithmException, UnsupportedEncodingException{
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(textASerCriptografado.getBytes("iso-8859-1"), 0, textASerCriptografado.length());
            return convertToHex(md5.digest());
            
        }
        
        private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
                // The & 0x0F strips the sign bits that a negative byte brings into the int. Byte
                // 0x3A gives high nibble 3 ('3') and low nibble 10 ('a'), so "3a".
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
