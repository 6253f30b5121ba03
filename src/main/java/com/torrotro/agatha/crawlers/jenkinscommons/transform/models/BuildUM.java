/*
 * A plain bean of a build's fields, with a nested Other that holds the source's raw data and the
 * related builds by key. Each field is set through its setter and read back unchanged.
 */
package com.torrotro.agatha.crawlers.jenkinscommons.transform.models;

import com.torrotro.agatha.crawlers.shared.models.BaseUM;

import java.util.Map;

/**
 * A build as the ingestion API stores it.
 */
public class BuildUM extends BaseUM {

    private String id;
    private String title;
    private String buildType;
    /**
     * These are primitives that start at 0, so a build whose start or finish was never set cannot
     * be told apart from one set to 0.
     */
    private long startMs;
    private long finishMs;
    private String status;
    /**
     * Null until it is set, like the other object fields here, so a reader must check it before
     * use.
     */
    private Map<String, String> urlParts;
    private Other other;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public long getFinishMs() {
        return finishMs;
    }

    public void setFinishMs(long finishMs) {
        this.finishMs = finishMs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, String> getUrlParts() {
        return urlParts;
    }

    public void setUrlParts(Map<String, String> urlParts) {
        this.urlParts = urlParts;
    }

    public Other getOther() {
        return other;
    }

    public void setOther(Other other) {
        this.other = other;
    }

    /**
     * The source's own data, and the builds this one relates to.
     */
    public static class Other {

        /**
         * The values are untyped Objects, so nested maps and lists from the source fit in
         * unchanged.
         */
        private Map<String, Object> raw;
        private Map<String, String> relations;

        public Map<String, Object> getRaw() {
            return raw;
        }

        public void setRaw(Map<String, Object> raw) {
            this.raw = raw;
        }

        public Map<String, String> getRelations() {
            return relations;
        }

        public void setRelations(Map<String, String> relations) {
            this.relations = relations;
        }
    }
}
