/*
 * Stand-in for the distribution library's bundle model, which no package registry serves:
 * the applications that a bundler found in a project.
 */
package com.bralatro.distribution.model;

import java.util.ArrayList;
import java.util.List;

public class Bundle {

    private final List<Application> _applications = new ArrayList<Application>();

    public List<Application> getApplications() {
        return _applications;
    }

    public boolean hasApplications() {
        return !_applications.isEmpty();
    }

    public Application getFirstApplication() {
        return _applications.isEmpty() ? null : _applications.get(0);
    }

}
