/*
 * Tests the distribution preference page built on the test shell, with a mocked workbench whose
 * active window is the test window. The first test fills the page and picks FTP. It completes the
 * FTP Configure dialog, whose OK waits for the required fields, and saves with performOk. It then
 * checks each stored value, reopens the page on a new shell to see them reloaded, and checks that
 * Restore Defaults returns the method to Manual. The second checks that account details are
 * refused for a domain with no publish yet, and shown once a bundle has been published to it.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.distribution.bundler.BundlerFactory;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.jumpdesktop.ui.distribution.cascada.PluginTestSupport;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.ProgressMonitorAdapter;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.junit.jupiter.api.Test;

class DistributionPreferencePageTest extends PluginTestSupport {

    private DistributionPreferencePage open() {
        DistributionPreferencePage page = new DistributionPreferencePage();
        // Only getActiveWorkbenchWindow is stubbed on this mock. Any other workbench call the page
        // makes gets the Mockito default, such as null.
        IWorkbench workbench = mock(IWorkbench.class);
        when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
        page.init(workbench);
        page.createControl(shell);
        return page;
    }

    /**
     * The method selector is found by type, not by label: the first Combo under the test shell is
     * taken. This holds only while the page shows one combo.
     */
    private Combo methodCombo(DistributionPreferencePage page) {
        for (Control c : all(shell)) {
            if (c instanceof Combo) {
                return (Combo) c;
            }
        }
        throw new AssertionError("No combo");
    }

    @Test
    void savesItsFieldsAndTheFtpSettingsOfConfigure() {
        DistributionPreferencePage page = open();
        // A fresh page starts with the method set to Manual.
        assertEquals("Manual", methodCombo(page).getText());
        field(shell, "Publish URL:").setText("http://apps.example/game");
        field(shell, "Mobile phone number:").setText("+15550100");
        methodCombo(page).select(methodCombo(page).indexOf("FTP"));
        // The handler is registered before Configure... is pressed, so it is ready when the FTP
        // dialog opens.
        onShell("Configure FTP Publish Method", s -> {
            // The host is typed with surrounding spaces, and it must be stored trimmed, as
            // "ftp.example".
            field(s, "Host:").setText(" ftp.example ");
            field(s, "Username:").setText("publisher");
            // With a host and username but no password, OK stays disabled. It enables once the
            // password and directory are filled in.
            assertFalse(button(s, "OK").isEnabled());
            field(s, "Password:").setText("secret");
            field(s, "Directory:").setText("game");
            assertTrue(button(s, "OK").isEnabled());
            press(button(s, "OK"));
        });
        press(button(shell, "Configure..."));
        awaitSteps();
        // performOk must succeed, and it is what writes the page's values to the preference store
        // read below.
        assertTrue(page.performOk());
        assertEquals("http://apps.example/game", prefs.getString(DistributionPreferenceConstants.P_PUBLISH_URL));
        assertEquals("+15550100", prefs.getString(DistributionPreferenceConstants.P_MOBILE_PHONE_NUMBER));
        assertEquals("FTP", prefs.getString(DistributionPreferenceConstants.P_PUBLISH_METHOD));
        assertEquals("ftp.example", prefs.getString(DistributionPreferenceConstants.P_FTP_HOST));
        assertEquals("game", prefs.getString(DistributionPreferenceConstants.P_FTP_DIRECTORY));
        // Remote verification is stored as "true" although the dialog never touched it.
        assertEquals("true", prefs.getString(DistributionPreferenceConstants.P_FTP_REMOTE_VERIFICATION));
        // The old shell is disposed and a new one made, and the mocked window is pointed at it.
        // The reopened page then builds fresh controls from the stored preferences alone.
        shell.dispose();
        shell = new org.eclipse.swt.widgets.Shell(display);
        when(window.getShell()).thenReturn(shell);

        DistributionPreferencePage reopened = open();
        assertEquals("FTP", methodCombo(reopened).getText());
        onShell("Configure FTP Publish Method", s -> {
            // The username comes back from the store, which shows the FTP settings are reloaded
            // when Configure reopens.
            assertEquals("publisher", field(s, "Username:").getText());
            s.close();
        });
        press(button(shell, "Configure..."));
        awaitSteps();
        // Restore Defaults resets the combo to Manual. Nothing is saved afterwards, so the check
        // is on the control only.
        press(button(shell, "Restore Defaults"));
        assertEquals("Manual", methodCombo(reopened).getText());
    }

    @Test
    void showsAccountDetailsOnlyAfterAPublishForTheWebDomain() throws Exception {
        DistributionPreferencePage page = open();
        // The domain is unique per run, so no earlier publish can already have created its
        // account.
        String domain = "details-" + System.nanoTime() + ".example";
        field(shell, "Web domain:").setText(domain);
        String[] error = new String[1];
        onShell("Distribution", s -> {
            error[0] = text(s);
            s.close();
        });
        press(button(shell, "Account Details..."));
        awaitSteps();
        // Before any publish to the domain, the details button gives an error message instead of
        // the details.
        assertTrue(error[0].contains("not available until you publish"), error[0]);

        File project = new File(temp, "Game");
        build(project, "phones", "small", "Nokia 6230");
        CascadaIntegrationService service = (CascadaIntegrationService) ServicePreferencePlugin
                .getServiceProxy("CascadaIntegrationService", CascadaIntegrationService.class);
        // The bundle is published to the domain through the same service the page asks for
        // details.
        service.publishBundle(BundlerFactory.constructBundler("Jump").createBundle(project,
                new ProgressMonitorAdapter(new NullProgressMonitor())), "http://apps.example/game", "production", domain);
        String[] details = new String[1];
        onShell("Account Details", s -> {
            details[0] = text(s);
            s.close();
        });
        press(button(shell, "Account Details..."));
        awaitSteps();
        // After the publish, the details contain the domain and no "Unknown" field.
        assertFalse(details[0].contains("Unknown"), details[0]);
        assertTrue(details[0].contains(domain), details[0]);
    }

}
