/*
 * Drives the notes screens through the UI under Robolectric: toolbar menu items, form buttons and
 * the icons in list rows. It then reads the list back as "title/description" strings. Each test
 * gets a new activity and empty app data, so counts and order start from nothing. Every click or
 * menu action is followed by idling the main looper, so posted navigation and list reloads have
 * run before the checks. screen() reaches the shown fragment through the nav host's primary
 * navigation fragment, which is how the tests tell the list from the form.
 */
package com.lanvetor.notepadplus

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    /**
     * JUnit makes a new instance for each test, so every test starts on a newly built activity
     * showing the notes list.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Passes a menu item with this id to the activity's options-item handling, then lets posted
     * work run.
     */
    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id).also { idle() }
    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)
    /**
     * The !! fails the test if nav_host_fragment is not in the layout.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    private fun row(i: Int): View {
        val list = activity.findViewById<ListView>(R.id.ListView_notes)
        // Builds row i straight from the adapter with no view to reuse, so rows can be read
        // without the list being laid out.
        return list.adapter.getView(i, null, list)
    }

    /**
     * Clicks the view with the given id inside row i as built by the adapter's getView.
     */
    private fun clickRow(i: Int, id: Int) = row(i).findViewById<View>(id).performClick().also { idle() }

    private fun rows(): List<String> {
        val list = activity.findViewById<ListView>(R.id.ListView_notes)
        return (0 until list.adapter.count).map {
            val v = row(it)
            // For example, title Apples and description six give "Apples/six".
            v.findViewById<TextView>(R.id.TetView_title).text.toString() + "/" +
                v.findViewById<TextView>(R.id.TetView_description).text
        }
    }

    /**
     * Saving leaves the form open, so Cancel is pressed to get back to the list before the next
     * step.
     */
    private fun addNote(title: String, desc: String) {
        menu(R.id.addnotesbtn)
        type(R.id.editText_title, title)
        type(R.id.editText_desc, desc)
        click(R.id.btnaddnotes)
        click(R.id.btnCancel)
    }

    @Test
    fun listShowsNotesSortedByTitleAndSearchFiltersByPattern() {
        assertEquals(emptyList<String>(), rows())
        addNote("Bread", "brown")
        addNote("Apples", "six")
        // Apples was added second yet comes first, so rows follow title order, not insertion
        // order.
        assertEquals(listOf("Apples/six", "Bread/brown"), rows())

        (screen() as noteslistfragment).quearysearch("B%")
        // With the pattern B%, only the note whose title starts with B remains.
        assertEquals(listOf("Bread/brown"), rows())
    }

    @Test
    fun addOpensEmptyFormAndStoresNewNote() {
        menu(R.id.addnotesbtn)
        assertTrue(screen() is addnotefragment)
        assertEquals("", text(R.id.editText_title))
        type(R.id.editText_title, "Milk")
        type(R.id.editText_desc, "two litres")
        click(R.id.btnaddnotes)
        // The form stays open after saving; the new row is checked only once Cancel has returned
        // to the list.
        assertEquals("Note is Added", ShadowToast.getTextOfLatestToast())

        click(R.id.btnCancel)
        assertEquals(listOf("Milk/two litres"), rows())
    }

    @Test
    fun editIconOpensFilledFormAndSavingUpdatesTheRow() {
        addNote("Milk", "two litres")
        // The edit icon opens the same form, filled from that row's note.
        clickRow(0, R.id.ImageView_Edit)
        assertEquals("Milk", text(R.id.editText_title))
        assertEquals("two litres", text(R.id.editText_desc))

        type(R.id.editText_desc, "one litre")
        click(R.id.btnaddnotes)
        assertEquals("Note is updated", ShadowToast.getTextOfLatestToast())
        // The toolbar back item returns to the list, which shows the updated description.
        menu(R.id.backbtn)
        assertEquals(listOf("Milk/one litre"), rows())
    }

    @Test
    fun savingAnEditWhoseRowIsGoneFailsAndAddsNothing() {
        addNote("Milk", "two litres")
        clickRow(0, R.id.ImageView_Edit)
        // Removes the note behind the open form, so the save below is an update that matches no
        // row.
        DatabaseManager(activity).delete("title=?", arrayOf("Milk"))

        click(R.id.btnaddnotes)
        // A failed update must not fall back to inserting, so the list ends empty.
        assertEquals("Fail to update Note", ShadowToast.getTextOfLatestToast())
        click(R.id.btnCancel)
        assertEquals(emptyList<String>(), rows())
    }

    @Test
    fun deleteIconRemovesThatNoteAndReloads() {
        addNote("Apples", "six")
        addNote("Bread", "brown")
        // Row 0 is Apples because of title order, so Bread is what remains.
        clickRow(0, R.id.ImageView_Delete)
        assertEquals(listOf("Bread/brown"), rows())
    }

    @Test
    fun cancelAndToolbarBackReturnToList() {
        // Both Cancel and the toolbar back item must lead from the form to the list.
        menu(R.id.addnotesbtn)
        click(R.id.btnCancel)
        assertTrue(screen() is noteslistfragment)
        menu(R.id.addnotesbtn)
        menu(R.id.backbtn)
        assertTrue(screen() is noteslistfragment)
    }

    @Test
    fun shareRateAndPrivacyFromBothToolbars() {
        // The share text must contain this store link, and rating must open exactly this link.
        val store = "https://play.google.com/store/apps/details?id=com.lanvetor.notepadplus"
        // The first pass uses the list's toolbar. Each pass expects its own privacy page, since
        // the other toolbar links elsewhere.
        for (privacy in listOf("https://notepad-site.example/privacy-policy", "https://privacy.example/privacy-policy")) {
            menu(R.id.share)
            // Takes the intent started by the share action before the next action starts another.
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // Share wraps a plain-text ACTION_SEND intent in a chooser, so the inner intent is
            // read from EXTRA_INTENT.
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))

            menu(R.id.rate)
            assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
            menu(R.id.privacy)
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals(privacy, page.dataString)

            // Opens the add form so the second pass runs on that screen's toolbar.
            menu(R.id.addnotesbtn)
        }
    }
}
