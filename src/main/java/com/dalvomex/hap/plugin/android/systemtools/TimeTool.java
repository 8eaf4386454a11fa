package com.dalvomex.hap.plugin.android.systemtools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server time and time texts. The server's time is learnt from its answers (NetKit passes the
 * "Date" header on); until then the device's clock stands in.
 */
public class TimeTool {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PATTERNS = {DEFAULT_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final TimeTool instance = new TimeTool();
    private volatile long offset;

    public static TimeTool getInstance() {
        return instance;
    }

    public void setServiceTime(long serviceTime) {
        offset = serviceTime - System.currentTimeMillis();
    }

    public long getServiceTime() {
        return System.currentTimeMillis() + offset;
    }

    public static String formatTime(long time) {
        return formatTime(time, DEFAULT_PATTERN);
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when none fits.
     */
    public static Date parseTime(String time) {
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            } catch (ParseException | NullPointerException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
