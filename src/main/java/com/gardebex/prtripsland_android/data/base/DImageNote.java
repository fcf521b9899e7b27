/*
 * Manages images attached to notes in base_imagenote. list and delete both work by note id, so
 * they cover all images of one note at once, while update stamps the Action on a single image and
 * saves it. A batch update stops at the first failed save.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.ImageNote;

import java.util.List;

public class DImageNote extends Wrapper {

    public DImageNote(Context context) {
        super(context);
    }

    public DImageNote(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public List<ImageNote> list(Long idNote) {
        return list("select * from base_imagenote where idNote = " + idNote, new ImageNote());
    }

    public boolean update(ImageNote imageNote, Action action) {
        imageNote.setAction(action);
        return save(imageNote);
    }

    public boolean update(List<ImageNote> imageNotes, Action action) {
        boolean isSuccess = true;
        for (ImageNote image : imageNotes) {
            isSuccess = update(image, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }

    public void delete(Long idNote)
    {
        // Removes every image of the note, not a single image; DNote.delete removes only the note
        // row, so removing a note with its images takes both calls.
        this.get("delete from base_imagenote where idNote =" + idNote,new ImageNote());
    }

}
