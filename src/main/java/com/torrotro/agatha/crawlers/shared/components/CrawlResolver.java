/*
 * Chooses the CrawlService for a crawler from a whole job wrapper, so an implementation can use
 * the tenant and credentials as well as the message.
 */
package com.torrotro.agatha.crawlers.shared.components;

import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;

public interface CrawlResolver<C extends AbstractCrawler> {
    CrawlService resolve(C crawler, CrawlerJobWrapper crawlerJob) throws CrawlerWorkException;
}
