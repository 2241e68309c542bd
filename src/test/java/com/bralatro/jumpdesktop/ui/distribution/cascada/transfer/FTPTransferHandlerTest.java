/*
 * Tests the FTP transfer handler against an embedded Apache FtpServer on loopback. The server has
 * one user whose home is a temp folder. A one-build project is bundled and zipped, and the FTP
 * preferences are set. The handler built from them must report itself configured, return the ftp
 * URL of the target directory, and leave the archive's JAD and JAR unpacked under that directory
 * on the server. After the password is changed, a new handler's transfer must fail with an
 * IOException carrying FTP reply 530. The server is stopped in finally, even when an assertion
 * fails.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatro.distribution.bundler.BundlerFactory;
import com.bralatro.distribution.model.Bundle;
import com.bralatro.distribution.zip.CascadaZipGenerator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.PluginTestSupport;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.ProgressMonitorAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class FTPTransferHandlerTest extends PluginTestSupport {

    @Test
    void writesTheArchiveUnderTheDirectoryOfTheFtpServer() throws Exception {
        File served = new File(temp, "served");
        served.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which can only be read back after the server
        // starts.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("publisher");
        user.setPassword("secret");
        user.setHomeDirectory(served.getAbsolutePath());
        // Without WritePermission the FtpServer user could log in but not store files, and the
        // upload would fail.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            // The cast to DefaultFtpServer gives access to the listener, which knows the port
            // actually bound.
            int port = ((DefaultFtpServer) server).getListener("default").getPort();
            File project = new File(temp, "Game");
            build(project, "phones", "small", "Nokia 6230");
            Bundle bundle = BundlerFactory.constructBundler("Jump").createBundle(project,
                    new ProgressMonitorAdapter(new NullProgressMonitor()));
            // The archive's JADs point at the HTTP base given here, which is checked later in the
            // uploaded copy.
            File zip = CascadaZipGenerator.generateArchive(bundle, new File(temp, "zips").getPath(), "http://apps.example/game");

            prefs.setValue("publishMethodPreference", "FTP");
            // The host preference carries the port as host:port.
            prefs.setValue("ftpHostPreference", "127.0.0.1:" + port);
            prefs.setValue("ftpUsernamePreference", "publisher");
            prefs.setValue("ftpPasswordPreference", "secret");
            prefs.setValue("ftpDirectoryPreference", "apps/game");
            TransferHandler handler = TransferHandlerFactory.constructTransferHandler(prefs);
            assertTrue(handler.isProperlyConfigured());
            assertEquals("ftp://127.0.0.1:" + port + "/apps/game/", handler.transferArchive(zip));
            // The archive is stored unpacked, with its target/build paths kept under the server
            // home plus apps/game.
            File jad = new File(served, "apps/game/phones/small/app.jad");
            assertTrue(Files.readString(jad.toPath()).contains("MIDlet-Jar-URL: http://apps.example/game/phones/small/app.jar"));
            assertTrue(new File(served, "apps/game/phones/small/app.jar").isFile());

            // Only the password changes, so a refused login is the only reason the next transfer
            // can fail.
            prefs.setValue("ftpPasswordPreference", "wrong");
            IOException refused = assertThrows(IOException.class,
                    () -> TransferHandlerFactory.constructTransferHandler(prefs).transferArchive(zip));
            // 530 is the FTP reply for a login that is not accepted, and it must appear in the
            // exception message.
            assertTrue(refused.getMessage().contains("530"), refused.getMessage());
        } finally {
            server.stop();
        }
    }

}
