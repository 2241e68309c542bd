/*
 * Enumerates the publish methods. Each carries a display string that toString returns instead of
 * the constant name and that findByString parses back into the constant, so the two round-trip.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.util;

/**
 * The ways in which the builds reach the publish URL.
 */
public enum PublishMethod {

    /**
     * The archive is left in the zip location for the user to upload.
     */
    MANUAL("Manual"),
    /**
     * The archive's entries are written to an FTP server.
     */
    FTP("FTP");

    // The form stored in the preferences and offered by the page's combo.
    private final String _text;

    private PublishMethod(String text) {
        _text = text;
    }

    /**
     * Finds the method whose string form is given.
     * 
     * @param text The string form, as toString returns it.
     * @return The method, or null for an unknown string.
     */
    public static PublishMethod findByString(String text) {
        for (PublishMethod method : values()) {
            // An exact, case-sensitive match: "ftp" or null finds nothing, and the method returns
            // null.
            if (method._text.equals(text)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns the string forms of all methods.
     * 
     * @return The string forms, in declaration order.
     */
    public static String[] valuesAsStrings() {
        PublishMethod[] methods = values();
        String[] strings = new String[methods.length];
        for (int i = 0; i < methods.length; i++) {
            // Uses toString, so the array holds "Manual" and "FTP", not the constant names.
            strings[i] = methods[i].toString();
        }
        return strings;
    }

    @Override
    public String toString() {
        return _text;
    }

}
