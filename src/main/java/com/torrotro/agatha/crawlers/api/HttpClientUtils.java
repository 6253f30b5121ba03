package com.torrotro.agatha.crawlers.api;

import akka.actor.ActorSystem;
import akka.http.javadsl.Http;
import akka.http.javadsl.model.HttpEntity;
import akka.http.javadsl.model.HttpRequest;
import akka.http.javadsl.model.HttpResponse;
import akka.util.ByteString;

import com.torrotro.agatha.AgathaConfiguration;
import com.typesafe.config.ConfigFactory;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Blocking calls to the ingestion API over akka-http's client.
 */
public final class HttpClientUtils {

  /**
   * Bounds both reading the body and the whole wait, so one call gives up after about 180 s.
   */
  private static final long TIMEOUT_MS = 180000;

  private HttpClientUtils() {
  }

  // Started on first use; its threads are daemons, so it never keeps a process alive.
  private static final class Client {
    /**
     * The holder class is loaded only on first use, so the actor system starts only when a request
     * is made.
     */
    private static final ActorSystem SYSTEM = ActorSystem.create("ingestion-api-client",
      ConfigFactory.parseString("akka.daemonic = on\nakka.loglevel = WARNING").withFallback(ConfigFactory.load()));
  }

  public static String ingestionUrl(String path) {
    return AgathaConfiguration.getIngestionApiUrl() + path;
  }

  /**
   * The body of the answer to the request.
   */
  public static ByteString syncRequest(HttpRequest request) throws IOException {
    // The cast holds because the answer's body was made strict before it was returned.
    return ((HttpEntity.Strict) syncRequestReturnsResponse(request).entity()).getData();
  }

  /**
   * The answer to the request, its body read whole; an answer other than 2xx is an IOException.
   */
  public static HttpResponse syncRequestReturnsResponse(HttpRequest request) throws IOException {
    ActorSystem system = Client.SYSTEM;
    try {
      HttpResponse response = Http.get(system).singleRequest(request)
        .thenCompose(r -> r.toStrict(TIMEOUT_MS, system))
        .toCompletableFuture()
        .get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
      if (!response.status().isSuccess()) {
        // The error body is read into the message so the API's reason shows in logs.
        throw new IOException(String.format("%s %s answered %s: %s", request.method().value(), request.getUri(),
          response.status().intValue(), ((HttpEntity.Strict) response.entity()).getData().utf8String()));
      }
      return response;
    } catch (InterruptedException e) {
      // Restores the flag so the caller can still see the interrupt.
      Thread.currentThread().interrupt();
      throw new IOException(e);
    } catch (ExecutionException e) {
      // Unwrapped so the message is that of the underlying failure.
      throw new IOException(e.getCause().getMessage(), e.getCause());
    } catch (TimeoutException e) {
      throw new IOException(e);
    }
  }
}
