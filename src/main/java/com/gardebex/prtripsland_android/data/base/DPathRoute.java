/*
 * Adds no queries of its own; it only exposes Wrapper's two constructors, with or without an
 * existing SQLiteDatabase.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;

public class DPathRoute extends Wrapper {
    public DPathRoute(Context ctx) {
        super(ctx);
    }

    public DPathRoute(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }
}
