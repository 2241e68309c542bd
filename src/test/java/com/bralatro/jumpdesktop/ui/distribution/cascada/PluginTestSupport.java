/*
 * Support for plug-in tests that need no OSGi framework. Before each test it starts the Activator
 * against a mocked bundle context and loads the default preferences. It mocks a workbench window
 * whose run executes runnables synchronously, and starts a 100 ms timer that drives modal dialogs.
 * A test queues steps with onShell, triggers the code that opens the dialogs, then calls
 * awaitSteps. The static helpers find widgets inside a dialog and create build folders and mocked
 * workspace resources.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.bralatro.jumpdesktop.ui.distribution.cascada.preferences.DistributionPreferenceInitializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs the plug-in outside OSGi: the host's services are replaced at the seam (a started Activator
 * whose preference store is a JFace PreferenceStore and whose log is a list, and a workbench
 * window that runs its runnables in place), and modal dialogs are driven by queued steps.
 */
public abstract class PluginTestSupport {

    protected Display display;
    protected Shell shell;
    protected IPreferenceStore prefs;
    protected IWorkbenchWindow window;
    protected final List<String> loggedErrors = new ArrayList<String>();
    /**
     * Shells that no step expected: closed after a few seconds, their title and text kept here.
     */
    protected final List<String> unexpectedShells = new ArrayList<String>();
    /**
     * Each entry holds a shell title and the Consumer to run on it; only the head entry is ever
     * compared with open shells.
     */
    private final Deque<Object[]> _steps = new ArrayDeque<Object[]>();
    /**
     * Collected on the timer, where a thrown error would not reach the test; awaitSteps rethrows
     * the first one.
     */
    private final List<Throwable> _stepFailures = new ArrayList<Throwable>();
    /**
     * The first time each unmatched shell was seen, used for the three-second timeout.
     */
    private final java.util.Map<Shell, Long> _seen = new java.util.HashMap<Shell, Long>();
    private BundleContext _context;

    @TempDir
    protected File temp;

    @BeforeEach
    void startPlugin() throws Exception {
        // Set before the plug-in starts, so code that reads this property during the test sees the
        // publish, recommend and view permissions.
        System.setProperty("jump.user.permissions", "USER_PERMISSION_PERFORM_CASCADA_PUBLISH,"
                + "USER_PERMISSION_PERFORM_CASCADA_RECOMMEND,USER_PERMISSION_VIEW_CASCADA_USER");
        display = Display.getDefault();
        shell = new Shell(display);
        // A plain in-memory store, which the Activator below returns in place of the plug-in's
        // own.
        prefs = new PreferenceStore();
        Bundle bundle = mock(Bundle.class);
        when(bundle.getSymbolicName()).thenReturn(Activator.PLUGIN_ID);
        when(bundle.getHeaders()).thenReturn(new Hashtable<String, String>(java.util.Map.of("Bundle-Name", "Distribution")));
        when(bundle.getEntry("/icons/device.gif")).thenReturn(new File("icons/device.gif").toURI().toURL());
        BundleContext context = _context = mock(BundleContext.class);
        when(context.getBundle()).thenReturn(bundle);
        // Overriding the store and the log lets tests set preferences directly and inspect
        // loggedErrors.
        new Activator() {
            @Override
            public IPreferenceStore getPreferenceStore() {
                return prefs;
            }

            @Override
            public void logError(String msg, Throwable t) {
                loggedErrors.add(msg + " " + t);
            }
        }.start(context);
        new DistributionPreferenceInitializer().initializeDefaultPreferences();
        // Points the preference named zipLocationPreference at a folder under the per-test
        // temporary directory.
        prefs.setValue("zipLocationPreference", new File(temp, "zips").getPath());
        window = mock(IWorkbenchWindow.class);
        when(window.getShell()).thenReturn(shell);
        // Answers window.run(fork, cancelable, runnable) by running the runnable on the calling
        // thread with a NullProgressMonitor, so the work is done before run returns.
        doAnswer(call -> {
            ((IRunnableWithProgress) call.getArgument(2)).run(new NullProgressMonitor());
            return null;
        }).when(window).run(anyBoolean(), anyBoolean(), any());
        // Started before the test body, so steps are polled while the test blocks in a modal
        // dialog's event loop.
        display.timerExec(100, this::runSteps);
    }

    @AfterEach
    void stopPlugin() throws Exception {
        display.timerExec(-1, this::runSteps);
        for (Shell s : display.getShells()) {
            s.dispose();
        }
        Activator.getDefault().stop(_context);
    }

    /**
     * Queues a step to run on the next shell with this title, once the steps before it have run.
     */
    protected void onShell(String title, Consumer<Shell> step) {
        _steps.add(new Object[] { title, step });
    }

    @SuppressWarnings("unchecked")
    private void runSteps() {
        // Rescheduled first, so polling continues whichever path the rest of this call takes.
        display.timerExec(100, this::runSteps);
        Object[] next = _steps.peek();
        for (Shell s : display.getShells()) {
            // Skips hidden shells, the test's own parent shell and progress dialogs, which close
            // by themselves.
            if (!s.isVisible() || s == shell || "Progress Information".equals(s.getText())) {
                continue;
            }
            // At most one shell is handled per tick; returning makes the next step wait for a
            // later tick and a fresh list of shells.
            if (next != null && next[0].equals(s.getText())) {
                _steps.remove();
                try {
                    ((Consumer<Shell>) next[1]).accept(s);
                } catch (Throwable t) {
                    // The shell is closed so its modal loop ends and the test can go on to
                    // awaitSteps.
                    _stepFailures.add(t);
                    s.close();
                }
                return;
            }
            // The clock starts the first time an unmatched shell is seen. After more than 3000 ms
            // it is closed and reported, so an unexpected dialog does not hang the test.
            _seen.putIfAbsent(s, System.currentTimeMillis());
            if (System.currentTimeMillis() - _seen.get(s) > 3000) {
                unexpectedShells.add(s.getText() + ": " + text(s));
                s.close();
                return;
            }
        }
    }

    /**
     * Spins the event loop until every queued step has run, and fails with the first step's error.
     */
    protected void awaitSteps() {
        // Spins for at most 20 seconds; steps still queued after that are reported below.
        long end = System.currentTimeMillis() + 20000;
        while (!_steps.isEmpty() && System.currentTimeMillis() < end) {
            // Dispatches pending events, among them the runSteps timer; sleep waits for the next
            // event when none is queued.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // A failed step takes precedence over leftover steps and unexpected shells.
        if (!_stepFailures.isEmpty()) {
            throw new AssertionError(_stepFailures.get(0));
        }
        if (!_steps.isEmpty() || !unexpectedShells.isEmpty()) {
            throw new AssertionError("Waiting for " + (_steps.isEmpty() ? "nothing" : _steps.peek()[0])
                    + "; unexpected " + unexpectedShells);
        }
    }

    /**
     * Finds the button whose text, without mnemonics, is given.
     */
    protected static Button button(Composite parent, String text) {
        for (Control c : all(parent)) {
            // Mnemonic ampersands are stripped, so "&Send" is found as "Send".
            if (c instanceof Button && text.equals(((Button) c).getText().replace("&", ""))) {
                return (Button) c;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /**
     * Finds the text field that follows the label whose text, without mnemonics, is given.
     */
    protected static Text field(Composite parent, String label) {
        List<Control> controls = all(parent);
        // Stops one short of the end so that i + 1 is always a valid index; the control after the
        // label must be a Text, or the cast fails.
        for (int i = 0; i < controls.size() - 1; i++) {
            if (controls.get(i) instanceof Label && label.equals(((Label) controls.get(i)).getText().replace("&", ""))) {
                return (Text) controls.get(i + 1);
            }
        }
        throw new AssertionError("No field " + label);
    }

    /**
     * Presses a button, ticking it first when it is a check box.
     */
    protected static void press(Button button) {
        // setSelection fires no event, so a check box is ticked by hand before the Selection
        // listeners are notified.
        if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, null);
    }

    /**
     * All the text that the labels and text fields below a composite show.
     */
    protected static String text(Composite parent) {
        StringBuilder sb = new StringBuilder();
        for (Control c : all(parent)) {
            if (c instanceof Label) {
                sb.append(((Label) c).getText()).append('\n');
            } else if (c instanceof Text) {
                sb.append(((Text) c).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    protected static List<Control> all(Composite parent) {
        // Depth-first in creation order, so a label comes directly before the field created after
        // it.
        List<Control> controls = new ArrayList<Control>();
        for (Control c : parent.getChildren()) {
            controls.add(c);
            if (c instanceof Composite) {
                controls.addAll(all((Composite) c));
            }
        }
        return controls;
    }

    /**
     * Writes a build in the README's layout: project/target/build/app.jad and app.jar.
     */
    protected static File build(File project, String target, String build, String devices) throws IOException {
        // For target "phone" and build "b1" the folder is project/phone/b1, and devices becomes
        // the Jump-Devices value in the jad.
        File folder = new File(project, target + "/" + build);
        folder.mkdirs();
        Files.write(new File(folder, "app.jar").toPath(), new byte[] { 'P', 'K' });
        File jad = new File(folder, "app.jad");
        Files.write(jad.toPath(), ("MIDlet-Name: App\nMIDlet-Jar-URL: app.jar\nJump-Devices: " + devices + "\n")
                .getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /**
     * A workspace project at a folder; the selection of a resource below it is made with resource.
     */
    protected static IProject project(File folder) {
        IProject project = mock(IProject.class);
        when(project.getLocation()).thenReturn(new Path(folder.getAbsolutePath()));
        when(project.getProject()).thenReturn(project);
        return project;
    }

    protected static org.eclipse.core.resources.IResource resource(File file, IProject project) {
        org.eclipse.core.resources.IResource resource = mock(org.eclipse.core.resources.IResource.class);
        // The resource reports its own location and the given project as its owner.
        when(resource.getLocation()).thenReturn(new Path(file.getAbsolutePath()));
        when(resource.getProject()).thenReturn(project);
        return resource;
    }

}
