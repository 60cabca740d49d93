package com.belnoro.ringtones.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belnoro.ringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateDataTest {

    @Test
    public void freshInstallIsAFirstRunInTheLightTheme() {
        StateData stateData = new StateData(RuntimeEnvironment.getApplication());
        assertTrue(stateData.isFirstRun());
        assertEquals(R.style.LightTheme, stateData.getTheme());
        assertFalse(stateData.isSubscribed());

        stateData.setFirstRun(false);
        stateData.setTheme(R.style.LightTheme + 1);
        assertFalse(stateData.isFirstRun());
        assertEquals(R.style.LightTheme + 1, stateData.getTheme());
    }
}
