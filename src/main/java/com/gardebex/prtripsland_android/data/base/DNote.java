/*
 * Saves notes in base_note and loads a triptown's notes, each with its images from DImageNote.
 * Update stamps the Action before saving, and a batch stops at the first failed save.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Note;

import java.util.List;

public class DNote extends Wrapper{

    public DNote(Context context) {
        super(context);
    }

    public DNote(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Note note, Action action)
    {
        note.setAction(action);
        return save(note);
    }
    public boolean update(List<Note> notes, Action action)
    {
        boolean isSuccess = true;
        for (Note note : notes)
        {
            isSuccess = update(note,action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }

    public List<Note> list(Long idTriptown)
    {
        // No ordering is applied; then one DImageNote query per note fills its image list.
        List<Note> lstNotes= this.list("select * from base_note where idTriptown = "+idTriptown,new Note());
        for (Note n: lstNotes)
        {
            n.setImages( new DImageNote(context).list(n.getIdNote()));
        }
        return lstNotes;
    }

    public void delete(Long idNote)
    {
        // Removes only the note row; its images in base_imagenote are left for DImageNote.delete
        // with the same id.
        this.get("delete from base_note where idNote =" + idNote,new Note());
    }
}
