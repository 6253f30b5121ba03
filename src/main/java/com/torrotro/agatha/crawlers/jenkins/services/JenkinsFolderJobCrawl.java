/*
 * Lists the jobs inside a Jenkins folder and queues a follow-up crawl for each one. processMessage
 * fetches and deserializes the folder, then handleResponse hands every child to
 * JenkinsBaseCrawl.sendNextMessage. Each child chooses its own follow-up message type, which can
 * be another folder, so nested folders are walked by repeated tasks rather than by recursion
 * inside one call.
 */
package com.torrotro.agatha.crawlers.jenkins.services;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsFolderJobMessage;
import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBaseEntity;
import com.torrotro.agatha.crawlers.jenkins.models.dtos.FolderResponse;
import com.torrotro.agatha.crawlers.jenkinscommons.JenkinsURLHelper;
import com.torrotro.agatha.crawlers.shared.components.CrawledDataWrappedResponse;
import com.torrotro.impact.api.BaseCrawlerMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenkinsFolderJobCrawl extends JenkinsBaseCrawl<JenkinsFolderJobMessage, FolderResponse> {

    private final static Logger logger = LoggerFactory.getLogger(JenkinsFolderJobCrawl.class);

    public JenkinsFolderJobCrawl(JenkinsCrawler crawler, JenkinsFolderJobMessage message, BaseCrawlerMessage dataMessage) {
        super(crawler, message, dataMessage);
    }

    @Override
    protected CrawledDataWrappedResponse<FolderResponse> processMessage() throws CrawlerWorkException {
        logger.debug("Process JenkinsFolderJobMessage for endpoint {}", message.getUrl());

        // The URL is the message URL with the folder API suffix appended.
        CrawledDataWrappedResponse<FolderResponse> response = responseFetcher.fetchEntity(FolderResponse.class,
                JenkinsURLHelper.apiUrl(message.getUrl(), JenkinsURLHelper.API_FOLDER_SUFFIX));

        handleResponse(response);

        return response;
    }

    /**
     * Children are queued in the order the folder response lists them. A folder with no jobs
     * produces no messages.
     */
    private void handleResponse(CrawledDataWrappedResponse<FolderResponse> response) throws CrawlerWorkException {
        for (JenkinsBaseEntity job : response.getEntity().getJobs()) {
            sendNextMessage(job);
        }
    }
}
