/*
 * Logs messages through SLF4J at four levels and mirrors each one to the owning crawler's
 * reportLog. Each level method first writes to the local logger. It then passes the same text,
 * with any {} placeholders filled in, to reportLogToApi, which forwards it only when reporting is
 * on and the level passes the threshold. The reporting flag, the threshold and the data-source
 * identifiers are per-instance state set through the setters. With the defaults, reporting off and
 * threshold ERROR, nothing is forwarded.
 */
package com.torrotro.agatha.logging;

import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Wraps an SLF4J logger and routes each message to reportLogToApi as well, which reports it to the
 * ingestion API for the data source when reporting is enabled and the level is high enough.
 */
public class AgathaLogger  {
    /**
     * Receives forwarded logs; it is called only while reporting is enabled.
     */
    private AbstractCrawler crawler;
    private Logger logger;
    /**
     * These values go with every report until setDataSourceDetails replaces them.
     */
    private String pluginId = "N/A";
    private String networkId = "";
    private String dataSourceId = "N/A";
    private boolean isLogReportingEnabled = false;
    private LogReportLevel currentLogReportLevel = LogReportLevel.ERROR;

    private AgathaLogger(AbstractCrawler crawler, Class<?> loggerName) {
        this.crawler = crawler;
        this.logger = LoggerFactory.getLogger(loggerName);
    }

    private AgathaLogger(AbstractCrawler crawler, String loggerName) {
        this.crawler = crawler;
        this.logger = LoggerFactory.getLogger(loggerName);
    }

    /**
     * Each call builds a new instance with its own reporting settings, so settings on one logger
     * don't carry over to another.
     */
    @SuppressWarnings("MethodName")
    public static AgathaLogger getLogger(AbstractCrawler crawler, Class<?> loggerName) {
        return new AgathaLogger(crawler, loggerName);
    }

    @SuppressWarnings("MethodName")
    public static AgathaLogger getLogger(AbstractCrawler crawler, String loggerName) {
        return new AgathaLogger(crawler, loggerName);
    }

    /**
     * Reports the message through the crawler when reporting is enabled and its level is at or
     * above the current one.
     */
    private void reportLogToApi(LogReportLevel level, String content) {
        // Enum compareTo compares declaration order, so a level passes when its constant is
        // declared at or after the threshold's. For example, with threshold ERROR, a WARNING
        // report is forwarded only if WARNING is declared at or after ERROR.
        if (isLogReportingEnabled && level.compareTo(currentLogReportLevel) >= 0) {
            crawler.reportLog(level, content, pluginId, networkId, dataSourceId);
        }
    }

    public void setDataSourceDetails(String pluginId, String networkId, String dataSourceId) {
        this.pluginId = pluginId;
        this.networkId = networkId;
        this.dataSourceId = dataSourceId;
    }

    public void debug(String msg) {
        logger.debug(msg);
        reportLogToApi(LogReportLevel.DEBUG, msg);
    }
    public void debug(String format, Object... arguments) {
        logger.debug(format, arguments);
        // arrayFormat fills {} placeholders in order, so format found {} items with argument 3
        // reports found 3 items, the same text SLF4J logged.
        reportLogToApi(LogReportLevel.DEBUG, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public void info(String msg) {
        logger.info(msg);
        reportLogToApi(LogReportLevel.INFO, msg);
    }
    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
        reportLogToApi(LogReportLevel.INFO, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public void warn(String msg) {
        logger.warn(msg);
        reportLogToApi(LogReportLevel.WARNING, msg);
    }
    public void warn(String format, Object... arguments) {
        logger.warn(format, arguments);
        reportLogToApi(LogReportLevel.WARNING, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public void error(String msg) {
        logger.error(msg);
        reportLogToApi(LogReportLevel.ERROR, msg);
    }
    public void error(String format, Object... arguments) {
        logger.error(format, arguments);
        reportLogToApi(LogReportLevel.ERROR, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public boolean isLogReportingEnabled() {
        return isLogReportingEnabled;
    }

    /**
     * Returns this so it can be chained with setCurrentLogReportLevel right after getLogger.
     */
    public AgathaLogger setLogReportingEnabled(boolean logReportingEnabled) {
        isLogReportingEnabled = logReportingEnabled;
        return this;
    }

    public LogReportLevel getCurrentLogReportLevel() {
        return currentLogReportLevel;
    }

    public AgathaLogger setCurrentLogReportLevel(LogReportLevel currentLogReportLevel) {
        this.currentLogReportLevel = currentLogReportLevel;
        return this;
    }
}
