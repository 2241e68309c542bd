/*
 * Stand-in for the shared service-preference plug-in, which no package registry serves: hands out
 * the services the plug-in calls, here the in-process distribution service.
 */
package com.bralatro.common.service.preference;

import com.bralatro.distribution.service.InMemoryCascadaIntegrationService;

public class ServicePreferencePlugin {

    private static final InMemoryCascadaIntegrationService _distributionService = new InMemoryCascadaIntegrationService();

    /**
     * @param name The service's name; "CascadaIntegrationService" is the only one served.
     * @param type The type the caller will use the service as.
     * @return The one shared service of that name.
     * @throws IllegalArgumentException For a name or type not served.
     */
    public static Object getServiceProxy(String name, Class<?> type) {
        if ("CascadaIntegrationService".equals(name) && type != null && type.isAssignableFrom(InMemoryCascadaIntegrationService.class)) {
            return _distributionService;
        }
        throw new IllegalArgumentException("No service named '" + name + "' of type " + (type == null ? null : type.getName()) + ".");
    }

}
