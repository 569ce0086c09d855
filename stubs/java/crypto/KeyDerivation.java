// Stand-in for the security component's PBKDF2 (SHA-256 or SHA-1).
package crypto;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class KeyDerivation {
    public static byte[] derive(char[] password, byte[] salt, int bits, boolean sha256) {
        try {
            return SecretKeyFactory.getInstance(sha256 ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password, salt, 10000, bits)).getEncoded();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
