/*
 * Stand-in for the distribution library's bundler interface, which no package registry serves.
 */
package com.bralatro.distribution.bundler;

import com.bralatro.distribution.model.Bundle;

import java.io.File;
import java.io.IOException;

public interface Bundler {

    /**
     * Examines a project folder.
     *
     * @return The bundle: the project's application, or no application when it has no build.
     */
    Bundle createBundle(File projectRoot, ProgressMonitor monitor) throws IOException;

}
