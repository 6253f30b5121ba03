/*
 * Chooses the crawl service for a job: launch messages go to the subclass's
 * handleLaunchCrawlMessage, and all other messages go to the injected crawl factory. The
 * IllegalAccessException and InstantiationException that launch handling may throw are rewrapped
 * as CrawlerWorkException, so callers deal with only that one checked type.
 */
package com.torrotro.agatha.crawlers.shared.components;

import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;
import com.torrotro.impact.api.BaseCrawlerMessage;

public abstract class BaseCrawlResolver<C extends AbstractCrawler, T extends BaseCrawlerMessage<T>> implements CrawlResolver<C> {

    protected final CrawlFactory<C> crawlFactory;

    public BaseCrawlResolver(CrawlFactory<C> crawlFactory) {
        this.crawlFactory = crawlFactory;
    }

    @Override
    public CrawlService resolve(C crawler, CrawlerJobWrapper crawlerJob) throws CrawlerWorkException {
        try {
            // The job must carry a message; a null message throws NullPointerException, which is
            // not wrapped.
            if (crawlerJob.getMessage().isLaunch()) {
                return handleLaunchCrawlMessage(crawler, crawlerJob);
            } else {
                return handleAllCrawlMessage(crawler, crawlerJob);
            }
        } catch (IllegalAccessException | InstantiationException e) {
            throw new CrawlerWorkException(e);
        }
    }

    abstract protected CrawlService handleLaunchCrawlMessage(C crawler, CrawlerJobWrapper crawlerJob) throws IllegalAccessException, InstantiationException;

    /**
     * Hands the factory only the message, not the whole job, so the tenant id and credentials are
     * not passed on.
     */
    protected CrawlService handleAllCrawlMessage(C crawler, CrawlerJobWrapper crawlerJob) throws CrawlerWorkException {
        return crawlFactory.getInstance(crawler, crawlerJob.getMessage());
    }
}
