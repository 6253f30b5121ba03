/*
 * Name and child jobs of a folder as Jackson reads them; jobs starts empty, so a response without
 * a jobs field yields an empty list, and its elements are typed as the raw JenkinsBaseEntity.
 */
package com.torrotro.agatha.crawlers.jenkins.models.dtos;

import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBaseEntity;
import com.torrotro.agatha.crawlers.shared.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A Jenkins folder, or the server root, with its child jobs.
 */
public class FolderResponse extends BaseEntity {

    private String name;
    private List<JenkinsBaseEntity> jobs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JenkinsBaseEntity> getJobs() {
        return jobs;
    }

    public void setJobs(List<JenkinsBaseEntity> jobs) {
        this.jobs = jobs;
    }
}
