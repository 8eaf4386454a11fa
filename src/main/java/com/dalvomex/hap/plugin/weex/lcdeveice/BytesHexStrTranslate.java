package com.dalvomex.hap.plugin.weex.lcdeveice;

import java.nio.charset.StandardCharsets;

/**
 * Byte/hex conversions for the meter's frames: two lower-case hex digits per byte.
 */
public class BytesHexStrTranslate {
    private BytesHexStrTranslate() {
    }

    public static String[] bytesToHexStrings(byte[] bytes) {
        String[] hex = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            hex[i] = String.format("%02x", bytes[i] & 0xff);
        }
        return hex;
    }

    public static String bytesToHexString(byte[] bytes) {
        return String.join("", bytesToHexStrings(bytes));
    }

    /** The text's ASCII bytes: "HWR#" gives 48 57 52 23. */
    public static byte[] parseStringToByte(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
