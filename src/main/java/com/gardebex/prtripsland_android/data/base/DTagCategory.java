/*
 * Reads, writes and deletes base_tagcategory rows, each pairing an idTag with an idCategory,
 * through Wrapper; updates stamp an Action before the inherited save.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.TagCategory;

import java.util.List;

public class DTagCategory extends Wrapper {
    public DTagCategory(Context ctx) {
        super(ctx);
    }

    public DTagCategory(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (TagCategory entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Unlike the other batch updates, this does not stop on failure: every entity is saved and
     * only the last save's result is returned. An empty list returns true.
     */
    public boolean update (List<TagCategory> entities, Action action) {
        boolean result = true;
        for (TagCategory entity : entities) {
            result = update(entity, action);
        }
        return result;
    }

    public List<TagCategory> listFromTag(Long idTag) {
        String query = "select * from base_tagcategory where idTag = " + idTag;
        return super.list(query, new TagCategory());
    }

    /**
     * The parameter is idTag, so this removes all category rows of one tag, not a single pairing.
     */
    public void delete(Long idTag) {
        String query = "delete from base_tagcategory where idTag = " + idTag;
        super.get(query, new TagCategory());
    }

    public TagCategory get(Long idTag, Long idCategory) {
        String query = "select * from base_tagcategory where idTag = " + idTag + " and idCategory = " + idCategory;
        return (TagCategory)super.get(query, new TagCategory());
    }
}
