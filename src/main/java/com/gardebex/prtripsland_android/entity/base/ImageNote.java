/*
 * Links one image path, kept as the photo string, to a note through idNote, with its own idImage
 * and a removal flag.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

public class ImageNote extends Entity {
    private Long idImage;
    private Long idNote;
    private String photo;
    /**
     * Boxed, so it stays null until setIsRemoved is called; callers that unbox it must guard
     * against null.
     */
    private Boolean isRemoved;

    public Long getIdNote() {
        return idNote;
    }

    public void setIdNote(Long idNote) {
        this.idNote = idNote;
    }

    public Long getIdImage() {
        return idImage;
    }

    public void setIdImage(Long idImage) {
        this.idImage = idImage;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean removed) {
        isRemoved = removed;
    }
}
