/*
 * Sends each ingestion call as a JSON POST to a path built by HttpClientUtils.ingestionUrl,
 * serialising the argument with the shared Jackson ObjectMapper. Calls that return a view model go
 * through syncRequest and parse its ByteString back into the response type, while void calls use
 * syncRequestReturnsResponse and discard its result. Methods keep no state besides the mapper and
 * need no particular call order. pushUMDataAsSource differs from the rest by streaming its body
 * instead of writing it to a byte array first.
 */
package com.torrotro.agatha.crawlers.api;

import akka.http.javadsl.model.ContentTypes;
import akka.http.javadsl.model.HttpEntities;
import akka.http.javadsl.model.HttpEntity;
import akka.http.javadsl.model.HttpRequest;
import akka.japi.function.Creator;
import akka.stream.javadsl.StreamConverters;
import akka.util.ByteString;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.CrawlerInputStream;
import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownResponseVM;
import com.torrotro.impact.api.PullMessagesWithStreamingRequestVM;
import com.torrotro.impact.api.PullMessagesWithStreamingResponseVM;
import com.torrotro.impact.api.PushCrawlerLogReportRequestVM;
import com.torrotro.impact.api.PushCrawlerUMDataResponseVM;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

public class IngestionApiRestImpl implements IngestionApi {
  /**
   * Shared by every call both for serialising request objects and for parsing replies; it is not
   * configured here, so its settings decide the JSON shape sent and expected.
   */
  private final ObjectMapper mapper;

  public IngestionApiRestImpl(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public PullMessagesWithStreamingResponseVM pullUMMessage(String pluginId, String networkId) throws IOException {
    // Plugin and network come from the caller, while the tenant is always taken from
    // AgathaConfiguration.
    PullMessagesWithStreamingRequestVM vm = new PullMessagesWithStreamingRequestVM()
      .setN(1)
      .setPluginId(pluginId)
      .setTenantId(AgathaConfiguration.getTenantId())
      .setNetworkId(networkId);
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/pull-um-messages")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(vm));

    ByteString byteString = HttpClientUtils.syncRequest(httpRequest);
    // The reply bytes are decoded as UTF-8 and mapped by Jackson; a body that does not fit the
    // response type makes readValue throw, which surfaces as the declared IOException.
    return mapper.readValue(byteString.utf8String(), PullMessagesWithStreamingResponseVM.class);
  }

  @Override
  public void pushUMMessage(PushCrawlerUMMessagesRequestVM messages) throws IOException {
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/push-um-messages")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(messages));

    // Whatever this returns is discarded, so the method reports nothing back beyond what the call
    // itself throws.
    HttpClientUtils.syncRequestReturnsResponse(httpRequest);
  }

  @Override
  public void ackUmMessages(AckUmMessagesVM acks) throws IOException {
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/ack-um-messages")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(acks));

    HttpClientUtils.syncRequestReturnsResponse(httpRequest);
  }

  @Override
  public PushCrawlerUMDataResponseVM pushUMData(Map<String, Object> payload) throws IOException {
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/push-um-data-with-streaming")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(payload));

    ByteString byteString = HttpClientUtils.syncRequest(httpRequest);
    return mapper.readValue(byteString.utf8String(), PushCrawlerUMDataResponseVM.class);
  }

  @Override
  public PushCrawlerUMDataResponseVM pushUMDataAsSource(Map<String, Object> payload, Reader reader) throws IOException {
    // The payload is serialised to a String before any stream exists, so a mapping error is thrown
    // here rather than partway through the upload.
    final String json = mapper.writeValueAsString(payload);
    // StreamConverters.fromInputStream invokes the Creator only when Akka materialises the source,
    // so the CrawlerInputStream built from json and reader is created at send time and sent as a
    // chunked entity whose length is not known in advance.
    HttpEntity.Chunked chunked = HttpEntities.create(ContentTypes.APPLICATION_JSON,
      StreamConverters.fromInputStream((Creator<InputStream>) () -> new CrawlerInputStream(json, reader)));

    // Same endpoint as pushUMData; only the entity differs, chunked here instead of a byte array.
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/push-um-data-with-streaming")).withEntity(chunked);

    ByteString byteString = HttpClientUtils.syncRequest(httpRequest);
    return mapper.readValue(byteString.utf8String(), PushCrawlerUMDataResponseVM.class);
  }

  @Override
  public void pushProbeUmStatus(PushProbeUMStatusRequestVM pushProbeUMStatusRequestVM) throws IOException {
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/push-probe-um-status")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(pushProbeUMStatusRequestVM));

    HttpClientUtils.syncRequestReturnsResponse(httpRequest);
  }

  @Override
  public CheckWhichUMArtefactsAreKnownResponseVM checkWhichUMArtefactsAreKnown(CheckWhichUMArtefactsAreKnownRequestVM request) throws IOException {
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/check-which-um-artefacts-are-known")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(request));

    ByteString byteString = HttpClientUtils.syncRequest(httpRequest);
    return mapper.readValue(byteString.utf8String(), CheckWhichUMArtefactsAreKnownResponseVM.class);
  }

  @Override
  public void pushLogReport(PushCrawlerLogReportRequestVM logReport) throws IOException {
    HttpRequest httpRequest = HttpRequest.POST(
      HttpClientUtils.ingestionUrl("/api/crawler/push-log-report")
    ).withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(logReport));

    HttpClientUtils.syncRequestReturnsResponse(httpRequest);
  }
}
