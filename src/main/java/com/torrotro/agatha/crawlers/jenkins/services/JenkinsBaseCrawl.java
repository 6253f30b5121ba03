/*
 * Holds the step shared by the Jenkins crawl services: turning a crawled entity into the next job
 * message and queueing it on the crawler. Subclasses fetch a page, then call sendNextMessage once
 * per child entity.
 */
package com.torrotro.agatha.crawlers.jenkins.services;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBaseEntity;
import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;
import com.torrotro.agatha.crawlers.shared.services.BaseCrawlService;
import com.torrotro.impact.api.BaseCrawlerMessage;

/**
 * T is the incoming job message each crawl handles; R is the response type that processMessage
 * returns.
 */
public abstract class JenkinsBaseCrawl<T extends JenkinsJobMessage, R> extends BaseCrawlService<JenkinsCrawler, T, R> {

    public JenkinsBaseCrawl(JenkinsCrawler crawler, T message, BaseCrawlerMessage dataMessage) {
        super(crawler, message, dataMessage);
    }

    /**
     * The entity picks the concrete follow-up message type from the current message. The class's
     * simple name is used as the data message type, so receivers can dispatch on it. Reflection
     * failures from building the message are rethrown as CrawlerWorkException.
     */
    protected void sendNextMessage(JenkinsBaseEntity entity) throws CrawlerWorkException {
        try {
            JenkinsJobMessage m = entity.generateJobMessage(message);

            crawler.sendCrawlerTaskMessage(createDataMessage(
                    message,
                    m.getClass().getSimpleName(),
                    m
            ));
        } catch (IllegalAccessException | InstantiationException e) {
            throw new CrawlerWorkException(e);
        }
    }
}
