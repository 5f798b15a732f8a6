/*
 * Holds one note's id, title and description as nullable properties copied from the constructor
 * arguments.
 */
package com.lanvetor.notepadplus

class note(noteid:Int,notetitle:String,notedesc:String){
    var noteid:Int?=null
    var notetitle:String?=null
    var notedesc:String?=null
    init {
        this.noteid = noteid
        this.notetitle = notetitle
        this.notedesc = notedesc
    }
}
