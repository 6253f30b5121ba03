/*
 * Turns an incoming crawler message into the crawl service that handles it. getInstance lowercases
 * the message's data key and picks one of three builders. Each builder deserializes the message
 * payload with the crawler's own mapper into the matching Jenkins message class. It then wraps
 * that message, together with the crawler and the original message, in a crawl service.
 */
package com.torrotro.agatha.crawlers.jenkins.components;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsBuildFlowJobMessage;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsBuildJobMessage;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsFolderJobMessage;
import com.torrotro.agatha.crawlers.jenkins.services.JenkinsBuildFlowJobCrawl;
import com.torrotro.agatha.crawlers.jenkins.services.JenkinsBuildJobCrawl;
import com.torrotro.agatha.crawlers.jenkins.services.JenkinsFolderJobCrawl;
import com.torrotro.agatha.crawlers.shared.components.BaseCrawlFactory;
import com.torrotro.agatha.crawlers.shared.components.CrawlService;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.io.IOException;

public class JenkinsCrawlFactory extends BaseCrawlFactory<JenkinsCrawler> {


    /**
     * The payload class and the service class must match; the other two builders follow the same
     * pattern.
     */
    private CrawlService buildJobCrawl(JenkinsCrawler crawler, BaseCrawlerMessage crawlerDataMessage) throws IOException {
        return new JenkinsBuildJobCrawl(crawler, deserialize(crawler.getMapper(), crawlerDataMessage, JenkinsBuildJobMessage.class), crawlerDataMessage);
    }

    private CrawlService buildFlowJobCrawl(JenkinsCrawler crawler, BaseCrawlerMessage crawlerDataMessage) throws IOException {
        return new JenkinsBuildFlowJobCrawl(crawler, deserialize(crawler.getMapper(), crawlerDataMessage, JenkinsBuildFlowJobMessage.class), crawlerDataMessage);
    }

    private CrawlService folderJobCrawl(JenkinsCrawler crawler, BaseCrawlerMessage crawlerDataMessage) throws IOException {
        return new JenkinsFolderJobCrawl(crawler, deserialize(crawler.getMapper(), crawlerDataMessage, JenkinsFolderJobMessage.class), crawlerDataMessage);
    }


    /**
     * Matching ignores case, so a key of JenkinsBuildJobMessage becomes jenkinsbuildjobmessage and
     * selects buildJobCrawl. A deserialization IOException is wrapped in CrawlerWorkException. Any
     * key outside the three cases leaves the switch without returning and reaches the final throw.
     * A null data key raises NullPointerException from toLowerCase instead.
     */
    @Override
    public CrawlService getInstance(JenkinsCrawler crawler, BaseCrawlerMessage message) throws CrawlerWorkException {
        try {
            switch (message.getDataKey().toLowerCase()) {
                case "jenkinsfolderjobmessage":
                    return folderJobCrawl(crawler, message);
                case "jenkinsbuildflowjobmessage":
                    return buildFlowJobCrawl(crawler, message);
                case "jenkinsbuildjobmessage":
                    return buildJobCrawl(crawler, message);
            }
        } catch (IOException e) {
            throw new CrawlerWorkException(e);
        }
        throw new CrawlerWorkException("No Crawler implementation found.");
    }

}
