/*
 * Stand-in for the distribution library's application model, which no package registry serves:
 * a named application and its builds.
 */
package com.bralatro.distribution.model;

import java.util.ArrayList;
import java.util.List;

public class Application {

    private final String _name;
    private final List<Build> _builds = new ArrayList<Build>();

    public Application(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public boolean hasBuilds() {
        return !_builds.isEmpty();
    }

    /**
     * The builds themselves, not a copy: narrowing this list narrows the application.
     */
    public List<Build> getBuilds() {
        return _builds;
    }

    @Override
    public String toString() {
        return _name;
    }

}
