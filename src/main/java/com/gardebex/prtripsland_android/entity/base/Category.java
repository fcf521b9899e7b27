package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.List;

/**
 * Class Category
 * Mapping entity Category
 */
public class Category extends Entity {
    private Long idCategory;
    private String name;
    /**
     * The id of the category's header, 1 to 9; it also picks the roof and label textures. The
     * column keeps the underscore because order is an SQL keyword.
     */
    private int _order;
    /**
     * R.raw id of the roof model, set at run time.
     */
    @Ignore
    private int resourceRoof;
    @Ignore
    private List<Tag> listTag;

    public Long getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(Long idCategory) {
        this.idCategory = idCategory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return _order;
    }

    public int getResourceRoof() {
        return resourceRoof;
    }

    public void setResourceRoof(int resourceRoof) {
        this.resourceRoof = resourceRoof;
    }

    public List<Tag> getListTag() {
        return listTag;
    }

    public void setListTag(List<Tag> listTag) {
        this.listTag = listTag;
    }
}
