package com.dalvomex.hap.fv.modules.work.ui.adapter;

import java.nio.charset.StandardCharsets;

/**
 * Helpers of the work screens' adapters.
 */
public class WorkAdapter {
    private static final String KEPT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789;,/?:@&=+$-_.!~*'()#";

    /**
     * What JavaScript's encodeURI does: UTF-8 percent-encoding of everything but letters, digits
     * and the characters a URI keeps (;,/?:@&=+$-_.!~*'()#). Null gives "".
     */
    public static String encodeURI(String text) {
        StringBuilder encoded = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            if (b >= 0 && KEPT.indexOf(b) >= 0) {
                encoded.append((char) b);
            } else {
                encoded.append(String.format("%%%02X", b & 0xff));
            }
        }
        return encoded.toString();
    }
}
