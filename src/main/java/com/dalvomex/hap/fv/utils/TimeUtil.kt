/*
 * Turns an epoch-millisecond time into a short label relative to now. A different year gives
 * yy/MM/dd, and a different month or week of the month gives MM月dd日. Another day in the same week
 * gives 昨天 or a weekday name. The same day gives hours or minutes ago, or 刚刚.
 */
package com.dalvomex.hap.fv.utils

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TimeUtil {
    companion object {
        /**获取格式化后的时间**/
        fun formatTime(time: Long): String {
            // Both calendars use the default time zone and locale, and every field comparison
            // depends on them.
            val cal = Calendar.getInstance()
            cal.time = Date(time)
            val now = Calendar.getInstance()
            return when {
                cal.get(Calendar.YEAR) != now.get(Calendar.YEAR) -> {
                    SimpleDateFormat("yy/MM/dd").format(cal.time)
                }
                cal.get(Calendar.MONTH) != now.get(Calendar.MONTH) -> {
                    SimpleDateFormat("MM月dd日").format(cal.time)
                }
                // Week boundaries follow the locale's first day of the week.
                cal.get(Calendar.WEEK_OF_MONTH) != now.get(Calendar.WEEK_OF_MONTH) -> {
                    SimpleDateFormat("MM月dd日").format(cal.time)
                }
                cal.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) -> {
                    // A time on the 15th seen on the 16th gives 昨天. One on the 13th, still in the
                    // same week, gives the weekday from the default locale.
                    if (now.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH) == 1) {
                        "昨天"
                    } else {
                        SimpleDateFormat("E").format(cal.time)
                    }
                }
                // Counted from the gap itself. For example, 10:50 seen at 11:05 gives 15分钟前, and a
                // time slightly ahead gives 刚刚.
                now.timeInMillis - time >= DateUtils.HOUR_IN_MILLIS -> {
                    "${(now.timeInMillis - time) / DateUtils.HOUR_IN_MILLIS}小时前"
                }
                // Integer division truncates, so a gap of 59 minutes 59 seconds gives 59分钟前.
                now.timeInMillis - time >= DateUtils.MINUTE_IN_MILLIS -> {
                    "${(now.timeInMillis - time) / DateUtils.MINUTE_IN_MILLIS}分钟前"
                }
                else -> {
                    "刚刚"
                }
            }
        }
    }
}
