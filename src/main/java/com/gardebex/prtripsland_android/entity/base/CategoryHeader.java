package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.List;

/**
 * Class CategoryHeader
 * Mapping entity CategoryHeader; its id is the _order of its categories
 */
public class CategoryHeader extends Entity {
    @Ignore
    private List<Category> lstCategories;

    public void setLstCategories(List<Category> lstCategories) {
        this.lstCategories = lstCategories;
    }
}
