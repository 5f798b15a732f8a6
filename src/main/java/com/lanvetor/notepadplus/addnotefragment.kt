/*
 * Provides one screen that either adds a new note or edits an existing one, depending on the "id"
 * argument. onViewCreated wires the buttons, reads the id and, in edit mode, fills the fields from
 * the passed title and description. The add button builds ContentValues from the fields and opens
 * a fresh DatabaseManager. It then updates the row with that id or inserts a new one, and closes
 * the database. The cancel button and the menu's back item go to the notes list, while the other
 * menu items share the app, open its store page or show the privacy page.
 */
package com.lanvetor.notepadplus

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

class addnotefragment : Fragment() {
    /**
     * The default 0 is replaced in onViewCreated before any click can be handled.
     */
    var noteId: Int? = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_addnotefragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var addnotesbtn = requireView().findViewById<Button>(R.id.btnaddnotes)
        addnotesbtn.setOnClickListener {
            addNoteEvents()
        }
        var cancel = requireView().findViewById<Button>(R.id.btnCancel)
        cancel.setOnClickListener {
          back()
        }
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        // getInt gives 0 when the key is absent. With no arguments at all, noteId becomes null and
        // counts as edit mode below.
        noteId = arguments?.getInt("id")
        // Example: id 5 prefills both fields and puts the screen in edit mode. An id of 0, or a
        // missing key, leaves the fields blank for a new note.
        if(noteId==null || noteId!=0) {
            val titlenews = arguments?.getString("title")
            requireView().findViewById<EditText>(R.id.editText_title).setText(titlenews)
            val descnews = getArguments()?.getString("description")
            requireView().findViewById<EditText>(R.id.editText_desc).setText(descnews)

        }

    }

    private fun addNoteEvents() {
        var title = requireView().findViewById<EditText>(R.id.editText_title)
        var titles = title.text.toString()
        var desc = requireView().findViewById<EditText>(R.id.editText_desc)
        var descs = desc.text.toString()
        var values = ContentValues()
        // These keys must match the column names in DatabaseManager.
        values.put("title", titles)
        values.put("description", descs)
        var context = requireActivity()
        // Each click opens its own writable database, which is closed at the end of this method.
        val dbmanager = DatabaseManager(context)

        if(noteId==null || noteId!=0) {
            val selectionArgs = arrayOf(noteId.toString())

            // A count of 0 means no row has that id.
            val count = dbmanager.editing(values, "id=?", selectionArgs)
            if (count > 0) {
                Toast.makeText(context, "Note is updated", Toast.LENGTH_LONG).show()

            } else {
                Toast.makeText(context, "Fail to update Note", Toast.LENGTH_LONG).show()

            }
        } else {
            val id = dbmanager.insertNote(values)
            // Row ids start at 1, so a positive id means the insert worked, while -1 signals
            // failure.
            if (id > 0) {
                Toast.makeText(context, "Note is Added", Toast.LENGTH_LONG).show()

            } else {

                Toast.makeText(context, "Fail to Add Note", Toast.LENGTH_LONG).show()

            }
        }
        // Runs after either branch, and the manager is not used again afterwards.
        dbmanager.sqlDatabase!!.close()
    }

    private fun back() {
        // Goes to the list destination without popping this screen first.
        requireView().findNavController()
            .navigate(R.id.noteslistfragment)
    }



    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.addnotemenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {

            // Sends plain text holding the app name and its store link. Any exception from
            // starting the chooser is caught and discarded.
            R.id.share -> try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share")
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "\n " + "Notepad Plus" + " \n\n" + "https://play.google.com/store/apps/details?id=" + "com.lanvetor.notepadplus" + "\n\n"
                )
                startActivity(Intent.createChooser(intent, "Select:"))
            } catch (e: Exception) {
                e.toString()
            }
            R.id.rate -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lanvetor.notepadplus")))
            R.id.backbtn -> requireView().findNavController().navigate(R.id.noteslistfragment)
            R.id.privacy -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy")))
        }


        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }


}
