/*
 * Stand-in for the distribution library's reply of a service call, which no package registry
 * serves: whether the call succeeded and the server's message.
 */
package com.bralatro.distribution.model;

public class ServiceResults {

    private final boolean _successful;
    private final String _message;

    public ServiceResults(boolean successful, String message) {
        _successful = successful;
        _message = message;
    }

    public boolean isSuccessful() {
        return _successful;
    }

    public String getMessage() {
        return _message;
    }

}
