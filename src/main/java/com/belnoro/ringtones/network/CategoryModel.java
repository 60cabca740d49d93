/*
 * The element type of the category lists that Api fetches from sets/cat_a.json and
 * sets/cat_i.json; it combines the cata and cati strings with idcat, idslike and an int count, all
 * fixed at construction and exposed only through getters.
 */
package com.belnoro.ringtones.network;

public class CategoryModel {

    private String cata;

    private String cati;

    private String idcat;

    private String idslike;

    private int count;

    public CategoryModel(String cata, String cati, String idcat, String idslike, int count) {
        this.cata = cata;
        this.cati = cati;
        this.idcat = idcat;
        this.idslike = idslike;
        this.count = count;
    }

    public String getCata() {
        return cata;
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

    public int getCount() {
        return count;
    }
}
