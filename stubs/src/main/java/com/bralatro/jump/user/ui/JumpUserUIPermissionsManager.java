/*
 * Plain stand-in for the sign-in and roles library's UI side, which no package registry serves:
 * the signed-in user's permissions are the names listed in the system property
 * "jump.user.permissions" (comma-separated); a user without one sees the plug-in's own refusal.
 */
package com.bralatro.jump.user.ui;

import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;

import java.util.Arrays;

public class JumpUserUIPermissionsManager {

    public static boolean userHasPermission(JumpUserPermission permission) {
        String granted = System.getProperty("jump.user.permissions", "");
        return Arrays.asList(granted.split("\\s*,\\s*")).contains(permission.name());
    }

}
