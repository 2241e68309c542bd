package com.bralatro.jumpdesktop.ui.distribution.cascada;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The main plugin class to be used in the desktop.
 */
public class Activator extends AbstractUIPlugin {
    
    /**
     * The plugin ID.
     */
    public static final String PLUGIN_ID = "com.bralatro.jumpdesktop.ui.distribution.cascada";

    // The shared instance.
    private static Activator plugin;
    // Resource bundle.
    private ResourceBundle _resourceBundle;
    // Image registry.
    private ImageRegistry _images;
    
    /**
     * The constructor.
     */
    public Activator() {
        super();
        // The static reference is set at construction, so getDefault returns this instance from
        // then until stop clears it.
        plugin = this;
        try {
            // A missing bundle leaves the field null, and getResourceString then returns each key
            // unchanged.
            _resourceBundle = ResourceBundle.getBundle("com.bralatro.jumpdesktop.ui.distribution.cascada.messages");
        } catch (MissingResourceException x) {
            _resourceBundle = null;
        }
    }
    
    /**
     * This method is called upon plug-in activation.
     * 
     * @param context The bundle context.
     * @throws Exception If an error occurs.
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }
    
    /**
     * This method is called when the plug-in is stopped.
     * 
     * @param context The bundle context.
     * @throws Exception If an error occurs.
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops, so getDefault returns null from this point on.
        plugin = null;
        super.stop(context);
    }
    
    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    /**
     * Returns the symbolic name.
     * 
     * @return The symbolic name.
     */
    public String getId() {
        return getDefault().getBundle().getSymbolicName();
    }

    /**
     * Returns the plugin name.
     * 
     * @return The plugin name.
     */
    public String getName() {
        return getDefault().getBundle().getHeaders().get(Constants.BUNDLE_NAME);
    }
    
    /**
     * Returns the plugin's resource bundle.
     * 
     * @return The resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return _resourceBundle;
    }
    
    /**
     * Logs an error message.
     * 
     * @param msg The message.
     * @param t The throwable.
     */
    public void logError(String msg, Throwable t) {
        getDefault().getLog().log(new Status(IStatus.ERROR, getId(), 0, msg, t));
    }
    
    /**
     * Returns the global shared display.
     * 
     * @return The global shared display.
     */
    public static Display getStandardDisplay() {
        // On a thread without a display, getCurrent returns null and the default display is used
        // instead.
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }
    
    /**
     * Gets the resource as a string.
     * 
     * @param key The resource key.
     * @return The value.
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = getDefault().getResourceBundle();
        try {
            // A null bundle and an unknown key both give back the key itself, e.g. "title" returns
            // "title".
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Gets an icon.
     * 
     * @param id The id of the icon being requested.
     * @return The icon.
     */
    public static Image getImage(String id) {
        // The registry is built on the first request and reused for every later one.
        if (getDefault()._images == null) {
            getDefault().cacheImages();
        }
        return getDefault()._images.get(id);
    }

    /**
     * Caches all images.
     */
    private void cacheImages() {
        // syncExec runs the block on the UI thread and waits for it, so _images is set before
        // getImage reads it on the next line.
        getStandardDisplay().syncExec(new Runnable() {
            public void run() {
                _images = new ImageRegistry();
                cacheImage("device");
            }
        });
    }

    /**
     * Caches a specific image.
     * 
     * @param name The image's name.
     */
    private void cacheImage(String name) {
        // Maps a name to a bundle entry, e.g. "device" becomes "/icons/device.gif".
        URL url = getDefault().getBundle().getEntry("/icons/" + name + ".gif");
        _images.put(name, ImageDescriptor.createFromURL(url));
    }

}
