/*
 * Publishes by leaving the archive where it was written: transferArchive only reports the
 * archive's absolute path, and configuration needs just a non-blank zip location.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.transfer;

import org.apache.commons.lang.StringUtils;

import java.io.File;

/**
 * Leaves the archive where it was written, for the user to upload so that its builds are served
 * at the publish URL.
 */
public class ManualTransferHandler implements TransferHandler {

    private String _zipLocation;

    public ManualTransferHandler(String zipLocation) {
        _zipLocation = zipLocation;
    }

    public boolean isProperlyConfigured() {
        return !StringUtils.isBlank(_zipLocation);
    }

    public String transferArchive(File zipFile) {
        return zipFile.getAbsolutePath();
    }

}
