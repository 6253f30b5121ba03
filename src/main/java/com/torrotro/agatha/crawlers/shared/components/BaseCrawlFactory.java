/*
 * Base for crawl factories that adds a helper to turn a crawler message into another type with the
 * mapper's convertValue; a mapping failure there comes out as IllegalArgumentException, not the
 * declared IOException.
 */
package com.torrotro.agatha.crawlers.shared.components;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.io.IOException;

public abstract class BaseCrawlFactory<C extends AbstractCrawler> implements CrawlFactory<C> {

    public <T> T deserialize(final ObjectMapper mapper, BaseCrawlerMessage crawlerDataMessage, Class<T> _class) throws IOException {
        return mapper.convertValue(crawlerDataMessage, _class);
    }
}
