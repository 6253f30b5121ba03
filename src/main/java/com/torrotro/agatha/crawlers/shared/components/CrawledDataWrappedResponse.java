/*
 * Immutable pair of an optional deserialized entity and its optional raw content; each shorter
 * constructor passes null for the part it leaves out.
 */
package com.torrotro.agatha.crawlers.shared.components;

public class CrawledDataWrappedResponse<R> {

    private final R entity;
    private final String content;

    public CrawledDataWrappedResponse() {
        this(null, null);
    }

    public CrawledDataWrappedResponse(R entity) {
        this(entity, null);
    }

    public CrawledDataWrappedResponse(String content) {
        this(null, content);
    }

    public CrawledDataWrappedResponse(R entity, String content) {
        this.entity = entity;
        this.content = content;
    }

    public R getEntity() {
        return entity;
    }

    public String getContent() {
        return content;
    }

    /**
     * With the Void type, both parts are null and getEntity can only ever return null.
     */
    public static CrawledDataWrappedResponse<Void> emptyResponse() {
        return new CrawledDataWrappedResponse<>();
    }
}
