/*
 * A Jenkins job's name and builds as Jackson reads them; builds starts as an empty list, so a
 * response with no builds field gives an empty list, not null.
 */
package com.torrotro.agatha.crawlers.jenkins.models.dtos;

import com.torrotro.agatha.crawlers.jenkins.models.JenkinsBuild;
import com.torrotro.agatha.crawlers.shared.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A Jenkins job with its builds.
 */
public class BuildFlowResponse extends BaseEntity {

    private String name;
    private List<JenkinsBuild> builds = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JenkinsBuild> getBuilds() {
        return builds;
    }

    public void setBuilds(List<JenkinsBuild> builds) {
        this.builds = builds;
    }
}
