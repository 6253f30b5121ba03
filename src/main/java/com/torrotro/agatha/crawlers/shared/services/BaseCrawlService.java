/*
 * Template for one crawl step driven by a task message: execute checks isValid, runs the
 * subclass's processMessage and, for services marked Paginated, may queue a follow-up task. That
 * task is sent only when the response entity is a PaginatedResponse reporting another page and
 * newMessage returns a non-null message. Constructors capture the crawler, the incoming message,
 * the message used for sending data and the crawler's oldest valid date. Helpers build data
 * messages and read filter lists from the environment or the crawler.
 */
package com.torrotro.agatha.crawlers.shared.services;

import com.torrotro.agatha.crawlers.AbstractHttpCrawler;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.shared.components.CrawlService;
import com.torrotro.agatha.crawlers.shared.components.CrawledDataWrappedResponse;
import com.torrotro.agatha.crawlers.shared.components.ResponseFetcher;
import com.torrotro.agatha.crawlers.shared.models.PaginatedResponse;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseCrawlService<C extends AbstractHttpCrawler, T extends BaseCrawlerMessage, R>
    implements CrawlService {

    private static final Logger logger = LoggerFactory.getLogger(BaseCrawlService.class);

    protected final ResponseFetcher<C> responseFetcher;
    protected final C crawler;
    protected final T message;
    protected final BaseCrawlerMessage dataMessage;
    protected final Date validDate;

    public BaseCrawlService(C crawler, T message, BaseCrawlerMessage dataMessage) {
        this.crawler = crawler;
        this.message = message;
        this.dataMessage = dataMessage;
        // The cutoff date and a fetcher bound to this crawler are set once here; the other
        // constructor takes the fetcher from the caller instead.
        this.validDate = crawler.getOldestValidDate();
        this.responseFetcher = new ResponseFetcher<>(crawler);
    }

    /**
     * Copies tenant, plugin, metadata and data source details from the task message and sets the
     * data key; it changes and returns the given instance, not a copy.
     */
    protected BaseCrawlerMessage createDataMessage(T message, String dataKey, BaseCrawlerMessage baseCrawlerMessage) {
        baseCrawlerMessage.setTenantId(message.getTenantId());
        baseCrawlerMessage.setPluginId(message.getPluginId());
        baseCrawlerMessage.setMetadata(message.getMetadata());
        baseCrawlerMessage.setDataSourceDetails(message.getDataSourceDetails());
        baseCrawlerMessage.setDataKey(dataKey);
        return baseCrawlerMessage;
    }

    public BaseCrawlService(C crawler, T message, BaseCrawlerMessage dataMessage, ResponseFetcher<C> responseFetcher) {
        this.crawler = crawler;
        this.message = message;
        this.dataMessage = dataMessage;
        this.validDate = crawler.getOldestValidDate();
        this.responseFetcher = responseFetcher;
    }

    @Override
    public void execute() throws CrawlerWorkException {
        // An invalid message is only logged at debug level and skipped, with no exception and no
        // pagination.
        if (!isValid()) {
            logger.debug("message - {} is not valid.", message.toString());
            return;
        }
        CrawledDataWrappedResponse<R> response = processMessage();
        // Pagination is opt-in through the Paginated marker interface; other services stop after
        // one processMessage call.
        if (this instanceof Paginated) {
            handlePagination(response);
        }
    }

    private void handlePagination(CrawledDataWrappedResponse<R> response) throws CrawlerWorkException {
        // An entity that is not a PaginatedResponse, including a null entity, ends pagination
        // without error.
        if (response.getEntity() instanceof PaginatedResponse) {
            PaginatedResponse e = (PaginatedResponse) response.getEntity();
            if (e.hasNext()) {
                BaseCrawlerMessage m = newMessage();
                // The default newMessage returns null, so a Paginated service that does not
                // override it never queues a next page.
                if (null == m) {
                    return;
                }
                crawler.sendCrawlerTaskMessage(m);
            }
        }
    }

    protected List<String> filterFromEnvironment(String key) {
        if (null == System.getenv(key)) {
            return Collections.emptyList();
        }

        // Splits on commas, drops empty pieces and trims the rest; for example "a, b,,c" gives [a,
        // b, c].
        return Arrays.stream(System.getenv(key).split(",")).
            filter(s -> s != null && !s.isEmpty()).map(String::trim).
            collect(Collectors.toList());
    }

    /**
     * A null or empty filter list lets every value through; otherwise the value must equal one of
     * the entries.
     */
    protected boolean filter(List<String> filterValues, String value) {
        return filterValues == null || filterValues.isEmpty() || filterValues.contains(value);
    }

    /**
     * Returns an empty list when the crawler has none for this key, so callers can pass the result
     * straight to filter.
     */
    protected List filters(String key) {
        List filterValues = crawler.getFilterValues(key);
        if (null == filterValues) {
            return Collections.<String>emptyList();
        }
        return filterValues;
    }

    /**
     * Override to supply the task message for the next page; null means no further page.
     */
    protected BaseCrawlerMessage newMessage() throws CrawlerWorkException {
        return null;
    }

    /**
     * Does the subclass's work for this message; handlePagination inspects the response it
     * returns.
     */
    protected abstract CrawledDataWrappedResponse<R> processMessage() throws CrawlerWorkException;

    /**
     * Hook for skipping a message; by default every message is accepted.
     */
    protected boolean isValid() {
        return true;
    }
}
