/*
 * Accesses base_sharednote rows through Wrapper. Updates stamp an Action before the inherited
 * save, and list loads all shared notes newest first and attaches to each the images that DImages
 * lists for its idShared.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.SharedNote;

import java.util.List;

public class DSharedNote extends Wrapper{

    public DSharedNote(Context ctx) {
        super(ctx);
    }

    public DSharedNote(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (SharedNote entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Stops at the first failed save and returns false; an empty list gives true.
     */
    public boolean update (List<SharedNote> entities, Action action) {
        boolean result = true;
        for (SharedNote entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public List<SharedNote> list() {
        String query = "select * from base_sharednote order by lastUpdate desc";
        List<SharedNote> lstSharedNotes = super.list(query, new SharedNote());

        for (SharedNote sharedNote : lstSharedNotes) {
            // One DImages query per note, keyed by getIdShared, so n notes cost n extra queries.
            sharedNote.setImages(new DImages(context).list(sharedNote.getIdShared()));
        }

        return lstSharedNotes;
    }
}
