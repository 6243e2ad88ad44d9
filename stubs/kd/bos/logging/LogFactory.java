package kd.bos.logging;

import org.slf4j.LoggerFactory;

/**
 * 平台日志工厂的替身（stand-in）。
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }
}
