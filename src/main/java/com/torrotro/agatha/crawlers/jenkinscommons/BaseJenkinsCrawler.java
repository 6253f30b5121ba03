/*
 * Shared base for Jenkins crawlers. It fixes username/password authentication, configures JSON
 * parsing and runs one crawl job through a resolved CrawlService. It also checks the server with a
 * probe request and derives follow-up job messages. crawlItem and probe turn their expected
 * failures into result objects instead of throwing. generateNewMessage carries the Jenkins
 * location fields from one message to the next.
 */
package com.torrotro.agatha.crawlers.jenkinscommons;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.crawlers.AbstractHttpCrawler;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;
import com.torrotro.agatha.crawlers.messages.CrawlerJobResult;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;
import com.torrotro.agatha.crawlers.shared.components.CrawlResolver;
import com.torrotro.agatha.crawlers.shared.components.CrawlService;
import com.torrotro.agatha.crawlers.shared.utils.ProbeUtils;
import com.torrotro.agatha.shared.grpc.services.ingest.ProbeResultMetadata;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseJenkinsCrawler extends AbstractHttpCrawler {

    private static final Logger logger = LoggerFactory.getLogger(BaseJenkinsCrawler.class);

    public BaseJenkinsCrawler(String pluginId) {
        super(pluginId, AuthenticationTypes.AUTH_USERNAME_PASSWORD);
    }

    @Override
    protected ObjectMapper createMapper() {
        ObjectMapper mapper = super.createMapper();
        // Empty JSON strings deserialize to null instead of failing where an object is expected.
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
        return mapper;
    }

    protected <C extends BaseJenkinsCrawler> CrawlerJobResult crawlItem(CrawlResolver<C> crawlResolver,
                                                                        C crawler,
                                                                        CrawlerJobWrapper crawlerJob) {
        // Only CrawlerWorkException becomes a failed result carrying its message; any other
        // exception from resolve or execute reaches the caller.
        try {
            CrawlService crawl = crawlResolver.resolve(crawler, crawlerJob);
            crawl.execute();
            return CrawlerJobResult.success();
        } catch (CrawlerWorkException e) {
            return CrawlerJobResult.fail(e.getMessage());
        }
    }

    @Override
    protected ProbeResultMetadata.Builder probe(CrawlerJobWrapper crawlerJob) {
        ProbeResultMetadata.Builder resultBuilder = ProbeResultMetadata.newBuilder()
                .setEndpoint(endpoint.toString())
                .setUsername(username);

        Request request;

        try {
            request = new Request.Builder().url(new URL(getEndpoint(), "api/json?tree=nodeName")).build();
        } catch (MalformedURLException e) {
            logger.warn("Cannot construct Jenkins probe URL!");

            return resultBuilder.setIsSuccess(false).setReason(e.getMessage());
        }


        ProbeUtils.BasicProbeResult basicProbeResult = ProbeUtils.basicProbe(request, getClient());
        // The probe's result text is kept as the reason whether or not the probe succeeded.
        resultBuilder.setReason(basicProbeResult.getResult());

        if (basicProbeResult.isSuccess()) {
            logger.warn("Jenkins probe was successful for user: {}", username);

            resultBuilder.setIsSuccess(true);
        } else {
            logger.warn("Jenkins probe was not successful for user: {}", username);

            resultBuilder.setIsSuccess(false);
        }

        return resultBuilder;
    }

    public <V extends JenkinsJobMessage> V generateNewMessage(Class<V> cls, JenkinsJobMessage oldMsg) throws IllegalAccessException, InstantiationException {
        // After super.generateNewMessage builds the new message, name, url and baseUrl are copied
        // across so it points at the same Jenkins job.
        V newMsg = super.generateNewMessage(cls, oldMsg);

        newMsg.setBaseUrl(oldMsg.getBaseUrl());
        newMsg.setUrl(oldMsg.getUrl());
        newMsg.setName(oldMsg.getName());

        return newMsg;
    }
}
