/*
 * Checked exception whose message and cause go unchanged to Exception; CrawlerDelayWorkException
 * extends it, so catching this type covers both.
 */
package com.torrotro.agatha.crawlers.exceptions;

public class CrawlerWorkException extends Exception {

    public CrawlerWorkException(String message) {
        super(message);
    }

    public CrawlerWorkException(String message, Throwable cause) {
        super(message, cause);
    }

    public CrawlerWorkException(Throwable cause) {
        super(cause);
    }
}
