/*
 * Reads base_tools through Wrapper; its one query returns, as a list, every row whose idTool
 * equals the given id.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.base.Tools;

import java.util.List;

public class DTools extends Wrapper {
    public DTools(Context ctx) {
        super(ctx);
    }

    public DTools(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public List<Tools> list(Long idTools) {
        String query = "select * from base_tools where idTool=" + idTools;
        return super.list(query, new Tools());
    }
}
