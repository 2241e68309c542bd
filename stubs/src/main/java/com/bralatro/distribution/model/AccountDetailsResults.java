/*
 * Stand-in for the distribution library's account details, which no package registry serves.
 */
package com.bralatro.distribution.model;

public class AccountDetailsResults {

    private final String _webApiKey;
    private final int _credits;
    private final long _publisherId;
    private final String _publisherName;

    public AccountDetailsResults(String webApiKey, int credits, long publisherId, String publisherName) {
        _webApiKey = webApiKey;
        _credits = credits;
        _publisherId = publisherId;
        _publisherName = publisherName;
    }

    public String getWebApiKey() {
        return _webApiKey;
    }

    public int getCredits() {
        return _credits;
    }

    public long getPublisherId() {
        return _publisherId;
    }

    public String getPublisherName() {
        return _publisherName;
    }

}
