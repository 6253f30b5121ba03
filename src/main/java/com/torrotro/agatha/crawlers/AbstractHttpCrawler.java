package com.torrotro.agatha.crawlers;

import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;
import com.torrotro.impact.api.BaseCrawlerMessage;
import com.torrotro.impact.api.CrawlerMessageWithCredentials;

import java.io.IOException;
import java.io.Reader;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common Agatha Crawler. All HTTP-based crawlers should inherit from this class.
 */
public abstract class AbstractHttpCrawler extends AbstractCrawler<OkHttpClient, BaseCrawlerMessage, Response> {

  /**
   * Chooses which PreAuthenticatingInterceptor constructor and updateCredentials overload is used.
   * It is fixed per crawler instance at construction.
   */
  public enum AuthenticationTypes {
    AUTH_USERNAME_PASSWORD, AUTH_TOKEN;

    public boolean isTokenBased() {
      return this.equals(AUTH_TOKEN);
    }
  }

  private static final Logger logger = LoggerFactory.getLogger(AbstractHttpCrawler.class);

  /**
   * Used both as a byte threshold and as the char array length, so a truncated body can take up to
   * 400 MB of heap as UTF-16 chars.
   */
  private static final int MAX_DOWNLOAD_BYTES = 200000000; // 200MBs
  private static final int SLEEP_MS_MAX = 20000; // 20 secs in MS
  private static final int SLEEP_MS_MIN = 100; // 0.1 secs in MS
  /**
   * Read once at class load. Later configuration changes do not alter the delay divisor.
   */
  private static final int CONCURRENCY = AgathaConfiguration.getCrawlerThreads();
  private final AuthenticationTypes authenticationType;
  private PreAuthenticatingInterceptor authenticator;
  private double oldDelay;
  protected boolean autoThrottleEnabled = true;
  private int calculatedSleepTime;

  /**
   * Client setup is deferred to initOrUpdateClient, which needs username, passwordOrToken and
   * crawlerCredentialsPackage to be set first.
   */
  public AbstractHttpCrawler(String pluginId, AuthenticationTypes authenticationType) {
    super(pluginId);
    this.authenticationType = authenticationType;
  }

  /**
   * @implNote This method should be implemented as idempotent, i.e. called multiple times with no side-effect!
   */
  @Override
  public void initOrUpdateClient() {
    // Create authenticating interceptor only once
    if (client == null) {
      // Create interceptor based on a passed Auth Type
      authenticator = authenticationType.isTokenBased()
        ? new PreAuthenticatingInterceptor(passwordOrToken)
        : new PreAuthenticatingInterceptor(username, passwordOrToken);
      // Create HTTP client with this authenticating interceptor
      client = createHttpClient(authenticator);
    } else {
      // Refresh credentials data in already instantiated authenticator within a client
      if (authenticationType.isTokenBased()) {
        // The client keeps this same interceptor instance, so changing its header changes every
        // later request without rebuilding the client.
        authenticator.updateCredentials(passwordOrToken);
      } else {
        authenticator.updateCredentials(username, passwordOrToken);
      }
    }
    // Runs on both branches, so every credential switch also refreshes the throttle factor.
    setThrottleFactor(crawlerCredentialsPackage.getThrottleFactor());
  }

  /**
   * Timeouts are 30s to connect or write and 180s to read. The interceptor runs on every call, so
   * each request carries the current Authorization header.
   */
  protected OkHttpClient createHttpClient(Interceptor authInterceptor) {
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .readTimeout(180, TimeUnit.SECONDS)
      .addInterceptor(authInterceptor);

    // In case we're trusting a self-signed certs while crawling:
    if (AgathaConfiguration.isSelfSignedCertsTrustedWhileCrawling()) {
      try {
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{
          new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
              return new X509Certificate[0];
            }
          }
        };

        // Install the all-trusting trust manager
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustAllCerts, new SecureRandom());
        // Create an ssl socket factory with our all-trusting manager
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        clientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
        clientBuilder.hostnameVerifier((hostname, session) -> true);
      } catch (Exception e) {
        throw new RuntimeException("Error creating HTTP client trusting all certs: " + e);
      }
    }

    return clientBuilder.build();
  }

  public String getResponseBody(Request request) throws CrawlerWorkException {
    // Buffers the whole body, truncated at MAX_DOWNLOAD_BYTES chars, and decodes it with the
    // response charset.
    return getResponseAsEntity(request).asString();
  }

  public char[] getResponseBodyAsChars(Request request) throws CrawlerWorkException {
    return getResponseAsEntity(request).getChars();
  }

  /**
   * A non-2xx status throws before the delay is updated, so auto-throttle only learns from
   * successful calls. The response is always closed, and the returned entity holds its own char
   * copy.
   */
  public ResponseEntity getResponseAsEntity(Request request) throws CrawlerWorkException {
    try (Response response = client.newCall(request).execute()) {
      if (!response.isSuccessful()) {
        throw new CrawlerWorkException(
          String.format("Error in HTTP call [%s] | Response status: %s", request, response.code())
        );
      }

      // Calculate delay
      calculateAndSetDelay(
        response.receivedResponseAtMillis() - response.sentRequestAtMillis(),
        response.isSuccessful()
      );

      // Convert to char array and checking if response body size isn't bigger than max allowed
      try (BufferedSource source = response.body().source();
           Reader charReader = response.body().charStream();) {
        char[] out;
        // request() will return true if there is enough data in the source buffer. This is the case
        // when 200000000L bytes were loaded and so the response body is bigger than max allowed size
        if (source.request(MAX_DOWNLOAD_BYTES)) {
          logger.warn("Response body is bigger than max allowed size, truncating to {}MBs..", MAX_DOWNLOAD_BYTES / 1000000);
          out = new char[MAX_DOWNLOAD_BYTES];
        } else {
          // request() returned false, so the source was exhausted and its buffer holds the whole
          // body. The size is below MAX_DOWNLOAD_BYTES, so the int cast cannot overflow.
          out = new char[(int) source.buffer().size()];
        }
        // A read may stop short, and multi-byte characters give fewer chars than bytes: read until
        // the array is full or the body ends, then keep only what was read
        int length = 0;
        for (int read; length < out.length && (read = charReader.read(out, length, out.length - length)) != -1; ) {
          length += read;
        }
        return new ResponseEntity(Arrays.copyOf(out, length), response.headers());
      } catch (IOException e) {
        throw new CrawlerWorkException(e);
      }
    } catch (IOException | ArithmeticException e) {
      throw new CrawlerWorkException(e);
    }
  }

  /**
   * The returned Reader keeps remoteSource open, so the caller must close it. The field is
   * overwritten on each call, and it is closed here only on IOException or ArithmeticException.
   */
  public Reader getResponseBodyAsStream(Request request) throws CrawlerWorkException {
    try {
      remoteSource = client.newCall(request).execute();
      if (!remoteSource.isSuccessful()) {
        throw new CrawlerWorkException(
          String.format("Error in HTTP call [%s] | Response status: %s", request, remoteSource.code())
        );
      }
      calculateAndSetDelay(
        remoteSource.receivedResponseAtMillis() - remoteSource.sentRequestAtMillis(),
        remoteSource.isSuccessful());
      return remoteSource.body().charStream();
    } catch (IOException | ArithmeticException e) {
      if (remoteSource != null) {
        remoteSource.close();
      }
      throw new CrawlerWorkException(e);
    }
  }

  /**
   * Example with CONCURRENCY 4, latency 2000ms and oldDelay 100: target 500, average 300, max 500.
   * With oldDelay 1000 and target 200 the result is 600. The delay jumps straight up to the target
   * but only halves its distance on the way down. Math.toIntExact throws ArithmeticException if
   * the factored delay exceeds int range, and callers turn that into CrawlerWorkException.
   */
  private void calculateAndSetDelay(long latency, boolean isSuccess) {
    // Move the delay towards the latency per worker thread, clamped to the allowed sleep range
    double targetDelay = (double) latency / CONCURRENCY;
    double newDelay = (oldDelay + targetDelay) / 2.0;
    newDelay = Math.max(targetDelay, newDelay);
    newDelay = Math.min(Math.max(SLEEP_MS_MIN, newDelay), SLEEP_MS_MAX);
    if (isSuccess || newDelay > oldDelay) {
      oldDelay = newDelay;
      calculatedSleepTime = Math.toIntExact(Math.round(applyThrottleFactor(newDelay)));
    }
  }

  /**
   * A factor of 1 keeps the computed delay, and 0 disables the sleep in ackMessage.
   */
  private double applyThrottleFactor(double time) {
    return time * throttleFactor;
  }

  @Override
  protected void ackMessage(String messageId, String tenantId, String pluginId, String networkId) {
    // First, do an ordinary ACK:
    super.ackMessage(messageId, tenantId, pluginId, networkId);
    // Then sleep a bit if autoThrottle is turned on
    if (autoThrottleEnabled) {
      // Stays 0 until the first successful response, so no sleep happens before any latency has
      // been measured.
      if (calculatedSleepTime != 0) {
        try {
          logger.info("[Auto-Throttle Mode] Sleeping for {}ms", calculatedSleepTime);
          // Sleeps after the ACK, so the message is not held unacknowledged during the pause.
          Thread.sleep(calculatedSleepTime);
        } catch (InterruptedException e) {
          // Restores the interrupt flag so the polling loop or caller can still see the
          // interruption.
          Thread.currentThread().interrupt();
          logger.error("Thread interrupted", e);
        }
      }
    }
  }

  /**
   * Run already instantiated crawler limited by number of work routines it will perform. "Routine" here means
   * - a successful execution of:
   * -- pollWorkQueue() --> handlePollResponse() --> execute()
   *
   * @param limit number of work routines to perform. -1 means to run endlessly.
   */
  public void runLimited(final int limit) throws CrawlerWorkException {
    // Counts every poll, including empty ones and messages that yield no job, so the limit caps
    // polls rather than executed jobs.
    int count = 0;
    while (isRunning.get()) {
      count++;
      // Send pull request to Impact, check and handle pull response
      final Optional<CrawlerMessageWithCredentials> pollResponse = pollWorkQueue();
      // If there was no work found, repeat unless the limit has been reached
      if (!pollResponse.isPresent()) {
        if (limit != -1 && count >= limit) {
          break;
        }
        continue;
      }
      // Parse work details, update credentials
      final Optional<CrawlerJobWrapper> crawlerJob = handlePollResponse(pollResponse.get());
      if (crawlerJob.isPresent()) {
        // Select the job's credentials and base URL, switch them and reinitialize the client
        crawlerCredentialsPackage = crawlerJob.get().getCredentialsPackage();
        if (!crawlerCredentialsPackage.getCredentials().isEmpty()) {
          // HttpUrl.parse returns null for an unparsable endpoint, so the endpoint must be a valid
          // http or https URL.
          endpoint = HttpUrl.parse(crawlerCredentialsPackage.getEndpoint()).url();
          // Must come before initOrUpdateClient, which reads the switched username and
          // passwordOrToken.
          switchCredentials(crawlerCredentialsPackage.getCredentials());
          initOrUpdateClient();
        } else {
          // Exits runLimited without reaching shutdown().
          throw new CrawlerWorkException("Crawler credentials wrapper doesn't include any credentials!");
        }
        // Execute job inputs
        execute(crawlerJob.get());
      }
      // Finally, if we've reached the limit we break
      if (limit == -1 || count < limit) continue;
      break;
    }
    // Shut the crawler down
    shutdown();
  }

  /**
   * Adds the Authorization header before the request is sent instead of waiting for a 401
   * challenge. header() replaces any Authorization value the request already had.
   */
  public static class PreAuthenticatingInterceptor implements Interceptor {
    // Received credentials values
    private String authHeader;

    public PreAuthenticatingInterceptor(String user, String password) {
      this.authHeader = Credentials.basic(user, password);
    }

    // AuthToken constructor
    public PreAuthenticatingInterceptor(String token) {
      // The token is sent verbatim as the header value, so any scheme prefix must already be part
      // of it.
      this.authHeader = token;
    }

    public void updateCredentials(String user, String password) {
      this.authHeader = Credentials.basic(user, password);
    }

    public void updateCredentials(String token) {
      this.authHeader = token;
    }

    @Override
    public Response intercept(@Nonnull Chain chain) throws IOException {
      Request preAuthRequest = chain
        .request()
        .newBuilder()
        .header("Authorization", this.authHeader)
        .build();

      return chain.proceed(preAuthRequest);
    }
  }
}
