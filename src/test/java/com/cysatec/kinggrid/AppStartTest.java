/*
 * Checks both ways the launcher screen can go. With no stored session the splash stays open and
 * shows its start buttons; after signIn stores one, the splash finishes on its own and opens
 * MainActivity.
 */
package com.cysatec.kinggrid;

import android.app.Activity;
import android.view.View;

import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.SplashUIActivity;
import com.cysatec.kinggrid.widget.TabLayoutView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

    @Test
    public void withoutTokenTheSplashStaysWithItsTwoButtons() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashUIActivity);
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_quick_start).getVisibility());
    }

    @Test
    public void withStoredTokenItLandsOnMainWithThreeTabs() throws Exception {
        // signIn registers and logs in, leaving the stored token that the launch below finds.
        signIn();
        Activity splash = launch();
        // The splash finishing without any button pressed shows that it forwarded at once.
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        TabLayoutView tabs = main.findViewById(R.id.tabview);
        assertEquals(3, tabs.getChildCount());
    }
}
