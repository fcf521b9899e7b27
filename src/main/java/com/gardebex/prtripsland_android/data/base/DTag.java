/*
 * Reads, writes and deletes base_tag rows through Wrapper, looking tags up either by idFlag or by
 * idTag. getWithTagCategory also fills in the tag's categories through DTagCategory and its
 * activity through DActivity. listTagFromIdCategory joins base_tagcategory to find the tags of one
 * category within one triptown.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Tag;

import java.util.List;

public class DTag extends Wrapper {
    public DTag(Context ctx) {
        super(ctx);
    }

    public DTag(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (Tag entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Stops on the first failed save and returns false; empty input returns true.
     */
    public boolean update (List<Tag> entities, Action action) {
        boolean result = true;
        for (Tag entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public void delete(Long idTag) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("delete from base_tag where idTag = ").append(idTag);
        super.get(strBuilder.toString(), new Tag());
    }

    /**
     * Removes every tag row carrying the given idFlag, not just one.
     */
    public void deleteFromIdFlag(Long idFlag) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("delete from base_tag where idFlag = ").append(idFlag);
        super.get(strBuilder.toString(), new Tag());
    }

    public Tag getWithTagCategory(Long idFlag) {
        Tag tag = null;
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("select * from base_tag where idFlag = ").append(idFlag);
        tag = (Tag)super.get(strBuilder.toString(), new Tag());
        // The inherited get's result counts as missing when it is null or when getId() is 0. In
        // both cases the method returns null rather than a partly filled Tag.
        if (tag != null && tag.getId() != 0) {
            tag.setTagCategories(new DTagCategory(context).listFromTag(tag.getIdTag()));
            // DActivity is queried with both the tag's idTriptown and its idTag.
            tag.setActivity(new DActivity(context).get(tag.getIdTriptown(), tag.getIdTag()));
        }else {
            tag = null;
        }
        return tag;
    }

    public Tag get(Long idFlag) {
        String query = "select * from base_tag where idFlag = " + idFlag;
        return (Tag)super.get(query, new Tag());
    }

    public Tag getFromIdTag(Long idTag) {
        String query = "select * from base_tag where idTag = " + idTag;
        return (Tag)super.get(query, new Tag());
    }

    public List<Tag> listTagFromIdCategory(Long idCategory, Long idTriptown){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("SELECT * FROM base_tag t INNER JOIN base_tagcategory tc ON tc.idTag = t.idTag");
        strBuilder.append(" WHERE tc.idCategory =").append(idCategory);
        strBuilder.append(" and t.idTriptown = ").append(idTriptown);
        return super.list(strBuilder.toString(), new Tag());
    }
}
