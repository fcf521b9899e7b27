/*
 * Reads categories from base_category. Three of its list methods fill each category's tag list by
 * asking DTag for that category's tags within one triptown. The plain list and get return
 * categories without tags.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.base.Category;

import java.util.List;

public class DCategory extends Wrapper {

    public DCategory(Context context) {
        super(context);
    }

    public DCategory(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    public List<Category> list() {
        return this.list("select * from base_category", new Category());
    }

    public Category get(long idCategory) {
        return (Category) this.get("SELECT * FROM base_category where idCategory = " + idCategory, new Category());
    }

    public List<Category> listChargeTag(Long idTriptown) {
        // DISTINCT over all columns only collapses rows that are identical in every column, and
        // the result has no defined order.
        List<Category> lstCategory = list("select distinct * from base_category", new Category());
        for (Category c : lstCategory) {
            c.setListTag(new DTag(context).listTagFromIdCategory(c.getIdCategory(), idTriptown));
        }
        return lstCategory;
    }

    public List<Category> listChargeTagOrderByOrder(Long idTriptown) {
        // Sorted alphabetically by the name column before tags are attached.
        List<Category> lstCategory = list("select distinct * from base_category order by name", new Category());
        for (Category c : lstCategory) {
            c.setListTag(new DTag(context).listTagFromIdCategory(c.getIdCategory(), idTriptown));
        }
        return lstCategory;
    }

    public List<Category> listForOrder(long idOrder, long idTriptown) {
        // Picks categories whose _order column equals idOrder; DCategoryHeader passes a header id
        // here to group categories under that header.
        List<Category> lstCategories = list("select * from base_category where _order = " + idOrder, new Category());
        for (Category c : lstCategories) {
            c.setListTag(new DTag(context).listTagFromIdCategory(c.getIdCategory(), idTriptown));
        }
        return lstCategories;
    }
}
