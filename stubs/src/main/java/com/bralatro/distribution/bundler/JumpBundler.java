/*
 * Stand-in for the distribution library's Jump project bundler, which no package registry serves:
 * finds an application's builds by reading its project folder.
 */
package com.bralatro.distribution.bundler;

import com.bralatro.distribution.model.Application;
import com.bralatro.distribution.model.Build;
import com.bralatro.distribution.model.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The application is the project, named after its folder; each folder holding a JAD file
 * (usually {@code <project>/<target>/<build>/}) is one of its builds.
 */
public class JumpBundler implements Bundler {

    @Override
    public Bundle createBundle(File projectRoot, ProgressMonitor monitor) throws IOException {
        if (projectRoot == null || !projectRoot.isDirectory()) {
            throw new FileNotFoundException("No project folder " + projectRoot);
        }
        // -1: the amount of work is not known beforehand.
        monitor.beginTask("Examining " + projectRoot.getName() + "...", -1);
        try {
            Application application = new Application(projectRoot.getName());
            collectBuilds(projectRoot.toPath(), projectRoot.toPath(), application, monitor);
            Bundle bundle = new Bundle();
            if (application.hasBuilds()) {
                bundle.getApplications().add(application);
            }
            return bundle;
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Adds the build of a folder, if it holds a JAD file, then those below it, in name order;
     * hidden and linked folders are skipped.
     */
    private void collectBuilds(Path folder, Path root, Application application, ProgressMonitor monitor) throws IOException {
        List<Path> children;
        try (Stream<Path> list = Files.list(folder)) {
            children = list.sorted().toList();
        }
        for (Path child : children) {
            if (child.getFileName().toString().toLowerCase().endsWith(".jad") && Files.isRegularFile(child)) {
                monitor.subTask("Reading " + root.relativize(child) + "...");
                application.getBuilds().add(readBuild(child));
                break;
            }
        }
        for (Path child : children) {
            if (monitor.isCanceled()) {
                return;
            }
            if (Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS) && !child.getFileName().toString().startsWith(".")) {
                collectBuilds(child, root, application, monitor);
            }
        }
    }

    private Build readBuild(Path jad) throws IOException {
        Map<String, String> attributes = new HashMap<String, String>();
        for (String line : new String(Files.readAllBytes(jad), StandardCharsets.UTF_8).split("\\R")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                attributes.putIfAbsent(line.substring(0, colon).replace("\uFEFF", "").trim(), line.substring(colon + 1).trim());
            }
        }
        // The JAR is the last path segment of its URL, without query or fragment.
        String jarName = attributes.getOrDefault("MIDlet-Jar-URL", "").replaceFirst("[?#].*", "");
        jarName = jarName.substring(jarName.lastIndexOf('/') + 1);
        Path jar = jad.resolveSibling(jarName);
        List<String> devices = new ArrayList<String>();
        for (String device : attributes.getOrDefault("Jump-Devices", "").split(",")) {
            if (!device.isBlank()) {
                devices.add(device.trim());
            }
        }
        return new Build(jad.toFile(), !jarName.isEmpty() && Files.isRegularFile(jar) ? jar.toFile() : null, devices);
    }

}
