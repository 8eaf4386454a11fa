/*
 * Checks TimeUtil's formatTime against times made by changing a copy of the current time. The
 * cases run from a full short date in another year, through month-day dates, to yesterday, a
 * weekday name, and hours or minutes ago. sameWeek decides whether the yesterday and tomorrow
 * cases can be checked on the day the test runs.
 */
package com.dalvomex.hap.fv.modules.work_new;

import static org.junit.Assert.assertEquals;

import com.dalvomex.hap.fv.utils.TimeUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Consumer;

/** Times relative to now; a case that would cross into another day or week today is left out. */
public class TimeUtilTest {
    private final Calendar now = Calendar.getInstance();

    private Calendar time(Consumer<Calendar> change) {
        // Each case changes a clone, so now stays fixed for the whole test.
        Calendar time = (Calendar) now.clone();
        change.accept(time);
        return time;
    }

    private String text(Calendar time) {
        return TimeUtil.Companion.formatTime(time.getTimeInMillis());
    }

    private boolean sameWeek(Calendar time) {
        return time.get(Calendar.MONTH) == now.get(Calendar.MONTH) && time.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar.WEEK_OF_MONTH);
    }

    @Test
    public void textsGoFromDatesToRelativeTimes() throws Exception {
        // Within the last five seconds of a minute, the test waits five seconds and takes a fresh
        // now, so the checks all run inside one minute.
        if (now.get(Calendar.SECOND) > 55) {
            Thread.sleep(5000);
            now.setTimeInMillis(System.currentTimeMillis());
        }
        SimpleDateFormat date = new SimpleDateFormat("MM月dd日");
        assertEquals("刚刚", text(now));
        assertEquals("00/03/15", text(time(t -> t.set(2000, 2, 15))));
        // Adding six months modulo 12 gives another month of the same year: for example, month
        // index 9 becomes 3.
        Calendar otherMonth = time(t -> t.set(Calendar.MONTH, (now.get(Calendar.MONTH) + 6) % 12));
        assertEquals(date.format(otherMonth.getTime()), text(otherMonth));
        // Day 28 when now is in the first week of the month, or day 1 otherwise, lands in another
        // week of the same month.
        Calendar otherWeek = time(t -> t.set(Calendar.DAY_OF_MONTH, now.get(Calendar.WEEK_OF_MONTH) == 1 ? 28 : 1));
        assertEquals(date.format(otherWeek.getTime()), text(otherWeek));
        Calendar yesterday = time(t -> t.add(Calendar.DAY_OF_MONTH, -1));
        if (sameWeek(yesterday)) {
            assertEquals("昨天", text(yesterday));
        }
        Calendar tomorrow = time(t -> t.add(Calendar.DAY_OF_MONTH, 1));
        if (sameWeek(tomorrow)) {
            assertEquals(new SimpleDateFormat("E").format(tomorrow.getTime()), text(tomorrow));
        }
        // whole hours of the gap, then whole minutes
        if (now.get(Calendar.HOUR_OF_DAY) > 0) {
            assertEquals(now.get(Calendar.HOUR_OF_DAY) + "小时前", text(time(t -> t.set(Calendar.HOUR_OF_DAY, 0))));
        }
        if (now.get(Calendar.MINUTE) > 0) {
            assertEquals(now.get(Calendar.MINUTE) + "分钟前", text(time(t -> t.set(Calendar.MINUTE, 0))));
        }
    }
}
