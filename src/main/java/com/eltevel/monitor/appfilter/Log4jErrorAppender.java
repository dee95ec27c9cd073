/*
 * Daily rolling file appender that writes only ERROR-or-higher events and passes their throwable
 * to AppFilter.recordException.
 */
package com.eltevel.monitor.appfilter;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class Log4jErrorAppender extends DailyRollingFileAppender {

    @Override
    public void append(LoggingEvent event) {
        if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
            super.append(event);
            try {
                // An event logged without a throwable gives null information here, and the
                // resulting exception is swallowed by the empty catch.
                AppFilter.recordException(event.getThrowableInformation().getThrowable());
            } catch (Exception ex) {
            }
        }
    }
}
