/*
 * Crawls one Jenkins build and stores it. processMessage fetches the build's raw JSON, and
 * handleResponse parses it with the crawler's mapper. Builds still in progress are skipped. A
 * finished build first gets a stream of its console output, then is converted into a BuildUM and
 * saved through a BuildRepository built from the same crawler and data message.
 */
package com.torrotro.agatha.crawlers.jenkins.services;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsBuildJobMessage;
import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBuild;
import com.torrotro.agatha.crawlers.jenkins.models.ParsedJenkinsBuild;
import com.torrotro.agatha.crawlers.jenkins.transform.converters.BuildConverter;
import com.torrotro.agatha.crawlers.jenkinscommons.JenkinsURLHelper;
import com.torrotro.agatha.crawlers.jenkinscommons.repository.BuildRepository;
import com.torrotro.agatha.crawlers.jenkinscommons.transform.models.BuildUM;
import com.torrotro.agatha.crawlers.shared.components.CrawledDataWrappedResponse;
import com.torrotro.agatha.crawlers.shared.repository.KeyValueRepository;
import com.torrotro.agatha.crawlers.shared.transform.UMConverter;
import com.torrotro.agatha.crawlers.shared.transform.UMWrappedEntity;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.io.IOException;
import java.io.Reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenkinsBuildJobCrawl extends JenkinsBaseCrawl<JenkinsBuildJobMessage, Void> {

    private final static Logger logger = LoggerFactory.getLogger(JenkinsBuildJobCrawl.class);

    /**
     * The converter is given fixed source and type labels, which are passed to BuildConverter as
     * they stand.
     */
    private final UMConverter<BuildUM, ParsedJenkinsBuild> converter = new BuildConverter(
            "JenkinsPlugin", "v1", "BUILD", "v1"
    );
    private final KeyValueRepository<BuildUM> repository;

    public JenkinsBuildJobCrawl(JenkinsCrawler crawler, JenkinsBuildJobMessage message, BaseCrawlerMessage dataMessage) {
        super(crawler, message, dataMessage);
        // The repository is created per crawl, because it needs the data message for this task.
        repository = new BuildRepository(crawler, dataMessage);
    }

    @Override
    protected CrawledDataWrappedResponse<Void> processMessage() throws CrawlerWorkException {
        logger.debug("Process JenkinsBuildJobMessage for endpoint {}", message.getUrl());

        // fetchContent keeps the raw body instead of mapping it to a DTO, because
        // ParsedJenkinsBuild parses it itself together with the base URL.
        CrawledDataWrappedResponse<Void> response = responseFetcher.fetchContent(
                JenkinsURLHelper.apiUrl(message.getUrl(), JenkinsURLHelper.API_DATA_SUFFIX));

        try {
            handleResponse(response);
        } catch (IOException e) {
            throw new CrawlerWorkException(e);
        }

        return response;
    }

    private void handleResponse(CrawledDataWrappedResponse response) throws IOException, CrawlerWorkException {
        ParsedJenkinsBuild parsedJenkinsBuild = new ParsedJenkinsBuild(crawler.getMapper(), response.getContent(), message.getBaseUrl());
        JenkinsBuild build = parsedJenkinsBuild.getParsedData();

        // A build that is still running is neither enriched nor saved, so a later crawl can pick
        // it up once it has finished.
        if (build.isBuilding()) {
            logger.debug("Ignoring the build [{}] since it is still building", build.getName());
        } else {
            // Enrichment must come before saving, so the converter sees the console output already
            // attached.
            enrichBuild(parsedJenkinsBuild);
            saveBuild(parsedJenkinsBuild);
        }
    }

    private void enrichBuild(ParsedJenkinsBuild parsedJenkinsBuild) throws CrawlerWorkException {
        JenkinsBuild build = parsedJenkinsBuild.getParsedData();

        parsedJenkinsBuild.setConsoleOutput(getConsoleOutput(build));
    }

    private void saveBuild(ParsedJenkinsBuild parsedJenkinsBuild) throws CrawlerWorkException {
        UMWrappedEntity<BuildUM> umWrappedEntity = converter.convert(parsedJenkinsBuild);

        repository.save(umWrappedEntity);
    }

    /**
     * The console output is returned as a Reader over the response stream rather than loaded into
     * a string. It is read from the message URL with the console-output suffix.
     */
    private Reader getConsoleOutput(JenkinsBuild build) throws CrawlerWorkException {
        logger.debug("Extracting console output for workflow build [{}]", build.getId());

        return responseFetcher.responseAsStream(JenkinsURLHelper.apiUrl(message.getUrl(), JenkinsURLHelper.API_CONSOLE_OUTPUT_SUFFIX));
    }
}
