/*
 * Fetches URLs through the wrapped HTTP crawler. Each call builds a plain GET request for the URL
 * and leaves reading the body to the crawler. Results come back as a string, chars, a Reader, a
 * crawler response entity, or a CrawledDataWrappedResponse holding a JSON-mapped entity, the raw
 * content, or both. Mapping is done with the crawler's ObjectMapper.
 */
package com.torrotro.agatha.crawlers.shared.components;

import com.torrotro.agatha.crawlers.AbstractHttpCrawler;
import com.torrotro.agatha.crawlers.ResponseEntity;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simplifies resolving crawler resources to models, content and content streams
 */
public class ResponseFetcher<C extends AbstractHttpCrawler> {

    private static final Logger logger = LoggerFactory.getLogger(ResponseFetcher.class);

    protected final C crawler;

    public ResponseFetcher(C crawler) {
        this.crawler = crawler;
    }

    /**
     * Every fetch method builds its request here, so a subclass can override this to add headers
     * or other settings to all of them.
     */
    protected Request buildRequest(URL url) {
        return new Request.Builder().url(url).build();
    }

    // raw response to content string
    @SuppressWarnings({"SameParameterValue"})
    public String responseAsContent(URL url) throws CrawlerWorkException {
        return this.crawler.getResponseBody(buildRequest(url));
    }
    /**
     * A private alias that routes the fetch methods through responseAsContent, so a subclass that
     * overrides responseAsContent also changes fetchEntity, fetch and fetchContent.
     */
    private String content(URL url) throws CrawlerWorkException {return responseAsContent(url); }

    protected <R> R entity(Class<R> clazz, String content) throws IOException {
        return this.crawler.getMapper().readValue(content, clazz);
    }

    // raw response as a response entity
    protected ResponseEntity responseAsEntity(URL url) throws CrawlerWorkException {
        return this.crawler.getResponseAsEntity(buildRequest(url));
    }

    public <R> CrawledDataWrappedResponse<R> fetchEntity(Class<R> clazz, URL url) throws CrawlerWorkException {
        // Declared outside the try so the error log can show the body that failed to map; errors
        // from reading the body itself are not caught here.
        String content = null;
        try {
            content = content(url);
            return new CrawledDataWrappedResponse<>(entity(clazz, content));
        } catch (IOException e) {
            logger.error("Error occurred in fetchEntity for Url - {}, with Response - {}", url, content);
            throw new CrawlerWorkException(e);
        }
    }


    // convenience to resolve entity together with its raw content
    public <R> CrawledDataWrappedResponse fetch(Class<R> clazz, URL url) throws CrawlerWorkException {
        String content = null;
        try {
            content = content(url);
            R entity = entity(clazz, content);
            return new CrawledDataWrappedResponse<>(entity, content);
        } catch (IOException e) {
            logger.error("Error occurred in fetch for Url - {}, with Response - {}", url, content);
            throw new CrawlerWorkException(e);
        }
    }

    // convenience to resolve content
    public CrawledDataWrappedResponse<Void> fetchContent(URL url) throws CrawlerWorkException {
        // Wraps only the text, so getEntity on the result returns null.
        return new CrawledDataWrappedResponse<>(content(url));
    }

    // convenience to resolve content as chars
    public char[] responseAsChars(URL url) throws CrawlerWorkException {
        return this.crawler.getResponseBodyAsChars(buildRequest(url));
    }

    // convenience to resolve content stream
    public Reader responseAsStream(URL url) throws CrawlerWorkException {
        return this.crawler.getResponseBodyAsStream(buildRequest(url));
    }

}
