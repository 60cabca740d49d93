/*
 * Holds the strings cati, idcat and idslike, fixed at construction with no setters; it matches
 * CategoryModel without cata and count.
 */
package com.belnoro.ringtones.network;

public class ImageCategoryModel {

    private String cati;

    private String idcat;

    private String idslike;

    public ImageCategoryModel(String cati, String idcat, String idslike) {
        this.cati = cati;
        this.idcat = idcat;
        this.idslike = idslike;
    }

    public String getCati() {
        return cati;
    }

    public String getIdcat() {
        return idcat;
    }

    public String getIdslike() {
        return idslike;
    }
}
