package com.torrotro.agatha.crawlers.jenkins.messages;

import com.torrotro.agatha.crawlers.jenkinscommons.messages.JenkinsJobMessage;

/**
 * Asks for the crawl of a folder, whose child jobs are listed.
 */
public class JenkinsFolderJobMessage extends JenkinsJobMessage {
}
