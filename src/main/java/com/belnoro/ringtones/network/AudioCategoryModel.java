/*
 * Holds three category strings, cata, idcat and idslike, which the constructor sets once; no
 * setters exist, so they are only read afterwards.
 */
package com.belnoro.ringtones.network;

public class AudioCategoryModel {

    private String cata;

    private String idcat;

    private String idslike;

    public AudioCategoryModel(String cata, String idcat, String idslike) {
        this.cata = cata;
        this.idcat = idcat;
        this.idslike = idslike;
    }

    public String getCata() {
        return cata;
    }

    public String getIdcat() {
        return idcat;
    }

    public String getIdslike() {
        return idslike;
    }
}
