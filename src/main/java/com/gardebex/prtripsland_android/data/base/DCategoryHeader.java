/*
 * Loads every category header in id order and fills each with the categories whose _order column
 * equals that header's id. Each of those categories in turn carries its tags for the given
 * triptown.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.base.CategoryHeader;

import java.util.List;

public class DCategoryHeader extends Wrapper {
    public DCategoryHeader(Context context) {
        super(context);
    }

    public DCategoryHeader(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public List<CategoryHeader> list(long idTriptown) {
        String comand = "select * from base_categoryheader order by id";
        List<CategoryHeader> lstCategoryHeaders = list(comand, new CategoryHeader());
        for (CategoryHeader header : lstCategoryHeaders) {
            // A new DCategory is made per header, and each of its categories makes its own DTag
            // call, so the query count grows with headers times categories.
            DCategory dCategory = new DCategory(context);
            header.setLstCategories(dCategory.listForOrder(header.getId(), idTriptown));
        }
        return lstCategoryHeaders;
    }
}
