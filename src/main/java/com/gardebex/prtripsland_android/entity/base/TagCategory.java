/*
 * Links a tag to a category by holding the two ids, idTag and idCategory, each with a plain getter
 * and setter.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class TagCategory
 */

public class TagCategory extends Entity {
    private Long idTag;

    public Long getIdTag() {
        return idTag;
    }

    public void setIdTag(Long idTag) {
        this.idTag = idTag;
    }

    private Long idCategory;

    public Long getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(Long idCategory) {
        this.idCategory = idCategory;
    }

}
