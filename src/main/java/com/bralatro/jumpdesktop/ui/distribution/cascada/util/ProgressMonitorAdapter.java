/*
 * Forwards each call of the bundler's ProgressMonitor interface unchanged to the wrapped Eclipse
 * monitor. Bundling then reports its task and subtasks to that monitor and sees the user's
 * cancellation through isCanceled.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.util;

import com.bralatro.distribution.bundler.ProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Hands the bundler's progress on to an Eclipse progress monitor.
 */
public class ProgressMonitorAdapter implements ProgressMonitor {

    private IProgressMonitor _monitor;

    public ProgressMonitorAdapter(IProgressMonitor monitor) {
        _monitor = monitor;
    }

    public void beginTask(String name, int totalWork) {
        _monitor.beginTask(name, totalWork);
    }

    public void subTask(String name) {
        _monitor.subTask(name);
    }

    public boolean isCanceled() {
        return _monitor.isCanceled();
    }

    public void done() {
        _monitor.done();
    }

}
