/*
 * Stand-in for the distribution library's archive generator, which no package registry serves:
 * packs an application's builds into the archive that is put where the publish URL serves it.
 */
package com.bralatro.distribution.zip;

import com.bralatro.distribution.model.Application;
import com.bralatro.distribution.model.Build;
import com.bralatro.distribution.model.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CascadaZipGenerator {

    /**
     * Writes {@code <zipLocation>/<application name>.zip}, holding the JAD and JAR of each build
     * of the bundle's first application under {@code <target>/<build>/}. Each JAD's
     * MIDlet-Jar-URL is rewritten to {@code <publishUrl>/<target>/<build>/<jar name>}.
     *
     * @return The archive.
     * @throws IllegalArgumentException If the bundle has no application.
     * @throws IOException If a build has no JAR or a file cannot be read or written.
     */
    public static File generateArchive(Bundle bundle, String zipLocation, String publishUrl) throws IOException {
        Application application = bundle == null ? null : bundle.getFirstApplication();
        if (application == null) {
            throw new IllegalArgumentException("The bundle holds no application.");
        }
        Path zip = Files.createDirectories(Paths.get(zipLocation)).resolve(application.getName() + ".zip");
        String baseUrl = publishUrl.replaceFirst("/+$", "");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (Build build : application.getBuilds()) {
                if (build.getJarFile() == null) {
                    throw new FileNotFoundException("Build " + build.getName() + " has no JAR file.");
                }
                String folder = build.getName() + "/";
                String jarName = build.getJarFile().getName();
                String jad = new String(Files.readAllBytes(build.getJadFile().toPath()), StandardCharsets.UTF_8);
                jad = jad.replaceAll("(?m)^(\uFEFF?[ \t]*MIDlet-Jar-URL[ \t]*:).*$",
                                       "$1 " + Matcher.quoteReplacement(baseUrl + "/" + folder + jarName));
                out.putNextEntry(new ZipEntry(folder + build.getJadFile().getName()));
                out.write(jad.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
                out.putNextEntry(new ZipEntry(folder + jarName));
                Files.copy(build.getJarFile().toPath(), out);
                out.closeEntry();
            }
        }
        return zip.toFile();
    }

}
