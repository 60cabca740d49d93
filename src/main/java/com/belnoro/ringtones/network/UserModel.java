package com.belnoro.ringtones.network;

/**
 * A user as srv/userr.php returns it; the id is the user's e-mail.
 */
public class UserModel {

    private String id;

    private String name;

    private String surname;

    private String nickname;

    private String image;

    public String getImage() {
        return image;
    }
}
