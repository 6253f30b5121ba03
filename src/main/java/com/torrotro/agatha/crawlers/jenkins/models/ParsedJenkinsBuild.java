/*
 * Holds one Jenkins build response in two forms, a raw map and a typed JenkinsBuild, plus a
 * console output reader set after construction. The constructor parses the same JSON twice,
 * assigns baseUrl and then validates. A build with no URL or a malformed one therefore fails
 * construction with CrawlerWorkException.
 */
package com.torrotro.agatha.crawlers.jenkins.models;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.shared.models.BaseEntity;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public class ParsedJenkinsBuild extends BaseEntity {

    private final JenkinsBuild parsedData;
    private final Map<String, Object> rawData;
    private Reader consoleOutput;

    public ParsedJenkinsBuild(ObjectMapper mapper, String content, String baseUrl) throws IOException, CrawlerWorkException {
        this.rawData = mapper.readValue(content, Map.class);
        this.parsedData = mapper.readValue(content, JenkinsBuild.class);
        this.parsedData.setBaseUrl(baseUrl);
        this.parsedData.validateUrl();
    }

    public JenkinsBuild getParsedData() {
        return parsedData;
    }

    public Map<String, Object> getRawData() {
        return rawData;
    }

    public Reader getConsoleOutput() {
        return consoleOutput;
    }

    public void setConsoleOutput(Reader consoleOutput) {
        this.consoleOutput = consoleOutput;
    }
}
