package com.torrotro.agatha.crawlers.jenkins.messages;

import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;

/**
 * Asks for the crawl of one build, which is stored with its console output.
 */
public class JenkinsBuildJobMessage extends JenkinsJobMessage {
}
