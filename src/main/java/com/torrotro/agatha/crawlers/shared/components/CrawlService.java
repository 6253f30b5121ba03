/*
 * One crawl job's work, run by execute(); a failure comes out as CrawlerWorkException.
 */
package com.torrotro.agatha.crawlers.shared.components;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

public interface CrawlService {

    void execute() throws CrawlerWorkException;
}
