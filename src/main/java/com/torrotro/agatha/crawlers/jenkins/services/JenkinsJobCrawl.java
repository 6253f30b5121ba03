/*
 * Starts a Jenkins crawl without making any HTTP request. It turns the incoming job message into a
 * JenkinsFolderJobMessage and queues it, so the real work begins in JenkinsFolderJobCrawl. The
 * task returns an empty response, because there is no fetched content to pass on.
 */
package com.torrotro.agatha.crawlers.jenkins.services;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsFolderJobMessage;
import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;
import com.torrotro.agatha.crawlers.shared.components.CrawledDataWrappedResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenkinsJobCrawl extends JenkinsBaseCrawl<JenkinsJobMessage, Void> {

    private final static Logger logger = LoggerFactory.getLogger(JenkinsJobCrawl.class);

    public JenkinsJobCrawl(JenkinsCrawler crawler, JenkinsJobMessage message) {
        // This service takes no data message, so null is passed to the base constructor.
        super(crawler, message, null);
    }

    @Override
    protected CrawledDataWrappedResponse<Void> processMessage() throws CrawlerWorkException {
        try {
            logger.debug("Process JenkinsJobMessage for endpoint {}", message.getBaseUrl());

            // crawler.generateNewMessage builds the folder message from the current one by
            // reflection. The message is tagged with the folder message's simple class name so it
            // is routed to the folder crawl.
            crawler.sendCrawlerTaskMessage(
                    createDataMessage(
                            message,
                            JenkinsFolderJobMessage.class.getSimpleName(),
                            crawler.generateNewMessage(JenkinsFolderJobMessage.class, message)
                    ));
        } catch (IllegalAccessException | InstantiationException e) {
            // Reflection failures while creating the folder message become CrawlerWorkException.
            throw new CrawlerWorkException(e);
        }

        return CrawledDataWrappedResponse.emptyResponse();
    }
}
