/*
 * Converts a source object into a UMWrappedEntity; it may fail with CrawlerWorkException.
 */
package com.torrotro.agatha.crawlers.shared.transform;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

public interface UMConverter<T, E> {
    UMWrappedEntity<T> convert(E data) throws CrawlerWorkException;
}
