package com.bralatro.jumpdesktop.ui.distribution.cascada.transfer;

import java.io.File;
import java.io.IOException;

/**
 * Brings a publish archive to where the publish URL serves it.
 */
public interface TransferHandler {

    /**
     * Determines if the handler has the settings it needs.
     * 
     * @return True if configured, false otherwise.
     */
    boolean isProperlyConfigured();

    /**
     * Transfers the builds of an archive.
     * 
     * @param zipFile The archive.
     * @return Where the builds now are.
     * @throws IOException If the transfer fails.
     */
    String transferArchive(File zipFile) throws IOException;

}
