/*
 * A one-page wizard that lists a bundle's available builds in a checkbox table and, on Finish,
 * removes the unchecked builds from the bundle's first application. The constructor copies the
 * bundle and the available and preselected builds into a shared structure. The page writes the
 * checked builds back into that structure after every change, and performFinish reads them from
 * there. Finish is possible only while at least one build is checked.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.wizards;

import com.bralatro.distribution.model.Application;
import com.bralatro.distribution.model.Build;
import com.bralatro.distribution.model.Bundle;
import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.model.PublishApplicationStructure;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.BuildStructureRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Lets the user choose which builds of the application to publish.
 */
public class PublishApplicationWizard extends Wizard {

    // The bundle, its available builds and the builds currently checked.
    private PublishApplicationStructure _structure = new PublishApplicationStructure();
    private BuildsPage _buildsPage;
    
    /**
     * Ctor.
     * 
     * @param results The examined filesystem; its selected builds start checked.
     */
    public PublishApplicationWizard(BuildStructureRunnable results) {
        _structure.setBundle(results.getBundle());
        _structure.setAvailableBuilds(results.getAvailableBuilds());
        // The preselected builds become the rows that start checked on the page.
        _structure.setSelectedBuilds(results.getSelectedBuilds());
        setWindowTitle("Publish Application");
    }
    
    /**
     * @see Wizard#addPages()
     */
    public void addPages() {
        _buildsPage = new BuildsPage();
        addPage(_buildsPage);
    }
    
    /**
     * Narrows the application to the checked builds.
     * 
     * @see Wizard#performFinish()
     */
    public boolean performFinish() {
        Application application = getApplication();
        // Without an application the bundle is left unchanged and Finish still succeeds. With
        // builds A, B and C and only B checked, A and C are removed, compared through Build's
        // equals.
        if (application != null) {
            // Application.getBuilds() is the live list, so this narrows the bundle itself.
            application.getBuilds().retainAll(Arrays.asList(_structure.getSelectedBuildsAsArray()));
        }
        return true;
    }
    
    /**
     * Gets the bundle; after finishing, it holds only the checked builds.
     * 
     * @return The bundle.
     */
    public Bundle getBundle() {
        return _structure.getBundle();
    }
    
    /**
     * Gets the bundle's first application.
     * 
     * @return The application, or null if there is none.
     */
    public Application getApplication() {
        // Null when the structure reports no application, so callers must allow for it.
        return _structure.hasApplication() ? _structure.getBundle().getFirstApplication() : null;
    }
    
    /**
     * The page listing the available builds, each with a checkbox.
     */
    private class BuildsPage extends WizardPage {
        
        private CheckboxTableViewer _viewer;
        
        BuildsPage() {
            super("buildsPage");
            setTitle("Select Builds");
            setDescription("Check the builds to publish.");
        }
        
        /**
         * @see WizardPage#createControl(Composite)
         */
        public void createControl(Composite parent) {
            // The check list is the page's whole control; its columns are added before the input
            // is set.
            _viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION);
            Table table = _viewer.getTable();
            table.setHeaderVisible(true);
            addColumn(table, "Build", 200);
            addColumn(table, "Devices", 300);
            _viewer.setContentProvider(ArrayContentProvider.getInstance());
            _viewer.setLabelProvider(new BuildLabelProvider());
            // Every available build becomes a row; the content provider treats the input as an
            // array or collection.
            _viewer.setInput(_structure.getAvailableBuilds());
            _viewer.setCheckedElements(_structure.getSelectedBuildsAsArray());
            _viewer.addCheckStateListener(event -> updateSelection());
            // Called by hand because setCheckedElements fires no check-state event; with nothing
            // preselected, the page starts incomplete.
            updateSelection();
            setControl(table);
        }
        
        private void addColumn(Table table, String text, int width) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(text);
            column.setWidth(width);
        }
        
        /**
         * Copies the checked builds into the structure; the page is complete while any is checked.
         */
        private void updateSelection() {
            // Rebuilt from the viewer on each change, so the structure always matches the visible
            // checks.
            List<Build> checked = new ArrayList<Build>();
            for (Object element : _viewer.getCheckedElements()) {
                checked.add((Build)element);
            }
            _structure.setSelectedBuilds(checked);
            // Finish stays disabled while no build is checked.
            setPageComplete(!checked.isEmpty());
        }
        
    }
    
    /**
     * Shows a build's name with the device image, then its devices.
     */
    private static class BuildLabelProvider extends LabelProvider implements ITableLabelProvider {
        
        public Image getColumnImage(Object element, int columnIndex) {
            // Only the first column gets the image looked up as "device"; the devices column has
            // none.
            return (columnIndex == 0) ? Activator.getImage("device") : null;
        }
        
        public String getColumnText(Object element, int columnIndex) {
            Build build = (Build)element;
            if (columnIndex == 0) {
                return build.getName();
            }
            // Devices are joined with ", ", so ["a", "b"] shows "a, b"; a build without devices
            // shows an empty cell.
            return build.hasDevices() ? String.join(", ", build.getDevices()) : "";
        }
        
    }
    
}
