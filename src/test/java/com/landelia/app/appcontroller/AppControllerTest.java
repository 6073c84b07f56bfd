/*
 * Checks that starting the application under Robolectric sets the static instance to the running
 * application, creates the analytics object and initialises Fresco's image pipeline.
 */
package com.landelia.app.appcontroller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void startsAnalyticsAndTheImagePipeline() {
        assertSame(RuntimeEnvironment.getApplication(), AppController.instance);
        assertNotNull(AppController.analytics);
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Fresco.getImagePipeline());
    }
}
