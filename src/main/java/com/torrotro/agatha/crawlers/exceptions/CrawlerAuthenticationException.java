/*
 * Checked exception built from a message, a cause or both, so any code that throws it must catch
 * or declare it.
 */
package com.torrotro.agatha.crawlers.exceptions;

public class CrawlerAuthenticationException extends Exception {

    public CrawlerAuthenticationException(String message) {
        super(message);
    }

    public CrawlerAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CrawlerAuthenticationException(Throwable cause) {
        super(cause);
    }
}
