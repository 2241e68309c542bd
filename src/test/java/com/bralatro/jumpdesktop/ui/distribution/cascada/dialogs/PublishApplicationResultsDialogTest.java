/*
 * Tests the results dialog after a real publish. Setup bundles a one-build project and publishes
 * it to a fresh domain for target "production". It then opens the dialog without blocking, with
 * the sender number, method, archive path, results, application and service set. Each reply goes
 * through replyTo, which collects the text of the "Distribution" message raised by a button press.
 * The tests check a sent recommendation, the refusal of a malformed number, the credit charged,
 * and an SMS approval request for the publish target.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.distribution.bundler.BundlerFactory;
import com.bralatro.distribution.model.Bundle;
import com.bralatro.distribution.model.PublishResults;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.jumpdesktop.ui.distribution.cascada.PluginTestSupport;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.ProgressMonitorAdapter;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PublishApplicationResultsDialogTest extends PluginTestSupport {

    private CascadaIntegrationService service;
    private String domain;
    private PublishApplicationResultsDialog dialog;
    private final List<String> replies = new ArrayList<String>();

    @BeforeEach
    void publish() throws Exception {
        File project = new File(temp, "Game");
        build(project, "phones", "small", "Nokia 6230");
        Bundle bundle = BundlerFactory.constructBundler("Jump").createBundle(project,
                new ProgressMonitorAdapter(new NullProgressMonitor()));
        service = (CascadaIntegrationService) ServicePreferencePlugin.getServiceProxy("CascadaIntegrationService",
                CascadaIntegrationService.class);
        // The domain is unique per run, so the credit count read below belongs only to this test's
        // account.
        domain = "results-" + System.nanoTime() + ".example";
        // The target "production" given here is the one the SMS approval reply must name.
        PublishResults published = service.publishBundle(bundle, "http://apps.example/game", "production", domain);
        dialog = new PublishApplicationResultsDialog(shell);
        dialog.setSenderPhoneNumber("+15550100");
        dialog.setPublishMethod(PublishMethod.MANUAL);
        dialog.setBuildLocation(new File(temp, "zips/Game.zip").getPath());
        dialog.setPublishResults(published);
        dialog.setApplication(bundle.getFirstApplication());
        dialog.setCascadaIntegrationService(service);
        // With blocking off, the JFace open() returns at once, so the test can go on to drive the
        // dialog's shell itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    /**
     * Registers the message handler before pressing the button, so the message box raised by the
     * press is caught. The button is looked up by its label on the dialog's shell.
     */
    private void replyTo(String buttonText) {
        onShell("Distribution", s -> {
            replies.add(text(s));
            s.close();
        });
        press(button(dialog.getShell(), buttonText));
        awaitSteps();
    }

    @Test
    void sendsARecommendationAndShowsTheRefusalOfABadNumber() {
        // Credits are read before either send, so the charge can be measured afterwards.
        int credits = service.getAccountDetails(domain).getCredits();
        field(dialog.getShell(), "Recipient Phone Number:").setText("+1 555 0199");
        replyTo("Send");
        field(dialog.getShell(), "Recipient Phone Number:").setText("not a number");
        replyTo("Send");
        assertTrue(replies.get(0).contains("Sent a recommendation of 'Game' to +1 555 0199"), replies.get(0));
        // A refusal reads "Recommendation to <number>:" followed by a blank line and the reason,
        // here that the text is not a phone number.
        assertTrue(replies.get(1).contains("Recommendation to not a number:\n\n'not a number' is not a phone number"),
                replies.get(1));
        // Two sends are made but only one credit is charged. The valid number costs one and the
        // refused one costs nothing: with 10 credits before, 9 must remain.
        assertEquals(credits - 1, service.getAccountDetails(domain).getCredits());
    }

    @Test
    void requestsSmsApprovalForThePublishTarget() {
        replyTo("Request SMS Approval");
        assertTrue(replies.get(0).contains("requested for target 'production'"), replies.get(0));
    }

}
