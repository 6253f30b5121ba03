// Stand-in for the Impact API's view model: the answer to pushed data.
package com.torrotro.impact.api;

public class PushCrawlerUMDataResponseVM {
    private boolean continueCrawling;

    public boolean isContinueCrawling() {
        return continueCrawling;
    }

    public PushCrawlerUMDataResponseVM setContinueCrawling(boolean continueCrawling) {
        this.continueCrawling = continueCrawling;
        return this;
    }
}
