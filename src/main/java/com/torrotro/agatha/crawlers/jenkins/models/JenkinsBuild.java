/*
 * Fields of one Jenkins run as Jackson binds them through the bean setters; a missing timestamp or
 * building field leaves 0 or false.
 */
package com.torrotro.agatha.crawlers.jenkins.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsBuildJobMessage;

/**
 * One run of a Jenkins job; its type is the Jenkins class of the run.
 */
public class JenkinsBuild extends JenkinsBaseEntity<JenkinsBuildJobMessage> {

    /**
     * Binds the JSON key "_class" to type, both when reading and when writing.
     */
    @JsonProperty("_class")
    private String type;
    private long timestamp;
    private boolean building;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBuilding() {
        return building;
    }

    public void setBuilding(boolean building) {
        this.building = building;
    }
}
