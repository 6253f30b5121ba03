/*
 * Runnable Jenkins crawler: main installs a handler that logs uncaught exceptions and gives
 * CrawlerExecutor a constructor reference for creating crawler instances. Each crawl item is
 * passed, together with this crawler, to a resolver backed by JenkinsCrawlFactory.
 * generateNewMessage lets a derived message keep the Jenkins addressing of the message it came
 * from.
 */
package com.torrotro.agatha.crawlers.jenkins;

import com.torrotro.agatha.crawlers.CrawlerExecutor;
import com.torrotro.agatha.crawlers.jenkins.components.JenkinsCrawlResolverImpl;
import com.torrotro.agatha.crawlers.jenkinscommons.BaseJenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;
import com.torrotro.agatha.crawlers.messages.CrawlerJobResult;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;
import com.torrotro.agatha.crawlers.shared.components.CrawlResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenkinsCrawler extends BaseJenkinsCrawler {

    private static final Logger logger = LoggerFactory.getLogger(JenkinsCrawler.class);

    /**
     * Each crawler instance gets its own resolver, and the resolver's constructor wires in a
     * JenkinsCrawlFactory.
     */
    private final CrawlResolver<JenkinsCrawler> crawlResolver = new JenkinsCrawlResolverImpl<>();

    public JenkinsCrawler() {
        super("JenkinsPlugin");
    }

    @Override
    protected CrawlerJobResult crawlItem(CrawlerJobWrapper crawlerJob) {
        return crawlItem(crawlResolver, this, crawlerJob);
    }

    /**
     * The superclass creates the instance; these three fields are then copied so the new message
     * still names the same server, job URL and job name.
     */
    @Override
    public <V extends JenkinsJobMessage> V generateNewMessage(Class<V> cls, JenkinsJobMessage oldMsg) throws IllegalAccessException, InstantiationException {
        V newMsg = super.generateNewMessage(cls, oldMsg);
        newMsg.setBaseUrl(oldMsg.getBaseUrl());
        newMsg.setUrl(oldMsg.getUrl());
        newMsg.setName(oldMsg.getName());
        return newMsg;
    }

    public static void main(String[] args) {
        // Uncaught exceptions on any thread are sent to this class's logger with their stack
        // trace.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> logger.error(e.getMessage(), e));
        new CrawlerExecutor<>(JenkinsCrawler::new).execute();
    }
}
