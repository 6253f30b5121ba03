package com.torrotro.agatha.crawlers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.api.IngestionApi;
import com.torrotro.agatha.crawlers.api.IngestionApiRestImpl;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.messages.CrawlerJobResult;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;
import com.torrotro.agatha.crawlers.shared.transform.WrappedUM;
import com.torrotro.agatha.shared.grpc.services.DataSourceType;
import com.torrotro.agatha.shared.grpc.services.ingest.KnownArtefactRequestDescription;
import com.torrotro.agatha.shared.grpc.services.ingest.ProbeResultMetadata;
import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.BaseCrawlerMessage;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;
import com.torrotro.impact.api.CrawlerCredentialsDTO;
import com.torrotro.impact.api.CrawlerMessageWithCredentials;
import com.torrotro.impact.api.PushCrawlerLogReportRequestVM;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every crawler: takes work from the ingestion API, runs it against the crawled source
 * through a client of type C, and hands what it found back to the ingestion API.
 *
 * @param <C> client of the crawled source
 * @param <M> crawl message
 * @param <R> remote source a crawl may hold open while its data is streamed on
 */
public abstract class AbstractCrawler<C, M extends BaseCrawlerMessage, R extends Closeable> {

  private static final Logger logger = LoggerFactory.getLogger(AbstractCrawler.class);

  /**
   * Wait after an empty or failed poll, so that a polling loop makes at most about one call a
   * second.
   */
  private static final long EMPTY_POLL_WAIT_MS = 1000;

  protected final String pluginId;
  /**
   * Read once when the crawler is built; later changes to the setting do not reach this crawler.
   */
  protected final String networkId = AgathaConfiguration.getNetworkId();
  /**
   * Starts true; shutdown sets it false once and it is never set back here.
   */
  protected final AtomicBoolean isRunning = new AtomicBoolean(true);
  protected C client;
  protected URL endpoint;
  protected String username;
  protected String passwordOrToken;
  protected CrawlerCredentialsDTO crawlerCredentialsPackage;
  protected double throttleFactor = 1.0;
  protected R remoteSource;
  // Builds of any age are crawled.
  private final Date oldestValidDate = new Date(0);
  private final ObjectMapper mapper;
  private final IngestionApi ingestionApi;

  public AbstractCrawler(String pluginId) {
    this.pluginId = pluginId;
    // The mapper is built first because the ingestion API client takes it. createMapper is
    // overridable and runs inside this constructor, before any subclass field is set.
    this.mapper = createMapper();
    this.ingestionApi = new IngestionApiRestImpl(mapper);
  }

  public abstract void initOrUpdateClient();

  protected abstract CrawlerJobResult crawlItem(CrawlerJobWrapper crawlerJob);

  protected abstract ProbeResultMetadata.Builder probe(CrawlerJobWrapper crawlerJob);

  /**
   * Asks the ingestion API for one message. When there is none, or the call fails, it waits a
   * moment before returning, so that a caller polling in a loop does not spin.
   */
  protected Optional<CrawlerMessageWithCredentials> pollWorkQueue() {
    try {
      // Only the first message of an answer is returned; any others in the same answer are not.
      List<CrawlerMessageWithCredentials> messages = ingestionApi.pullUMMessage(pluginId, networkId).getMessages();
      if (messages != null && !messages.isEmpty()) {
        return Optional.of(messages.get(0));
      }
      logger.debug("No work found");
    } catch (IOException e) {
      logger.warn("Pulling work from the ingestion API failed: {}", e.getMessage());
    }
    try {
      // Reached both when there was no work and when the call failed, so failures are paced like
      // empty polls.
      Thread.sleep(EMPTY_POLL_WAIT_MS);
    } catch (InterruptedException e) {
      // Restores the flag so the caller can see it; while it stays set, later sleeps end at once
      // and no wait happens.
      Thread.currentThread().interrupt();
    }
    return Optional.empty();
  }

  protected Optional<CrawlerJobWrapper> handlePollResponse(CrawlerMessageWithCredentials pollResponse) {
    // A response without a message gives an empty result rather than a job.
    return Optional.ofNullable(pollResponse.getMessage()).map(message -> new CrawlerJobWrapper(
      pollResponse.getMessageId(), pollResponse.getTenantId(), message, pollResponse.getCredentials()));
  }

  protected void switchCredentials(Map<String, String> credentials) {
    username = credentials.get("username");
    // A "token" key wins over "password", even when its value is null.
    passwordOrToken = credentials.containsKey("token") ? credentials.get("token") : credentials.get("password");
  }

  /**
   * Runs one job, a probe or a crawl, acks its message, then closes the remote source it left
   * open.
   */
  protected void execute(CrawlerJobWrapper crawlerJob) {
    try {
      if (crawlerJob.getMessage().isProbe()) {
        sendProbeResult(crawlerJob, probe(crawlerJob).build());
      } else {
        CrawlerJobResult result = crawlItem(crawlerJob);
        // A failed crawl is only logged; its message is still acked below.
        if (!result.isSuccess()) {
          logger.error("Crawling message {} failed: {}", crawlerJob.getMessageId(), result.getErrorMessage());
        }
      }
      // Not reached when the probe or crawl throws, so that message is left unacked; the finally
      // block still closes the remote source.
      ackMessage(crawlerJob.getMessageId(), crawlerJob.getTenantId(), pluginId, networkId);
    } finally {
      // Runs on every path, so the next job never finds a source left open by this one.
      closeRemoteSource();
    }
  }

  private void sendProbeResult(CrawlerJobWrapper crawlerJob, ProbeResultMetadata result) {
    BaseCrawlerMessage message = crawlerJob.getMessage();
    try {
      ingestionApi.pushProbeUmStatus(new PushProbeUMStatusRequestVM()
        .setTenantId(crawlerJob.getTenantId())
        .setPluginId(pluginId)
        .setNetworkId(networkId)
        .setDataSourceId(message.getDataSourceDetails() == null ? null : message.getDataSourceDetails().getDataSourceId())
        .setEndpoint(result.getEndpoint())
        .setUsername(result.getUsername())
        .setSuccess(result.getIsSuccess())
        .setReason(result.getReason()));
    } catch (IOException e) {
      // Only logged, so the message is still acked after a failed send.
      logger.error("Sending the probe result of message {} failed: {}", crawlerJob.getMessageId(), e.getMessage());
    }
  }

  protected void ackMessage(String messageId, String tenantId, String pluginId, String networkId) {
    try {
      ingestionApi.ackUmMessages(new AckUmMessagesVM()
        .setTenantId(tenantId)
        .setPluginId(pluginId)
        .setNetworkId(networkId)
        .setMessageIds(List.of(messageId)));
    } catch (IOException e) {
      logger.error("Acking message {} failed: {}", messageId, e.getMessage());
    }
  }

  private void closeRemoteSource() {
    if (remoteSource != null) {
      try {
        remoteSource.close();
      } catch (IOException e) {
        logger.warn("Closing the remote source failed: {}", e.getMessage());
      }
      // Cleared even when closing failed, so a failed close is not tried again.
      remoteSource = null;
    }
  }

  /**
   * Lets the crawler's loop end after the job at hand.
   */
  public void shutdown() {
    // getAndSet logs only on the first call; repeated calls change nothing. The loop ends after
    // the job at hand.
    if (isRunning.getAndSet(false)) {
      logger.info("Crawler {} is shutting down", pluginId);
    }
  }

  public void setThrottleFactor(double throttleFactor) {
    this.throttleFactor = throttleFactor;
  }

  /**
   * The mapper writes any Reader as the stream placeholder, so that the stream can be spliced
   * into the JSON when it is sent.
   */
  protected ObjectMapper createMapper() {
    // The Reader's text is never written by the mapper; only
    // sendCrawledDataStreamAndDecideToContinue puts it in place of the placeholder.
    SimpleModule streams = new SimpleModule().addSerializer(new StdSerializer<>(Reader.class) {
      @Override
      public void serialize(Reader value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(WrappedUM.STREAM_PLACEHOLDER);
      }
    });
    // Unknown properties in answers are ignored, so new fields on the API side do not break
    // reading.
    return new ObjectMapper()
      .registerModule(streams)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  public ObjectMapper getMapper() {
    return mapper;
  }

  public C getClient() {
    return client;
  }

  public URL getEndpoint() {
    return endpoint;
  }

  /**
   * A new message of the given class that belongs to the same tenant, plugin and data source as
   * the old one, with the same metadata.
   */
  public <V extends M> V generateNewMessage(Class<V> cls, M oldMsg) throws IllegalAccessException, InstantiationException {
    // The class needs an accessible no-argument constructor, or this throws.
    V newMsg = cls.newInstance();
    newMsg.setTenantId(oldMsg.getTenantId());
    newMsg.setPluginId(oldMsg.getPluginId());
    newMsg.setMetadata(oldMsg.getMetadata());
    newMsg.setDataSourceDetails(oldMsg.getDataSourceDetails());
    return newMsg;
  }

  public void sendCrawlerTaskMessage(M msg) throws CrawlerWorkException {
    try {
      ingestionApi.pushUMMessage(new PushCrawlerUMMessagesRequestVM()
        .setTenantId(msg.getTenantId())
        .setPluginId(pluginId)
        .setNetworkId(networkId)
        .setMessages(List.<BaseCrawlerMessage>of(msg)));
    } catch (IOException e) {
      throw new CrawlerWorkException(e);
    }
  }

  public boolean sendCrawledDataAndDecideToContinue(BaseCrawlerMessage dataMessage, WrappedUM data, DataSourceType type,
                                                    String artifactId, String version) throws CrawlerWorkException {
    try {
      // The ingestion API's answer decides whether crawling goes on; an IOException becomes a
      // CrawlerWorkException for the caller.
      return ingestionApi.pushUMData(dataPayload(dataMessage, data, type, artifactId, version)).isContinueCrawling();
    } catch (IOException e) {
      throw new CrawlerWorkException(e);
    }
  }

  /**
   * Sends the data with the stream's text in place of its stream placeholder.
   */
  public boolean sendCrawledDataStreamAndDecideToContinue(BaseCrawlerMessage dataMessage, WrappedUM data, Reader stream,
                                                          DataSourceType type, String artifactId, String version) throws CrawlerWorkException {
    try {
      return ingestionApi.pushUMDataAsSource(dataPayload(dataMessage, data, type, artifactId, version), stream).isContinueCrawling();
    } catch (IOException e) {
      throw new CrawlerWorkException(e);
    }
  }

  private Map<String, Object> dataPayload(BaseCrawlerMessage dataMessage, WrappedUM data, DataSourceType type,
                                          String artifactId, String version) {
    // A LinkedHashMap keeps the keys in the order put, so the JSON fields follow this order.
    Map<String, Object> payload = new LinkedHashMap<>();
    payload.put("tenantId", dataMessage.getTenantId());
    payload.put("pluginId", pluginId);
    payload.put("networkId", networkId);
    // The message must carry data source details, or this throws NullPointerException.
    payload.put("dataSourceId", dataMessage.getDataSourceDetails().getDataSourceId());
    payload.put("dataSourceType", type.name());
    payload.put("artefactId", artifactId);
    payload.put("version", version);
    payload.put("data", data);
    return payload;
  }

  /**
   * Each asked artefact id, with whether the data source already holds it.
   */
  public Map<String, Boolean> getKnownArtefacts(List<KnownArtefactRequestDescription> artefacts, String dataSourceId,
                                                DataSourceType type) throws CrawlerWorkException {
    CheckWhichUMArtefactsAreKnownRequestVM request = new CheckWhichUMArtefactsAreKnownRequestVM()
      .setTenantId(AgathaConfiguration.getTenantId())
      .setDataSourceId(dataSourceId)
      .setDataSourceType(type.name())
      .setArtefacts(artefacts.stream()
        .map(a -> new CheckWhichUMArtefactsAreKnownRequestVM.Artefact().setArtefactId(a.getArtefactId()).setVersion(a.getVersion()))
        .collect(Collectors.toList()));
    try {
      return ingestionApi.checkWhichUMArtefactsAreKnown(request).getArtefacts();
    } catch (IOException e) {
      throw new CrawlerWorkException(e);
    }
  }

  /**
   * Reports a line of the crawler's log for a data source to the ingestion API.
   */
  public void reportLog(LogReportLevel level, String content, String pluginId, String networkId, String dataSourceId) {
    try {
      ingestionApi.pushLogReport(new PushCrawlerLogReportRequestVM()
        .setTenantId(AgathaConfiguration.getTenantId())
        .setPluginId(pluginId)
        .setNetworkId(networkId)
        .setDataSourceId(dataSourceId)
        .setLevel(level)
        .setContent(content));
    } catch (IOException e) {
      // Only logged, so a failed report never ends a crawl.
      logger.warn("Reporting a log line to the ingestion API failed: {}", e.getMessage());
    }
  }

  public Date getOldestValidDate() {
    return oldestValidDate;
  }

  /**
   * The values of the data source's filter of that name, or null when it has none.
   */
  public List<String> getFilterValues(String key) {
    // Null both when no credentials package is set and when the filter is absent.
    return crawlerCredentialsPackage == null ? null : crawlerCredentialsPackage.getFilters().get(key);
  }
}
