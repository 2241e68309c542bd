/*
 * Tests the publish action from selection to results. Each test sets preferences and, where
 * needed, builds a project folder, then registers handlers for the dialogs it expects by title.
 * Only then does it run the action on a selection of that project and wait for the queued steps.
 * The first test accepts the terms, finishes the wizard and reads the results text. It also opens
 * the written archive to check its entries and the JAR URL in a JAD. The others check that invalid
 * preferences are refused with an error and that declining the terms stops the publish before
 * anything is written.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatro.jumpdesktop.ui.distribution.cascada.PluginTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class PublishApplicationActionTest extends PluginTestSupport {

    /**
     * Binds a fresh action to the test window, then gives it a one-element selection holding the
     * project made from the folder. Null is passed for the action argument of selectionChanged.
     */
    private PublishApplicationAction startAction(File projectFolder) {
        PublishApplicationAction action = new PublishApplicationAction();
        action.init(window);
        action.selectionChanged(null, new StructuredSelection(project(projectFolder)));
        return action;
    }

    @Test
    void publishesTheCheckedBuildsManuallyAndShowsTheReply() throws Exception {
        File project = new File(temp, "Game");
        build(project, "phones", "small", "Nokia 6230");
        build(project, "phones", "large", "Nokia N95, Motorola V3");
        prefs.setValue("publishUrlPreference", "http://apps.example/game/");
        // The web domain is made unique with System.nanoTime, so this run's account starts fresh
        // even if other tests publish through the same service.
        prefs.setValue("webDomainPreference", "game-" + System.nanoTime() + ".example");
        // A one-element array lets the dialog handler hand the text back, because a lambda can
        // only capture effectively final locals.
        String[] results = new String[1];
        onShell("Distribution Terms of Use", s -> {
            // OK must stay disabled until the acceptance button is pressed, so the terms cannot be
            // confirmed without accepting them.
            assertFalse(button(s, "OK").isEnabled());
            press(button(s, "I accept these terms of use"));
            press(button(s, "OK"));
        });
        onShell("Publish Application", s -> press(button(s, "Finish")));
        onShell("Publish Application Results", s -> {
            results[0] = text(s);
            s.close();
        });
        // All three handlers are registered before run, so each is in place when the action opens
        // its dialog.
        startAction(project).run(null);
        awaitSteps();

        // The archive is expected under temp/zips and named after the project folder: "Game" gives
        // zips/Game.zip.
        File zip = new File(temp, "zips/Game.zip");
        assertTrue(results[0].contains(zip.getAbsolutePath()), results[0]);
        assertTrue(results[0].contains("Published application 'Game'"), results[0]);
        // Two builds were made above, phones/small and phones/large, so the reply must count 2.
        assertTrue(results[0].contains("2 builds"), results[0]);
        try (ZipFile archive = new ZipFile(zip)) {
            List<String> names = new ArrayList<String>();
            Collections.list(archive.entries()).forEach(e -> names.add(e.getName()));
            // The entries are sorted so the comparison does not depend on the order in which they
            // were written.
            Collections.sort(names);
            assertEquals(List.of("phones/large/app.jad", "phones/large/app.jar", "phones/small/app.jad",
                    "phones/small/app.jar"), names);
            String jad = new String(archive.getInputStream(archive.getEntry("phones/small/app.jad")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(jad.contains("MIDlet-Jar-URL: http://apps.example/game/phones/small/app.jar"), jad);
        }
        // Accepting the terms must record that first use is over, so the terms are not asked for
        // again.
        assertTrue(prefs.getBoolean("notFirstTimeUsePreference"));
    }

    @Test
    void refusesToPublishWithInvalidPreferences() {
        List<String> errors = new ArrayList<String>();
        File project = new File(temp, "Game");
        // Three invalid settings are tried in turn, and error i is checked against setting i
        // below.
        for (String[] setting : new String[][] { { "publishUrlPreference", "" },
                { "publishUrlPreference", "apps.example/game" }, { "publishMethodPreference", "FTP" } }) {
            // The URL is reset to a valid value on every pass, so each pass has only its own
            // fault. After the second pass this undoes the bad URL; the FTP pass then leaves only
            // the method invalid.
            prefs.setValue("publishUrlPreference", "http://apps.example/game/");
            prefs.setValue(setting[0], setting[1]);
            onShell("Distribution", s -> {
                errors.add(text(s));
                s.close();
            });
            startAction(project).run(null);
            awaitSteps();
        }
        assertTrue(errors.get(0).contains("you have not set the Publish url"), errors.get(0));
        assertTrue(errors.get(1).contains("Publish url in your Distribution preferences is invalid"), errors.get(1));
        // FTP is chosen with no host, username or password set, so its configuration counts as
        // invalid.
        assertTrue(errors.get(2).contains("configuration for the 'FTP' publish method is invalid"), errors.get(2));
    }

    @Test
    void stopsWhenTheTermsAreDeclined() throws Exception {
        File project = new File(temp, "Game");
        build(project, "phones", "small", "Nokia 6230");
        prefs.setValue("publishUrlPreference", "http://apps.example/game/");
        onShell("Distribution Terms of Use", s -> press(button(s, "Cancel")));
        startAction(project).run(null);
        awaitSteps();
        // Declining leaves the first-use flag false, so the terms will be shown again on the next
        // publish.
        assertFalse(prefs.getBoolean("notFirstTimeUsePreference"));
        // No zips folder means the archive step was never reached.
        assertFalse(new File(temp, "zips").exists());
    }

}
