/*
 * Declares the calls a crawler makes to the ingestion service: pulling, pushing and acknowledging
 * messages, pushing data either as a map or alongside a Reader, reporting probe status and logs,
 * and asking which artefacts are already known; every method may throw IOException.
 */
package com.torrotro.agatha.crawlers.api;

import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownResponseVM;
import com.torrotro.impact.api.PullMessagesWithStreamingResponseVM;
import com.torrotro.impact.api.PushCrawlerLogReportRequestVM;
import com.torrotro.impact.api.PushCrawlerUMDataResponseVM;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public interface IngestionApi {
  PullMessagesWithStreamingResponseVM pullUMMessage(String pluginId, String networkId) throws IOException;

  void pushUMMessage(PushCrawlerUMMessagesRequestVM messages) throws IOException;

  void ackUmMessages(AckUmMessagesVM acks) throws IOException;

  PushCrawlerUMDataResponseVM pushUMData(Map<String, Object> payload) throws IOException;

  /**
   * Takes a Reader beside the payload map; the REST implementation sends both as one chunked body
   * instead of serialising everything up front.
   */
  PushCrawlerUMDataResponseVM pushUMDataAsSource(Map<String, Object> payload, Reader reader) throws IOException;

  void pushProbeUmStatus(PushProbeUMStatusRequestVM pushProbeUMStatusRequestVM) throws IOException;

  CheckWhichUMArtefactsAreKnownResponseVM checkWhichUMArtefactsAreKnown(CheckWhichUMArtefactsAreKnownRequestVM request) throws IOException;

  void pushLogReport(PushCrawlerLogReportRequestVM logReport) throws IOException;
}
