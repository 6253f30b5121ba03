package com.torrotro.agatha.crawlers.jenkins.models;

import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsBuildFlowJobMessage;

/**
 * A Jenkins job that has builds.
 */
public class JenkinsBuildFlow extends JenkinsBaseEntity<JenkinsBuildFlowJobMessage> {
}
