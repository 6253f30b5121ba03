package com.torrotro.agatha;

/**
 * Settings of a crawler process, read from the environment. A JVM system property of the same name
 * takes precedence, so one process can point a crawler elsewhere.
 */
public final class AgathaConfiguration {

    private AgathaConfiguration() {
    }

    private static String setting(String name, String defaultValue) {
        // An empty value counts as unset, so an empty property falls back to the default instead
        // of the environment value.
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static int getCrawlerThreads() {
        // A value that is not an integer throws NumberFormatException on every call.
        return Integer.parseInt(setting("AGATHA_CRAWLER_THREADS", "1"));
    }

    public static boolean isSelfSignedCertsTrustedWhileCrawling() {
        return Boolean.parseBoolean(setting("AGATHA_TRUST_SELF_SIGNED_CERTS", "false"));
    }

    public static String getTenantId() {
        return setting("AGATHA_TENANT_ID", "default");
    }

    public static String getNetworkId() {
        return setting("AGATHA_NETWORK_ID", "");
    }

    /**
     * Base URL of the ingestion API, without a trailing slash.
     */
    public static String getIngestionApiUrl() {
        return setting("AGATHA_INGESTION_API_URL", "http://localhost:8090").replaceAll("/+$", "");
    }
}
