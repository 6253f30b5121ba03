/*
 * Marker interface; BaseCrawlService queues next-page tasks only for services that implement it.
 */
package com.torrotro.agatha.crawlers.shared.services;

public interface Paginated {
}
