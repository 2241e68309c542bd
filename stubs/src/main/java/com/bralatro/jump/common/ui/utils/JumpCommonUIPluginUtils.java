/*
 * Stand-in for the maker's common UI library, which no package registry serves: finds the
 * resource that the user is working on.
 */
package com.bralatro.jump.common.ui.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class JumpCommonUIPluginUtils {

    /**
     * Returns the selected element as a resource, else the active editor's input as one, else null.
     */
    public static IResource getActiveResource(ISelection selection, IWorkbenchWindow window) {
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
            if (resource != null) {
                return resource;
            }
        }
        IWorkbenchPage page = (window == null) ? null : window.getActivePage();
        IEditorPart editor = (page == null) ? null : page.getActiveEditor();
        return (editor == null) ? null : Adapters.adapt(editor.getEditorInput(), IResource.class);
    }

}
