package com.torrotro.agatha.crawlers;

import com.torrotro.impact.api.CrawlerCredentialsDTO;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Points a crawler at a server with credentials, as runLimited does with a pulled message's.
 */
public final class CrawlerFixture {

  private CrawlerFixture() {
  }

  public static <T extends AbstractHttpCrawler> T connect(T crawler, String endpoint, String username, String password) {
    crawler.crawlerCredentialsPackage = new CrawlerCredentialsDTO()
      .setEndpoint(endpoint)
      .setCredentials(Map.of("username", username, "password", password));
    // HttpUrl.parse gives null for an input that is not an http or https URL, and this line then
    // throws.
    crawler.endpoint = HttpUrl.parse(endpoint).url();
    crawler.switchCredentials(crawler.crawlerCredentialsPackage.getCredentials());
    // The client is built last, once the endpoint and credentials are in place.
    crawler.initOrUpdateClient();
    return crawler;
  }
}
