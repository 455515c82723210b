/*
 * Checks that the manifest starts HealthCodeApplication, that all five static accessors return
 * that same application object, and that isEnabled reports true in a newly started test
 * application.
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthCodeApplicationTest {
    @Test
    public void startsFromTheManifestAndEveryAccessorGivesIt() {
        Object app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof HealthCodeApplication);
        for (Object accessor : new Object[] {HealthCodeApplication.getAppContext(), HealthCodeApplication.getContext(),
                HealthCodeApplication.getInstance(), HealthCodeApplication.getAppInstance(),
                HealthCodeApplication.getApplication()}) {
            assertSame(app, accessor);
        }
        assertTrue(HealthCodeApplication.isEnabled());
    }
}
