/*
 * Hashes a file in 8 KB chunks and compares the hex digest with an expected value, returning false
 * instead of throwing on any failure.
 */
package tina.chat.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 校验下载文件的哈希；算法由哈希长度决定（32 MD5、40 SHA-1、64 SHA-256、128 SHA-512），无哈希或不符即失败
 */
public class FileVerifier {

    public FileVerifier() {
    }

    public boolean verifyFile(File file, String expectedHash) {
        if (file == null || !file.isFile() || expectedHash == null) {
            return false;
        }
        String hash = expectedHash.trim();
        // A label before the first colon is dropped, so sha256:ab12… keeps only the hex after it.
        int colon = hash.indexOf(':');
        if (colon >= 0) {
            hash = hash.substring(colon + 1);
        }
        String algorithm;
        switch (hash.length()) {
            case 32: algorithm = "MD5"; break;
            case 40: algorithm = "SHA-1"; break;
            case 64: algorithm = "SHA-256"; break;
            case 128: algorithm = "SHA-512"; break;
            default: return false;
        }
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits; b & 0xff turns a negative byte into
                // 0–255 first, e.g. -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            // The compare ignores case, so an uppercase expected hash also matches.
            return sb.toString().equalsIgnoreCase(hash);
        } catch (Exception e) {
            return false;
        }
    }
}
