/*
 * Stand-in for the distribution library's bundler factory, which no package registry serves:
 * hands out the bundler for a kind of project.
 */
package com.bralatro.distribution.bundler;

public class BundlerFactory {

    /**
     * @param name The kind of project; "Jump" is the only one served.
     * @throws IllegalArgumentException For any other name.
     */
    public static Bundler constructBundler(String name) {
        if ("Jump".equals(name)) {
            return new JumpBundler();
        }
        throw new IllegalArgumentException("No bundler named '" + name + "'.");
    }

}
