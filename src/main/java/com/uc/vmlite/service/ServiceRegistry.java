/*
 * Maps a class to the creator of its service in a static map. registerCreator refuses a second
 * creator for the same class, and getService throws when none is registered, so registration must
 * come before the first lookup. The instance returned is the one its creator caches.
 */
package com.uc.vmlite.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    @SuppressWarnings("rawtypes")
    private static final Map<Class, ServiceCreator> creators = new HashMap<Class, ServiceCreator>();

    @SuppressWarnings({"cast", "unchecked"})
    public static <T> T getService(Class<T> name) {
        ServiceCreator creator = creators.get(name);
        if (creator == null) {
            throw new RuntimeException("creator for " + name.getSimpleName() + " is not registered");
        }
        return (T) creator.getOrCreate();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void registerCreator(Class name, ServiceCreator creator) {
        ServiceCreator duplicate = creators.get(name);
        if (duplicate != null) {
            throw new RuntimeException("trying to register a creator for a duplicated name");
        }
        creators.put(name, creator);
    }

    /**
     * Shortcut for the popup trigger service.
     */
    public static com.uc.base.push.popup.PopupTrigger getPopupService() {
        return getService(com.uc.base.push.popup.PopupTrigger.class);
    }
}
