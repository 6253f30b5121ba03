/*
 * Supplies the artifact id and version that BaseRepository sends with each crawled entity.
 */
package com.torrotro.agatha.crawlers.shared.transform;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

public interface KeyValueCoordinatesGenerator {
    String artifactId() throws CrawlerWorkException;

    String version() throws CrawlerWorkException;
}
