/*
 * Stands in for the android-lockpattern library (haibison.android.lockpattern), which is not
 * available. Written from its callers: only the members the app uses.
 */
package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helpers for patterns drawn on a {@link LockPatternView}.
 */
public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * @param pattern the cells in the order they were drawn.
     * @return the SHA-1 of the cell indexes (row * 3 + column, one byte each, in order) as
     * lowercase hex.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
