package com.torrotro.agatha.crawlers.jenkins.messages;

import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;

/**
 * Asks for the crawl of a job, whose builds are listed.
 */
public class JenkinsBuildFlowJobMessage extends JenkinsJobMessage {
}
