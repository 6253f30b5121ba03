/*
 * Jackson model shared by Jenkins folders, jobs and runs. The _class property in the Jenkins JSON
 * picks the concrete subclass, and name and url come from that JSON. The caller supplies baseUrl,
 * after which validateUrl checks both URLs and derives id, the job path relative to the server.
 * generateJobMessage builds a follow-up message of the subclass's declared message type carrying
 * this entity's name and URL.
 */
package com.torrotro.agatha.crawlers.jenkins.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkinscommons.JenkinsURLHelper;
import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;
import com.torrotro.agatha.crawlers.shared.models.BaseEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Type ids are Jenkins class names, and each maps to one of three models: containers to
 * JenkinsFolder, job definitions to JenkinsBuildFlow and runs to JenkinsBuild. visible = true also
 * passes the _class value on to normal property binding.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_class", visible = true)
@JsonSubTypes({@JsonSubTypes.Type(value = JenkinsFolder.class, name = "com.cloudbees.hudson.plugins.folder.Folder"),
        @JsonSubTypes.Type(value = JenkinsBuildFlow.class, name = "com.cloudbees.plugins.flow.BuildFlow"),
        @JsonSubTypes.Type(value = JenkinsBuild.class, name = "com.cloudbees.plugins.flow.FlowRun"),

        // FreeStyle
        @JsonSubTypes.Type(value = JenkinsBuildFlow.class, name = "hudson.model.FreeStyleProject"),
        @JsonSubTypes.Type(value = JenkinsBuild.class, name = "hudson.model.FreeStyleBuild"),

        //WorkFlow
        @JsonSubTypes.Type(value = JenkinsFolder.class, name = "org.jenkinsci.plugins.workflow.multibranch.WorkflowMultiBranchProject"),
        @JsonSubTypes.Type(value = JenkinsBuildFlow.class, name = "org.jenkinsci.plugins.workflow.job.WorkflowJob"),
        @JsonSubTypes.Type(value = JenkinsBuild.class, name = "org.jenkinsci.plugins.workflow.job.WorkflowRun"),

        // Maven
        @JsonSubTypes.Type(value = JenkinsBuildFlow.class, name = "hudson.maven.MavenModuleSet"),
        @JsonSubTypes.Type(value = JenkinsBuild.class, name = "hudson.maven.MavenModuleSetBuild"),

        // MultiJob
        @JsonSubTypes.Type(value = JenkinsBuildFlow.class, name = "com.tikal.jenkins.plugins.multijob.MultiJobProject"),
        @JsonSubTypes.Type(value = JenkinsBuild.class, name = "com.tikal.jenkins.plugins.multijob.MultiJobBuild")

})
public class JenkinsBaseEntity<M extends JenkinsJobMessage> extends BaseEntity {

    private String name;
    private String url;
    // Kept out of JSON binding: the caller sets baseUrl and validateUrl computes id.
    @JsonIgnore
    private String baseUrl;
    @JsonIgnore
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // The message class is read from the runtime class's generic superclass, so this works only on
    // a subclass declared directly as JenkinsBaseEntity<SomeMessage>. That message class also
    // needs an accessible no-argument constructor for newInstance.
    public M generateJobMessage(JenkinsJobMessage oldMsg) throws IllegalAccessException, InstantiationException, CrawlerWorkException {

        M newMsg = ((Class<M>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
        // Tenant, metadata, plugin and data source details carry over unchanged; only the name and
        // URL are specific to this entity.
        newMsg.setTenantId(oldMsg.getTenantId());
        newMsg.setMetadata(oldMsg.getMetadata());
        newMsg.setPluginId(oldMsg.getPluginId());
        newMsg.setDataSourceDetails(oldMsg.getDataSourceDetails());

        newMsg.setName(name);
        newMsg.setUrl(JenkinsURLHelper.jobUrl(url, oldMsg.getBaseUrl()));
        newMsg.setBaseUrl(oldMsg.getBaseUrl());
        return newMsg;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public void validateUrl() throws CrawlerWorkException {
        if (url == null || baseUrl == null) {
            throw new CrawlerWorkException(String.format("Both job URL and server URL meta should be provided with Jenkins jobs! [%s]", this));
        }
        try {
            URL serverUrl = new URL(getBaseUrl());
            URL jobUrl = new URL(getUrl());
            if (!serverUrl.getPath().equals("/")) {
                id = jobUrl.getPath().replaceFirst("^" + Pattern.quote(serverUrl.getPath()) + "/?", "").replaceAll("(^|/)job/", "$1");
            } else {
                // A server path of / only needs the leading slash cut off, so /job/app/ becomes
                // app/.
                id = jobUrl.getPath().substring(1).replaceAll("(^|/)job/", "$1");
            }
            // One trailing slash is dropped before decoding, so the example ends as team/app x;
            // URLDecoder also turns + into a space.
            if (id.endsWith("/")) {
                id = URLDecoder.decode(id.substring(0, id.length() - 1), "UTF-8");
            } else {
                id = URLDecoder.decode(id, "UTF-8");
            }
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            throw new CrawlerWorkException(e);
        }
    }
}
