/*
 * Runs the app's start-up under Robolectric and checks the first things a user meets. These are
 * the launcher entry opening the notes list and creating the database, the ad-consent dialog on a
 * first start, the banner text that follows the choice, and the two-press exit. The consent tests
 * build two activities in one test. The choice stored by the first is read back by the second
 * without asking again, because the consent status lives in the ads_consent shared preferences.
 */
package com.lanvetor.notepadplus

import android.app.Activity
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * AdView extends TextView, so its text can be read here; it stays empty until loadAd runs and
     * then names the ad kind from the request's npa extra.
     */
    private fun banner(activity: Activity) = activity.findViewById<TextView>(R.id.adView).text.toString()

    @Test
    fun launcherEntryShowsNotesListAndCreatesDatabase() {
        val app = RuntimeEnvironment.getApplication()
        // Takes the activity the manifest's launcher entry starts instead of naming MainActivity,
        // so a wrong launcher declaration fails here; the !! fails the test if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(main, launch).setup().get()

        assertNotNull(activity.findViewById<ListView>(R.id.ListView_notes))
        // Each test starts with fresh app data, so this start is expected to create the database
        // and toast about it.
        assertEquals("Database is create", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firstStartAsksConsentAndLaterStartLoadsTheStoredChoice() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no stored choice the dialog is expected to be up, and no ad has been loaded yet.
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(form.isShowing)
        assertEquals("", banner(first))

        // Item 1 is Non-personalized ads, as the form lists the personalized choice first;
        // clicking stores NON_PERSONALIZED and calls onConsentFormClosed.
        shadowOf(form).clickOnItem(1)
        assertEquals("Ad: non-personalized", banner(first))

        // Clears the dialog record so the assertNull below shows the second activity asked
        // nothing; the stored choice remains.
        ShadowAlertDialog.reset()
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Ad: non-personalized", banner(later))
    }

    @Test
    fun pickingPersonalizedShowsPersonalizedBanner() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Item 0 is the personalized choice, so the request carries no npa=1 extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("Ad: personalized", banner(activity))
    }

    @Test
    fun firstBackPressArmsExitForThreeSeconds() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first press only arms exit: it sets noteplus and toasts instead of finishing.
        activity.onBackPressed()
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.noteplus)
        assertFalse(activity.isFinishing)

        // Advancing the main looper by 3000 ms runs work posted with up to that delay, which is
        // expected to clear noteplus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertFalse(activity.noteplus)
    }
}
