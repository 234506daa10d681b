/*
 * Checks the splash screen's guarded actions: the admin button opens the admin screen only for the
 * admin password, Back closes the app only for the logout password, and the about screen closes
 * itself after about five seconds. Both passwords default to 1234 on a first launch.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    @Test
    public void adminPasswordOpensAdminScreenAndAnotherDoesNot() {
        SplashActivity splash = launch();

        click(splash, R.id.adminImageButton);
        answer("4321");
        assertEquals("Wrong password!", toast());
        // A wrong password starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(splash, R.id.adminImageButton);
        answer("1234");
        assertEquals("Welcome Admin.", toast());
        assertTrue(next(splash) instanceof AdminActivity);
    }

    @Test
    public void backLeavesOnlyWithLogoutPassword() {
        SplashActivity splash = launch();

        splash.onBackPressed();
        answer("0000");
        assertEquals("Wrong password!", toast());
        // A wrong logout password keeps the app open.
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        answer("1234");
        assertEquals("See you soon.", toast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aboutShowsCopyrightAndClosesItselfAfterFiveSeconds() throws Exception {
        SplashActivity splash = launch();
        click(splash, R.id.aboutImageButton);
        Activity about = next(splash);

        assertTrue(text(about, R.id.aboutTextView).startsWith("Copyright"));
        // Real sleeps on either side of five seconds: the screen is still open after 4 s and
        // finishing after 6 s.
        Thread.sleep(4000);
        assertFalse(about.isFinishing());
        Thread.sleep(2000);
        assertTrue(about.isFinishing());
    }
}
