/*
 * Builds a CrawlService for a crawler and a message; BaseCrawlResolver uses it for every message
 * that is not a launch message.
 */
package com.torrotro.agatha.crawlers.shared.components;

import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.impact.api.BaseCrawlerMessage;

public interface CrawlFactory<C extends AbstractCrawler> {
    CrawlService getInstance(C crawler, BaseCrawlerMessage message) throws CrawlerWorkException;
}
