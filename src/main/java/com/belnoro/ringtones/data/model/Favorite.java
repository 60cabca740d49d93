package com.belnoro.ringtones.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A favourite tone ("sound") or wallpaper ("image"), by the server's media id. The date is stored
 * as TEXT through DateConverter.
 */
@Entity(tableName = "favorites")
public class Favorite {
    @PrimaryKey(autoGenerate = true)
    private long id;

    private long mediaId;

    private String type;

    private Date date;

    public Favorite(long mediaId, Date date, String type) {
        this.mediaId = mediaId;
        this.date = date;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }
}
