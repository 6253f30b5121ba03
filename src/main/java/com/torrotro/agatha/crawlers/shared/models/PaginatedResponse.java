/*
 * Response type that says whether another page follows; BaseCrawlService checks it before queueing
 * more work.
 */
package com.torrotro.agatha.crawlers.shared.models;

public abstract class PaginatedResponse {
    public abstract boolean hasNext();
}
