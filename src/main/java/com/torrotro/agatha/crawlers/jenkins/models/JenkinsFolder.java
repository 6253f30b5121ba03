package com.torrotro.agatha.crawlers.jenkins.models;

import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsFolderJobMessage;

/**
 * A Jenkins job that holds other jobs.
 */
public class JenkinsFolder extends JenkinsBaseEntity<JenkinsFolderJobMessage> {
}
