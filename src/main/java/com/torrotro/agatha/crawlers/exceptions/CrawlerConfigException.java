/*
 * Checked exception whose constructors take a message, a cause or both and pass them unchanged to
 * Exception.
 */
package com.torrotro.agatha.crawlers.exceptions;

public class CrawlerConfigException extends Exception {

    public CrawlerConfigException(String message) {
        super(message);
    }

    public CrawlerConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public CrawlerConfigException(Throwable cause) {
        super(cause);
    }
}
