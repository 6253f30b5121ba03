/*
 * Resolves Jenkins crawl work: it registers a JenkinsCrawlFactory with its base class. For
 * launch-crawl messages it builds a root job message aimed at the crawler's endpoint and wraps it
 * in a JenkinsJobCrawl.
 */
package com.torrotro.agatha.crawlers.jenkins.components;

import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.services.JenkinsJobCrawl;
import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;
import com.torrotro.agatha.crawlers.shared.components.BaseCrawlResolver;
import com.torrotro.agatha.crawlers.shared.components.CrawlService;
import com.torrotro.impact.api.BaseCrawlerMessage;

public class JenkinsCrawlResolverImpl<T extends BaseCrawlerMessage<T>> extends BaseCrawlResolver<JenkinsCrawler, T> {

    public JenkinsCrawlResolverImpl() {
        super(new JenkinsCrawlFactory());
    }

    @Override
    protected CrawlService handleLaunchCrawlMessage(JenkinsCrawler crawler, CrawlerJobWrapper crawlerJob) throws IllegalAccessException, InstantiationException {
        JenkinsJobMessage message = buildJobMessage(crawler, crawlerJob.getMessage());
        return new JenkinsJobCrawl(crawler, message);
    }

    private JenkinsJobMessage buildJobMessage(JenkinsCrawler crawler, BaseCrawlerMessage crawlerMessage) throws InstantiationException, IllegalAccessException {
        JenkinsJobMessage message = crawler.generateNewMessage(JenkinsJobMessage.class, crawlerMessage);
        message.setBaseUrl(crawler.getEndpoint().toString());
        message.setUrl(message.getBaseUrl());
        return message;
    }


}
