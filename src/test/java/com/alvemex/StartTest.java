/*
 * Checks that the first AppManager launch opens WizardActivity on page 0 with a Welcome text.
 */
package com.alvemex;

import android.support.v4.view.ViewPager;

import com.alvemex.Activites.AppWizard.WizardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHost {

    @Test
    public void freshInstallStartsOnTheWizardsFirstPage() {
        Robolectric.buildActivity(AppManager.class).setup();

        WizardActivity wizard = followStarted();

        ViewPager pager = wizard.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The texts come from the whole window, so Welcome may sit in any view on screen.
        assertTrue(shownTexts(wizard.getWindow().getDecorView()).contains("Welcome"));
    }
}
