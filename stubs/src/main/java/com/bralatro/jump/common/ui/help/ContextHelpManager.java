/*
 * Stand-in for the maker's common UI library, which no package registry serves: registers a
 * control with the workbench help system under a context id made from its owner's class.
 */
package com.bralatro.jump.common.ui.help;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class ContextHelpManager {

    public static void setContextHelp(Control control, Object owner) {
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, owner.getClass().getName());
        }
    }

}
