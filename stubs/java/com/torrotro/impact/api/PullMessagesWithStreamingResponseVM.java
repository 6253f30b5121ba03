// Stand-in for the Impact API's view model: the messages handed out by one pull.
package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class PullMessagesWithStreamingResponseVM {
    private List<CrawlerMessageWithCredentials> messages = new ArrayList<>();

    public List<CrawlerMessageWithCredentials> getMessages() {
        return messages;
    }

    public PullMessagesWithStreamingResponseVM setMessages(List<CrawlerMessageWithCredentials> messages) {
        this.messages = messages;
        return this;
    }
}
