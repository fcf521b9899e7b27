/*
 * Reads and writes base_privilege rows through Wrapper: single and batch updates stamp an Action
 * on each entity before the inherited save, and list returns the privileges of one user id.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Privilege;

import java.util.List;

public class DPrivilege extends Wrapper {
    public DPrivilege(Context ctx) {
        super(ctx);
    }

    public DPrivilege(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (Privilege entity, Action action) {
        entity.setAction(action);
        return save (entity);
    }

    /**
     * Halts at the first save that returns false and reports false; an empty list yields true.
     */
    public boolean update (List<Privilege> entities, Action action) {
        boolean result = true;
        for (Privilege entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public List<Privilege> list (Long idUser) {
        StringBuilder strBuilder = new StringBuilder();
        // The id is appended as text, so a null idUser produces "idUser = null", which matches no
        // rows in SQL.
        strBuilder.append("select * from base_privilege where idUser = ").append(idUser);
        String query = strBuilder.toString();
        return super.list(query, new Privilege());
    }
}
