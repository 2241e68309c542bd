/*
 * Stand-in for the distribution library's reply to a publish, which no package registry serves:
 * the service's reply and the id it gave the application.
 */
package com.bralatro.distribution.model;

public class PublishResults extends ServiceResults {

    private final String _applicationId;

    public PublishResults(boolean successful, String message, String applicationId) {
        super(successful, message);
        _applicationId = applicationId;
    }

    public String getApplicationId() {
        return _applicationId;
    }

}
