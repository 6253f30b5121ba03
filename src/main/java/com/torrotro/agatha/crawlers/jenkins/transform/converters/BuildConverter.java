/*
 * Turns one parsed Jenkins build into a BuildUM record and wraps it with this converter's plugin
 * and type metadata for the BUILD data source. convert fills the top-level fields first, because
 * the wrapper copies the id they set. Next come the Other block, which holds the raw data and
 * upstream relations, and then the job path, before the record is wrapped. The raw console output
 * is stored unchanged so BuildRepository can stream it when saving.
 */
package com.torrotro.agatha.crawlers.jenkins.transform.converters;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBuild;
import com.torrotro.agatha.crawlers.jenkins.models.ParsedJenkinsBuild;
import com.torrotro.agatha.crawlers.jenkinscommons.JenkinsURLHelper;
import com.torrotro.agatha.crawlers.jenkinscommons.transform.models.BuildUM;
import com.torrotro.agatha.crawlers.shared.transform.UMConverter;
import com.torrotro.agatha.crawlers.shared.transform.UMWrappedEntity;
import com.torrotro.agatha.shared.grpc.services.DataSourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

public class BuildConverter implements UMConverter<BuildUM, ParsedJenkinsBuild> {

    /**
     * Plugin and type identifiers copied into every wrapped entity; set once in the constructor
     * and never changed.
     */
    private final String pluginId;
    private final String pluginVersion;
    private final String type;
    private final String typeVersion;

    public BuildConverter(String pluginId, String pluginVersion, String type, String typeVersion) {
        this.pluginId = pluginId;
        this.pluginVersion = pluginVersion;
        this.type = type;
        this.typeVersion = typeVersion;
    }

    @Override
    public UMWrappedEntity<BuildUM> convert(ParsedJenkinsBuild entity) throws CrawlerWorkException {
        BuildUM build = new BuildUM();
        populateTopLevelFields(build, entity);
        // populateOther creates the Other block that populateRaw and populateRelations write into,
        // so it must come before any other use of build.getOther().
        populateOther(build, entity);
        populateURLParts(build, entity);

        return wrappedEntity(entity, build);
    }

    private void populateURLParts(BuildUM build, ParsedJenkinsBuild entity) throws CrawlerWorkException {
        JenkinsBuild jenkinsBuild = entity.getParsedData();
        Map<String, String> urlParts = new HashMap<>();
        urlParts.put("path", extractJobPath(jenkinsBuild.getUrl(), jenkinsBuild.getBaseUrl()));
        build.setUrlParts(urlParts);
    }

    /**
     * jobUrl rebuilds the URL from baseUrl's scheme, host and port plus the build URL's decoded
     * path, so the literal baseUrl prefix can then be cut off; when it does not match, the full
     * URL is returned unchanged.
     */
    private String extractJobPath(String url, String baseUrl) throws CrawlerWorkException {
        // Only the leading baseUrl is removed, taken literally.
        return JenkinsURLHelper.jobUrl(url, baseUrl).replaceFirst("^" + Pattern.quote(baseUrl), "");
    }

    private UMWrappedEntity<BuildUM> wrappedEntity(ParsedJenkinsBuild entity, BuildUM um) {
        // The version is always 0, and the id is the one artifactId produced in
        // populateTopLevelFields.
        return new UMWrappedEntity<>(pluginId, pluginVersion, type, typeVersion, um, DataSourceType.BUILD)
                .setId(um.getId())
                .setVersion("0")
                .wrap();
    }

    /**
     * Joins the build id and timestamp with a hyphen, e.g. id 42 and timestamp 1000 give 42-1000.
     */
    public static String artifactId(String id, long timestamp) {
        return String.format("%s-%s", id, timestamp);
    }

    private void populateOther(BuildUM build, ParsedJenkinsBuild entity) {
        BuildUM.Other other = new BuildUM.Other();
        build.setOther(other);
        populateRaw(build, entity);
        populateRelations(build, entity);
    }

    /**
     * Relies on populateOther having set the Other block; the consoleOutput value must be the
     * Reader that BuildRepository.save casts and streams.
     */
    private void populateRaw(BuildUM build, ParsedJenkinsBuild entity) {
        BuildUM.Other other = build.getOther();
        Map<String, Object> raw = new HashMap<>();
        raw.put("consoleOutput", entity.getConsoleOutput());
        raw.put("buildData", entity.getRawData());
        other.setRaw(raw);
    }

    private void populateRelations(BuildUM build, ParsedJenkinsBuild entity) {
        // Walks the raw actions list and keeps only Map entries that have a causes list, then
        // flattens all causes and takes one naming an upstream build or project; when nothing
        // matches, relations is set to null.
        Map<String, String> relation =
                (Map) Optional.ofNullable(entity.getRawData())
                        .map(m -> m.get("actions"))
                        .filter(m -> m instanceof List)
                        .map(c -> (Map) ((List<Object>) c).stream()
                                .filter(l -> l instanceof Map)
                                .map(o -> (Map) o)
                                .map(m -> m.get("causes"))
                                .filter(Objects::nonNull)
                                .filter(o -> o instanceof List)
                                .flatMap(o -> ((List<Object>) o).stream())
                                .map(o -> (Map) o)
                                .filter(m -> m.get("upstreamBuild") != null || m.get("upstreamProject") != null)
                                .findAny()
                                .map(this::upstreamRelations)
                                .orElse(null)
                        ).orElse(null);

        build.getOther().setRelations(relation);
    }

    private Map<String, String> upstreamRelations(Map<Object, Object> map) {
        Map<String, String> relation = new HashMap<>();
        // Missing keys become empty text, so buildId always holds the slash and is always added,
        // e.g. upstreamProject deploy with upstreamBuild 7 gives jobId deploy and buildId
        // deploy/7, and upstreamBuild 7 alone gives only buildId /7.
        String jobId = map.get("upstreamProject") != null ? map.get("upstreamProject").toString() : "";
        String buildId = String.format("%s/%s", jobId, map.get("upstreamBuild") != null ? map.get("upstreamBuild").toString() : "");
        if (!jobId.isEmpty())
            relation.put("jobId", jobId);
        if (!buildId.isEmpty()) {
            relation.put("buildId", buildId);
        }
        return relation.isEmpty() ? null : relation;
    }

    private void populateTopLevelFields(BuildUM build, ParsedJenkinsBuild entity) {
        JenkinsBuild jenkinsBuild = entity.getParsedData();
        build.setId(artifactId(jenkinsBuild.getId(), jenkinsBuild.getTimestamp()));
        build.setTitle(jenkinsBuild.getName());
        build.setBuildType(jenkinsBuild.getType());

        build.setStartMs(jenkinsBuild.getTimestamp());
        // Finish is start plus the raw duration read through its text form, e.g. timestamp 1000
        // and duration 250 give 1250; a missing duration becomes the text null, which parseLong
        // rejects with NumberFormatException.
        build.setFinishMs(jenkinsBuild.getTimestamp() + Long.parseLong(entity.getRawData().get("duration") + ""));
        build.setStatus(getBuildStatus((String) entity.getRawData().get("result")));
    }

    private String getBuildStatus(String buildStatus) {  // Maps Jenkins build results to build statuses
        if (buildStatus == null) {
            return "UNKNOWN";
        }
        // Matching is case-sensitive: UNSTABLE counts as success, ABORTED as failure, NOT_BUILT as
        // planned, and any other text, lowercase included, yields UNKNOWN.
        switch (buildStatus) {
            case "SUCCESS":
                return "SUCCEEDED";
            case "UNSTABLE":
                return "SUCCEEDED";
            case "FAILURE":
                return "FAILED";
            case "NOT_BUILT":
                return "PLANNED";
            case "ABORTED":
                return "FAILED";
            default:
                return "UNKNOWN";
        }
    }

}
