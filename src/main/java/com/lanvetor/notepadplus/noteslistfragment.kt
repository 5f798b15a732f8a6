/*
 * Lists saved notes from a database and handles a menu for adding, sharing, rating and a privacy
 * page. quearysearch reads rows whose title matches a LIKE pattern, ordered by title, into
 * noteslist, then attaches a new adapter to the ListView. onViewCreated runs it with "%", which
 * matches every title. The nested adapter builds one row per note: its delete button removes the
 * note by id and calls quearysearch again, and its edit button calls gotoediting. quearysearch
 * reads view!!, so it must run only after onCreateView has returned a view.
 */
package com.lanvetor.notepadplus

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

class noteslistfragment : Fragment() {
    /**
     * The adapter keeps a reference to this same list, so clearing and refilling it here changes
     * what the adapter reads.
     */
    val noteslist : ArrayList<note> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_noteslistfragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are not invoked
        // for this fragment.
        setHasOptionsMenu(true)
        quearysearch("%")
    }

    /**
     * notetitle is bound to the ? in the LIKE clause, so "%" matches all titles. When no rows
     * match, the list stays empty and the ListView shows no rows.
     */
    fun quearysearch(notetitle:String){
        var cursor = DatabaseManager(activity!!)
            .query(arrayOf("id", "title", "description"),"Title like ?",
                arrayOf(notetitle),"title")
        noteslist.clear()
        // moveToFirst returns false for an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst())
        {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val desc = cursor.getString(cursor.getColumnIndex("description"))

                noteslist.add(note(id, title, desc))
            }while (cursor.moveToNext())
        }
        cursor.close()
        // Each reload builds a new adapter instead of notifying the old one.
        var myNotesAdapter = mynotesadapter(this,activity!!, noteslist)
        //set it as adapter to listview
        var lv_notes = view!!.findViewById(R.id.ListView_notes) as ListView
        lv_notes.adapter = myNotesAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.noteslistmenu,menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item!! throws if the menu item is null.
        when(item!!.itemId)
        {
            R.id.addnotesbtn ->{
                view!!.findNavController().navigate(R.id.action_noteslistfragment_to_addnotefragment)
            }
            // An exception from building the chooser or starting it is caught and not rethrown, so
            // the handler still reaches the return below.
            R.id.share -> try {
                val sharingintent = Intent(Intent.ACTION_SEND)
                sharingintent.type = "text/plain"
                val shareBody = "\n Notepad Plus \n\n" + "https://play.google.com/store/apps/details?id=com.lanvetor.notepadplus" +"\n\n"
                sharingintent.putExtra(Intent.EXTRA_SUBJECT, "Share")
                sharingintent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingintent, "Select:"))
            } catch (e: Exception) {
                e.toString()
            }
            R.id.rate -> startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.lanvetor.notepadplus")
                )
            )
            R.id.privacy -> startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://notepad-site.example/privacy-policy")
                )
            )

        }
        // Every item, including those handled above, gets the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adapter that turns each note in the list into a row with title, description, delete and edit
     * controls.
     */
    class mynotesadapter : BaseAdapter {
        var listnotesadapter = ArrayList<note>()
        var context : Context? = null
        private val fragment : noteslistfragment
        constructor(fragment: noteslistfragment, context: Context, listnotesadapter: ArrayList<note>) : super(){
            this.fragment=fragment
            this.listnotesadapter=listnotesadapter
            this.context=context
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A fresh row is inflated on every call, and convertView is not reused.
            var myView = fragment.layoutInflater.inflate(R.layout.note,null)
            var mynoteObj = listnotesadapter[position]
            myView.findViewById<TextView>(R.id.TetView_title).text = mynoteObj.notetitle
            myView.findViewById<TextView>(R.id.TetView_description).text = mynoteObj.notedesc

            myView.findViewById<ImageView>(R.id.ImageView_Delete).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                     // Deletes by the note's database id. The "%" re-query then rebuilds the list
                     // from all remaining rows.
                     DatabaseManager(context!!).delete("id=?", arrayOf(mynoteObj.noteid.toString()))
                    fragment.quearysearch("%")

                }
            })

            myView.findViewById<ImageView>(R.id.ImageView_Edit).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    fragment.gotoediting(mynoteObj)
                }
            })
            return myView
            }

        override fun getItem(position: Int): Any {
            return listnotesadapter[position]
        }

        override fun getItemId(position: Int): Long {
            // The item id is the list position, not the note's database id.
            return position.toLong()
        }

        override fun getCount(): Int {
            return listnotesadapter.size
        }
    }

    /**
     * The edit screen is reached through the same action as adding. Only this bundle carries the
     * existing note's id, title and description, and the !! calls throw if any of them is null.
     */
    fun gotoediting(note: note){
        var bundle=Bundle()
        bundle.putInt("id",note.noteid!!)
        bundle.putString("title",note.notetitle!!)
        bundle.putString("description",note.notedesc!!)
        view!!.findNavController().navigate(R.id.action_noteslistfragment_to_addnotefragment,bundle)
    }

}
