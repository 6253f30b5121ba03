/*
 * Builds the configured number of crawlers from the factory, gives each its own named thread, and
 * blocks the calling thread until all of them end. A shutdown hook asks every crawler to stop,
 * then waits a bounded time for each thread, so jobs in progress get a chance to finish.
 */
package com.torrotro.agatha.crawlers;

import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as many crawlers as the configuration asks for, each on its own thread and without limit,
 * until the process is stopped.
 */
public class CrawlerExecutor<T extends AbstractHttpCrawler> {

  private static final Logger logger = LoggerFactory.getLogger(CrawlerExecutor.class);

  /**
   * Bound on each thread's join in the shutdown hook; the joins run one after another, so three
   * threads can hold the hook for up to 30 seconds.
   */
  private static final long STOP_WAIT_MS = 10000;

  private final Supplier<T> crawlerFactory;

  public CrawlerExecutor(Supplier<T> crawlerFactory) {
    this.crawlerFactory = crawlerFactory;
  }

  public void execute() {
    int threads = AgathaConfiguration.getCrawlerThreads();
    List<T> crawlers = new ArrayList<>();
    List<Thread> workers = new ArrayList<>();
    for (int i = 0; i < threads; i++) {
      T crawler = crawlerFactory.get();
      crawlers.add(crawler);
      workers.add(new Thread(() -> run(crawler), "crawler-" + i));
    }
    // The hook is registered before any thread starts, so a stop that arrives during start-up
    // still reaches every crawler.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      crawlers.forEach(AbstractCrawler::shutdown);
      join(workers, STOP_WAIT_MS);
    }));
    logger.info("Starting {} crawler(s)", threads);
    workers.forEach(Thread::start);
    // A wait of zero makes join wait with no time limit.
    join(workers, 0);
  }

  private void run(T crawler) {
    try {
      crawler.runLimited(-1);
    } catch (CrawlerWorkException e) {
      logger.error("Crawler stopped: {}", e.getMessage(), e);
    }
  }

  private void join(List<Thread> workers, long waitMs) {
    for (Thread worker : workers) {
      try {
        worker.join(waitMs);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
