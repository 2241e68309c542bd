/*
 * Stand-in for the distribution library's progress-monitor interface, which no package registry
 * serves: what a bundler reports its progress through.
 */
package com.bralatro.distribution.bundler;

public interface ProgressMonitor {

    void beginTask(String name, int totalWork);

    void subTask(String name);

    boolean isCanceled();

    void done();

}
