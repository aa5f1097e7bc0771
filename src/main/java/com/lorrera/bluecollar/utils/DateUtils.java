/*
 * Date helpers that parse yyyy-MM-dd strings and test whether they fall on today or yesterday by
 * the device clock. A third helper turns a count of seconds into a short Chinese duration label.
 * Each thread gets its own parser, because SimpleDateFormat holds mutable state between calls.
 */
package com.lorrera.bluecollar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static ThreadLocal<SimpleDateFormat> threadDateFormat = new ThreadLocal<>();

    /**
     * Created lazily on first use in each thread and reused by that thread afterwards.
     */
    private static SimpleDateFormat getDateFormat() {
        if (threadDateFormat.get() == null) {
            threadDateFormat.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return threadDateFormat.get();
    }

    /**
     * Description: 判断某个时间是否是昨天
     *
     * @param date
     * @return
     */
    public static boolean isYesterday(String date) {
        // Day-of-year is compared only within one calendar year, so on January 1 a date of
        // December 31 is not reported as yesterday. Any exception thrown during parsing also gives
        // false.
        Calendar lastTime = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        try {
            todayCal.setTime(new Date(System.currentTimeMillis()));
            lastTime.setTime(getDateFormat().parse(date));
            int todayDay = todayCal.get(Calendar.DAY_OF_YEAR);
            int lastDay = lastTime.get(Calendar.DAY_OF_YEAR);
            int lastYear = lastTime.get(Calendar.YEAR);
            int todayYear = todayCal.get(Calendar.YEAR);

            // 只比较同一年内的日期
            if (lastYear == todayYear) {
                int between_days = lastDay - todayDay;
                if (between_days == -1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }

    /**
     * Description: 判断某个时间是否是今天
     *
     * @param date
     * @return
     */
    public static boolean isToday(String date) {
        // Unlike isYesterday, only ParseException is caught here, so any other exception from
        // parsing reaches the caller.
        Calendar todayCal = Calendar.getInstance();
        Calendar lastTime = Calendar.getInstance();
        try {
            todayCal.setTime(new Date(System.currentTimeMillis()));
            lastTime.setTime(getDateFormat().parse(date));

            int todayDay = todayCal.get(Calendar.DAY_OF_YEAR);
            int lastDay = lastTime.get(Calendar.DAY_OF_YEAR);

            int lastYear = lastTime.get(Calendar.YEAR);
            int todayYear = todayCal.get(Calendar.YEAR);
            if (lastYear == todayYear) {
                if ((lastDay - todayDay == 0)) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String formatDuration(int second) {
        String timerDuration;
        if (second < 60) {
            timerDuration = second + "秒";
        } else if (second < 3600) {
            // second / 60 is integer division, so the minutes are truncated before Math.round sees
            // them: 119 gives 1分钟.
            timerDuration = Math.round(second / 60) + "分钟";
        } else {
            // From one hour upward the label shows one decimal place: 5400 seconds gives 1.5小时.
            timerDuration = String.format(Locale.getDefault(), "%.1f小时", (double) second / 3600);
        }
        return timerDuration;
    }
}
