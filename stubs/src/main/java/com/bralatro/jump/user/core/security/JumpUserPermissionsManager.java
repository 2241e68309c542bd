/*
 * Plain stand-in for the sign-in and roles library, which no package registry serves: only the
 * permissions that the plug-in asks for.
 */
package com.bralatro.jump.user.core.security;

public class JumpUserPermissionsManager {

    /**
     * The permissions a user's role can grant.
     */
    public enum JumpUserPermission {
        USER_PERMISSION_PERFORM_CASCADA_PUBLISH,
        USER_PERMISSION_PERFORM_CASCADA_RECOMMEND,
        USER_PERMISSION_VIEW_CASCADA_USER
    }

}
