/*
 * Checks that the popup service registered at app start is one shared instance. Registering that
 * creator a second time throws and leaves the instance unchanged. Asking for a type with no
 * creator throws.
 */
package com.uc.vmlite.service;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.uc.base.push.popup.PopupTrigger;
import com.uc.base.push.popup.PopupTriggerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start registers the popup service, which every caller then shares. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryTest {

    @Test
    public void theStartRegistersOnePopupServiceForAll() {
        PopupTrigger popup = ServiceRegistry.getPopupService();
        assertSame(popup, ServiceRegistry.getPopupService());
        try {
            // This registers the same service type a second time, which must throw. The instance
            // check after it shows the first registration survives.
            PopupTriggerManager.register();
            fail("a second creator for the same service");
        } catch (RuntimeException expected) {
        }
        assertSame(popup, ServiceRegistry.getPopupService());
        try {
            // Runnable has no creator, so the lookup throws rather than returning null.
            ServiceRegistry.getService(Runnable.class);
            fail("no creator for this service");
        } catch (RuntimeException expected) {
        }
    }
}
