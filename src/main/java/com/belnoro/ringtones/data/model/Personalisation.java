/*
 * Describes one row of the personalisation table: an id that SQLite assigns, plus eight nullable
 * strings that are set only through the constructor and read through getters.
 */
package com.belnoro.ringtones.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A personalisation topic that the user picked, as the server's person.json describes it.
 */
@Entity(tableName = "personalisation")
public class Personalisation {
    /**
     * This is 0 until the row is read back from the database. The DAO binds 0 as NULL on insert so
     * that SQLite picks the key, and only readPersonalisation sets it through setId.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String personalizacija;

    private String persslika;

    private String i1;

    private String i2;

    private String i3;

    private String a1;

    private String a2;

    private String a3;

    /**
     * The parameter order matches the DAO's COLUMNS order, which readPersonalisation relies on.
     */
    public Personalisation(String personalizacija, String persslika, String i1, String i2, String i3, String a1, String a2, String a3) {
        this.personalizacija = personalizacija;
        this.persslika = persslika;
        this.i1 = i1;
        this.i2 = i2;
        this.i3 = i3;
        this.a1 = a1;
        this.a2 = a2;
        this.a3 = a3;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPersonalizacija() {
        return personalizacija;
    }

    public String getPersslika() {
        return persslika;
    }

    public String getI1() {
        return i1;
    }

    public String getI2() {
        return i2;
    }

    public String getI3() {
        return i3;
    }

    public String getA1() {
        return a1;
    }

    public String getA2() {
        return a2;
    }

    public String getA3() {
        return a3;
    }
}
