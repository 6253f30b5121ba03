/*
 * Stores one wrapped entity; BaseRepository's helpers return the crawler's decision on whether to
 * continue.
 */
package com.torrotro.agatha.crawlers.shared.repository;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.shared.transform.UMWrappedEntity;

public interface KeyValueRepository<E> {
    boolean save(UMWrappedEntity<E> data) throws CrawlerWorkException;
}
