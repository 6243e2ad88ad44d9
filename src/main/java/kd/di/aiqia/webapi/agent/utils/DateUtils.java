/*
 * Adds days as fixed blocks of 86,400,000 ms, so daylight-saving shifts are ignored; negative days
 * move back.
 */
package kd.di.aiqia.webapi.agent.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 日期偏移指定天数
     */
    public static Date offsetDay(Date date, int days) {
        return new Date(date.getTime() + TimeUnit.DAYS.toMillis(days));
    }
}
