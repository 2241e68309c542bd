/*
 * Tests how BuildStructureRunnable turns a selected resource into available builds and preselected
 * builds. A project is laid out with complete and incomplete builds. The runnable is then run at
 * once with a NullProgressMonitor on the project, a target folder, and files inside builds. Builds
 * are compared by name, written as target/build.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bralatro.distribution.model.Build;
import com.bralatro.jumpdesktop.ui.distribution.cascada.PluginTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class BuildStructureRunnableTest extends PluginTestSupport {

    /**
     * Keeps the builds' iteration order, so the assertions also check the order the runnable
     * returns.
     */
    private List<String> names(Iterable<Build> builds) {
        List<String> names = new ArrayList<String>();
        builds.forEach(b -> names.add(b.getName()));
        return names;
    }

    private BuildStructureRunnable examine(IResource selected) throws Exception {
        BuildStructureRunnable run = new BuildStructureRunnable(selected);
        run.run(new NullProgressMonitor());
        return run;
    }

    @Test
    void offersCompleteBuildsAndSelectsThoseOfTheSelectedTarget() throws Exception {
        File root = new File(temp, "Game");
        build(root, "phones", "small", "Nokia 6230");
        build(root, "phones", "large", "Nokia N95, Motorola V3");
        File big = build(root, "tablets", "big", "Tab 1");
        // A build with an empty device list is made, which must be left out of the available
        // builds.
        build(root, "tablets", "nodevices", "");
        // A build whose JAR is deleted must also be left out. Only phones/large, phones/small and
        // tablets/big remain, in name order.
        new File(build(root, "tablets", "nojar", "Tab 2"), "app.jar").delete();
        IProject project = project(root);

        BuildStructureRunnable all = examine(project);
        assertEquals(List.of("phones/large", "phones/small", "tablets/big"), names(all.getAvailableBuilds()));
        // Selecting the whole project preselects every available build.
        assertEquals(names(all.getAvailableBuilds()), names(all.getSelectedBuilds()));

        // Selecting the tablets folder preselects only tablets/big, the one complete build of that
        // target.
        assertEquals(List.of("tablets/big"), names(examine(resource(new File(root, "tablets"), project)).getSelectedBuilds()));
        // A file inside a build selects every build of that build's target.
        assertEquals(List.of("phones/large", "phones/small"),
                names(examine(resource(new File(root, "phones/small/app.jad"), project)).getSelectedBuilds()));
        // A file inside tablets/big gives tablets/big. It is also the only complete build of its
        // target, the same set the rule on the previous assertion gives.
        assertEquals(List.of("tablets/big"), names(examine(resource(new File(big, "app.jar"), project)).getSelectedBuilds()));
    }

    @Test
    void findsNoApplicationInAProjectWithoutJad() throws Exception {
        File root = new File(temp, "Empty");
        new File(root, "src").mkdirs();
        // A project with only a src folder and no JAD file yields a bundle with no application.
        assertFalse(examine(project(root)).getBundle().hasApplications());
    }

}
