/*
 * Builds readable diagnostic reports for HTTP probes made with OkHttp. basicProbe runs a request
 * and collects the request headers, a curl command to paste, the status code, the response headers
 * and the body into one text. If an exception occurs, it collects the request side and the error
 * message instead. Both header listings go through filterAndFormatHeaders, which masks every
 * authorization header.
 */
package com.torrotro.agatha.crawlers.shared.utils;

import com.torrotro.agatha.AgathaConfiguration;

import java.util.function.BiFunction;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.stream.Collectors.toList;

public final class ProbeUtils {

    private static final Logger logger = LoggerFactory.getLogger(ProbeUtils.class);

    /**
     * Returns a builder so basicProbe can append it directly. Authorization values show as *****,
     * so the curl line can't be replayed as is, which the warning line points out.
     */
    public static StringBuilder getRequestHeadersAndCurl(Request request) {
        return new StringBuilder().append("REQUEST HEADERS:\n")
                .append(filterAndFormatHeaders(request.headers(), (k, v) -> String.format("%s: %s\n", k, v)))
                .append("\nDO NOT FORGET TO FIX AUTHORIZATION HEADER\n")
                .append(curlProbeSample(request)).append("\n");
    }

    private static String curlProbeSample(Request request) {
        Headers requestHeaders = request.headers();

        return String.format("curl %s -X %s %s '%s'",
                AgathaConfiguration.isSelfSignedCertsTrustedWhileCrawling() ? "-k" : "",
                request.method(),
                filterAndFormatHeaders(requestHeaders, (k, v) -> String.format("-H '%s: %s' ", k, v)),
                request.url());
    }

    /**
     * Executes the request and returns a textual report of the request, the response and the outcome.
     */
    public static BasicProbeResult basicProbe(Request request, OkHttpClient client) {
        StringBuilder commentBuilder = new StringBuilder("url: " + request.url() + "\n");

        Call call = client.newCall(request);
        try {
            // Kept in the outer variable so the catch branch, which has no response, can still
            // format the request.
            request = call.request();

            Response response = call.execute();
            // Uses response.request(), the request that actually produced this response. It can
            // differ from the one passed in after redirects or interceptors.
            commentBuilder.append(getRequestHeadersAndCurl(response.request()));

            commentBuilder.append("CODE: ").append(response.code()).append("\n");
            commentBuilder.append("\n\nRESPONSE HEADERS:\n");

            // names() yields each distinct name once and get returns only its last value, so a
            // repeated header appears on a single line.
            for (String header : response.headers().names()) {
                commentBuilder.append(header).append(": ").append(response.headers().get(header)).append("\n");
            }

            commentBuilder.append("\nBODY: ").append(response.body().string()).append("\n");

            return new BasicProbeResult(commentBuilder.toString(), response.isSuccessful());
        } catch (Exception e) {
            commentBuilder.append(getRequestHeadersAndCurl(request));
            logger.error(e.getMessage());
            commentBuilder.append("exception: ").append(e.getMessage()).append("\n");

            return new BasicProbeResult(commentBuilder.toString(), false);
        }
    }

    /**
     * A header whose lowercased name starts with authorization, e.g. Authorization or
     * authorization-token, gets ***** instead of its value.
     */
    private static String filterAndFormatHeaders(Headers headers, BiFunction<String, String, String> formatter) {
        return String.join("", headers.names()
                .stream()
                .map(header -> formatter.apply(
                        header,
                        header.toLowerCase().startsWith("authorization") ? "*****" : headers.get(header)))
                .collect(toList()));
    }

    /**
     * isSuccess comes from Response.isSuccessful, so it is true only for codes 200 through 299.
     */
    public static class BasicProbeResult {
        private String result;
        private boolean isSuccess;

        BasicProbeResult(String result, boolean isSuccess) {
            this.result = result;
            this.isSuccess = isSuccess;
        }

        public String getResult() {
            return result;
        }

        public boolean isSuccess() {
            return isSuccess;
        }
    }
}
