/*
 * Stand-in for the distribution library's build model, which no package registry serves:
 * one JAD/JAR pair of an application and the devices it is made for.
 */
package com.bralatro.distribution.model;

import java.io.File;
import java.util.List;

public class Build implements Comparable<Build> {

    private final File _jadFile;
    private final File _jarFile;
    private final List<String> _devices;

    /**
     * @param jadFile The build's JAD file; its folder is the build and the folder above it the target.
     * @param jarFile The JAR file the JAD names, or null when it is missing.
     * @param devices The names of the devices the build is made for.
     */
    public Build(File jadFile, File jarFile, List<String> devices) {
        _jadFile = jadFile;
        _jarFile = jarFile;
        _devices = devices;
    }

    /**
     * The build's path below its project, e.g. "target/build".
     */
    public String getName() {
        File folder = _jadFile.getParentFile();
        return folder.getParentFile().getName() + "/" + folder.getName();
    }

    public File getJadFile() {
        return _jadFile;
    }

    public File getJarFile() {
        return _jarFile;
    }

    public List<String> getDevices() {
        return _devices;
    }

    public boolean hasDevices() {
        return _devices != null && !_devices.isEmpty();
    }

    public boolean hasJadAndJarFiles() {
        return _jadFile != null && _jadFile.isFile() && _jarFile != null && _jarFile.isFile();
    }

    @Override
    public int compareTo(Build other) {
        return _jadFile.compareTo(other._jadFile);
    }

    @Override
    public String toString() {
        return getName();
    }

}
