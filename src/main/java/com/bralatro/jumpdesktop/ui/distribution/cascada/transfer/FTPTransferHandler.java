/*
 * Uploads every file entry of a publish archive to an FTP server under a configured directory,
 * then returns the resulting ftp URL. It connects, logs in and switches to binary passive
 * transfers. It creates each folder of an entry's path before storing the entry, and it
 * disconnects whatever the outcome. Any refused step becomes an IOException that carries the
 * server's reply.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.transfer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Writes the entries of the archive to a directory of an FTP server, which is expected to map to
 * the publish URL.
 */
public class FTPTransferHandler implements TransferHandler {

    private String _host;
    private String _username;
    private String _password;
    private String _directory;
    private boolean _remoteVerification;

    public FTPTransferHandler(String host, String username, String password, String directory,
                              boolean remoteVerification) {
        _host = host;
        _username = username;
        _password = password;
        // A null directory becomes empty, which uploads into the login directory.
        _directory = StringUtils.trimToEmpty(directory);
        _remoteVerification = remoteVerification;
    }

    public boolean isProperlyConfigured() {
        // The directory may be blank; host, user name and password may not.
        return !StringUtils.isBlank(_host) && !StringUtils.isBlank(_username) && !StringUtils.isBlank(_password);
    }

    public String transferArchive(File zipFile) throws IOException {
        // A "host:port" form picks the port; otherwise the FTP default is used.
        String hostName = StringUtils.substringBefore(_host.trim(), ":");
        String port = StringUtils.substringAfter(_host.trim(), ":");
        FTPClient ftp = new FTPClient();
        ftp.setRemoteVerificationEnabled(_remoteVerification);
        ftp.connect(hostName, port.length() == 0 ? ftp.getDefaultPort() : Integer.parseInt(port));
        try {
            check(ftp, ftp.login(_username, _password), "Login refused");
            // Binary type keeps the jar and jad bytes unchanged in transit.
            check(ftp, ftp.setFileType(FTP.BINARY_FILE_TYPE), "Binary mode refused");
            ftp.enterLocalPassiveMode();
            // "pub" and "pub/" both become "pub/", so entry names can be appended directly.
            String base = _directory.length() == 0 ? "" : StringUtils.removeEnd(_directory, "/") + "/";
            makeDirectories(ftp, base);
            ZipFile zip = new ZipFile(zipFile);
            try {
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    String path = base + entry.getName();
                    // For base "pub/" and entry "a/b/app.jar" the path is "pub/a/b/app.jar", and
                    // "pub/a/b/" is created first; a top-level entry needs only the base.
                    makeDirectories(ftp, path.substring(0, path.lastIndexOf('/') + 1));
                    check(ftp, ftp.storeFile(path, zip.getInputStream(entry)), "Could not store " + path);
                }
            } finally {
                zip.close();
            }
            ftp.logout();
            return "ftp://" + _host.trim() + "/" + base;
        } finally {
            ftp.disconnect();
        }
    }

    // Creates each folder of a path ending in '/' that the server does not have yet.
    private void makeDirectories(FTPClient ftp, String path) throws IOException {
        // Starting at index 1 skips a leading slash. For "pub/a/" it calls makeDirectory on "pub"
        // and then "pub/a", ignoring each result since the folder may already exist; an empty path
        // makes no calls.
        int slash = path.indexOf('/', 1);
        while (slash > 0) {
            ftp.makeDirectory(path.substring(0, slash));
            slash = path.indexOf('/', slash + 1);
        }
    }

    private void check(FTPClient ftp, boolean ok, String what) throws IOException {
        if (!ok) {
            throw new IOException(what + ": " + StringUtils.trim(ftp.getReplyString()));
        }
    }

}
