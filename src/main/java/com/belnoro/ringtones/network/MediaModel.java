/*
 * Holds one media item returned in lists by Api's query endpoints, and its field names match the
 * columns those endpoints select, such as real_file_name, liked and artist_portfolio. Identity and
 * file data are fixed at construction, while the like counts and the descriptive text can be
 * changed through setters.
 */
package com.belnoro.ringtones.network;

public class MediaModel {
    /**
     * id, both file names and length have no setters, so they never change after construction.
     */
    private long id;

    private String real_file_name;

    private String file_name;

    private long length;

    private long liked;

    private long disliked;

    private String media_type;

    private String artist;

    private String licence;

    private String licence_url;

    private String category;

    private String tags;

    private String artist_portfolio;

    public MediaModel(long id, String real_file_name, String file_name, long length, long liked, long disliked, String media_type, String artist, String licence, String licence_url, String category, String tags, String artist_portfolio) {
        this.id = id;
        this.real_file_name = real_file_name;
        this.file_name = file_name;
        this.length = length;
        this.liked = liked;
        this.disliked = disliked;
        this.media_type = media_type;
        this.artist = artist;
        this.licence = licence;
        this.licence_url = licence_url;
        this.category = category;
        this.tags = tags;
        this.artist_portfolio = artist_portfolio;
    }

    public long getId() {
        return id;
    }

    /**
     * getUrl returns real_file_name; there is no separate url field.
     */
    public String getUrl() {
        return real_file_name;
    }

    public String getFile_name() {
        return file_name;
    }

    public long getLength() {
        return length;
    }

    public long getLiked() {
        return liked;
    }

    public long getDisliked() {
        return disliked;
    }

    /**
     * Among the counts, only liked and disliked can change, and both setters accept any long with
     * no range check.
     */
    public void setLiked(long liked) {
        this.liked = liked;
    }

    public void setDisliked(long disliked) {
        this.disliked = disliked;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    /**
     * getUser and setUser read and write the artist field; there is no user field, even though the
     * Api endpoints select a user column.
     */
    public String getUser() {
        return artist;
    }

    public void setUser(String artist) {
        this.artist = artist;
    }

    public String getArtist_portfolio() {
        return artist_portfolio;
    }

    public void setArtist_portfolio(String artist_portfolio) {
        this.artist_portfolio = artist_portfolio;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getLicence_url() {
        return licence_url;
    }

    public void setLicence_url(String licence_url) {
        this.licence_url = licence_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
