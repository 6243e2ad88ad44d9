package kd.bos.logging;

import org.slf4j.Logger;

/**
 * 平台日志的替身（stand-in），交给 SLF4J。
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void error(String format, Object... arguments) {
        logger.error(format, arguments);
    }
}
