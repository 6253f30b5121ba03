/*
 * Subclass of CrawlerWorkException, so a handler catching CrawlerWorkException also catches it
 * unless an earlier catch names this type.
 */
package com.torrotro.agatha.crawlers.exceptions;

public class CrawlerDelayWorkException extends CrawlerWorkException {

    public CrawlerDelayWorkException(String message) {
        super(message);
    }

    public CrawlerDelayWorkException(String message, Throwable cause) {
        super(message, cause);
    }

    public CrawlerDelayWorkException(Throwable cause) {
        super(cause);
    }
}
