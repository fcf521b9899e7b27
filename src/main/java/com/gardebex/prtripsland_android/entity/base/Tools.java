/*
 * Holds one record as an id, a title and an optional url, with plain getters and setters and three
 * constructors that differ only in which fields they fill; extends Entity.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

public class Tools extends Entity {
    private Long idTool;
    private String url;
    private String title;

    public Tools(Long idTool, String url, String title){
        this.idTool=idTool;
        this.url=url;
        this.title=title;
    }

    /**
     * Leaves url null; the no-argument constructor below leaves all three fields null.
     */
    public Tools(Long idTool, String title){
        this.idTool=idTool;
        this.title=title;
    }

    public Tools() {
    }

    public Long getIdTool() {
        return idTool;
    }

    public void setIdTool(Long idTool) {
        this.idTool = idTool;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
