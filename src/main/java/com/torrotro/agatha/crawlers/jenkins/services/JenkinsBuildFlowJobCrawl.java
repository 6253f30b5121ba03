/*
 * Crawls a build-flow endpoint and fans out one task message per build found. processMessage
 * fetches and deserializes the flow, and handleResponse filters the builds before sending a
 * message for each. In incremental mode, filterOnlyUnknownBuilds asks the crawler which builds are
 * already stored for this data source and drops them. Builds are only re-queued here, never saved;
 * each follow-up message comes from JenkinsBaseCrawl.sendNextMessage.
 */
package com.torrotro.agatha.crawlers.jenkins.services;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsBuildFlowJobMessage;
import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBaseEntity;
import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBuild;
import com.torrotro.agatha.crawlers.jenkins.models.dtos.BuildFlowResponse;
import com.torrotro.agatha.crawlers.jenkins.transform.converters.BuildConverter;
import com.torrotro.agatha.crawlers.jenkinscommons.JenkinsURLHelper;
import com.torrotro.agatha.crawlers.shared.components.CrawledDataWrappedResponse;
import com.torrotro.agatha.shared.grpc.services.DataSourceType;
import com.torrotro.agatha.shared.grpc.services.ingest.KnownArtefactRequestDescription;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenkinsBuildFlowJobCrawl extends JenkinsBaseCrawl<JenkinsBuildFlowJobMessage, BuildFlowResponse> {

    private final static Logger logger = LoggerFactory.getLogger(JenkinsBuildFlowJobCrawl.class);

    public JenkinsBuildFlowJobCrawl(JenkinsCrawler crawler, JenkinsBuildFlowJobMessage message, BaseCrawlerMessage dataMessage) {
        super(crawler, message, dataMessage);
    }

    @Override
    protected CrawledDataWrappedResponse<BuildFlowResponse> processMessage() throws CrawlerWorkException {
        logger.debug("Process JenkinsBuildFlowJobMessage for endpoint {}", message.getUrl());

        // The URL is the message URL with the build-flow API suffix appended by JenkinsURLHelper.
        CrawledDataWrappedResponse<BuildFlowResponse> response = responseFetcher.fetchEntity(BuildFlowResponse.class,
                JenkinsURLHelper.apiUrl(message.getUrl(), JenkinsURLHelper.API_BUILD_FLOW_SUFFIX));

        handleResponse(response);

        return response;
    }

    /**
     * Both log lines read the unfiltered flow, so the two counts show how many builds the
     * incremental filter removed. An empty build list sends nothing.
     */
    private void handleResponse(CrawledDataWrappedResponse<BuildFlowResponse> response) throws CrawlerWorkException {
        logger.debug("Got {} builds, under {}", response.getEntity().getBuilds().size(), response.getEntity().getName());
        List<JenkinsBuild> builds = filteredBuilds(response.getEntity().getBuilds());
        logger.debug("Filtered builds {} , under {}", builds.size(), response.getEntity().getName());
        for (JenkinsBuild build : builds) {
            sendNextMessage(build);
        }
    }

    /**
     * In full mode the list passes through unchanged. In that case the builds are not given the
     * base URL or validated here.
     */
    private List<JenkinsBuild> filteredBuilds(List<JenkinsBuild> builds) throws CrawlerWorkException {
        if (message.getMetadata().isIncremental()){
            builds = filterOnlyUnknownBuilds(builds);
        }
        return builds;
    }

    /**
     * Each build must carry the base URL and pass validateUrl before its ID is used for dedupe, so
     * this loop runs first.
     */
    private List<JenkinsBuild> filterOnlyUnknownBuilds(List<JenkinsBuild> builds) throws CrawlerWorkException {
        for (JenkinsBuild build : builds) {
            build.setBaseUrl(message.getBaseUrl());
            build.validateUrl();
        }
        logger.debug("[Incremental Mode] Asking dedupe data for the following build IDs for filtering: {}",
                builds.stream().map(JenkinsBaseEntity::getId).collect(Collectors.toList()));
        // Each build is looked up by an artefact ID that BuildConverter derives from its ID and
        // timestamp, always with version "0", under this data source and type BUILD. Only entries
        // whose map value is true count as known, so an ID the service reports as false is still
        // crawled.
        Set<String> knownBuilds = crawler.getKnownArtefacts(builds.stream()
                                .map(b -> KnownArtefactRequestDescription.newBuilder().setArtefactId(BuildConverter.artifactId(b.getId(), b.getTimestamp())).setVersion("0").build())
                                .collect(Collectors.toList()), message.getDataSourceDetails().getDataSourceId(), DataSourceType.BUILD).entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey)
                        .collect(Collectors.toSet());
        logger.info("[Incremental Mode] Found {} known artifacts out of {} builds", knownBuilds.size(), builds.size());
        // The same ID-plus-timestamp key is rebuilt here to match against the known set. For
        // example, with 5 builds of which 2 are known, 3 builds are returned.
        return builds.stream().filter(b -> !knownBuilds.contains(BuildConverter.artifactId(b.getId(), b.getTimestamp()))).collect(Collectors.toList());
    }
}
