package com.zaldator.banjiralerts.table;

import com.orm.SugarRecord;

public class User extends SugarRecord<User> {

    String parseUserId;
    String userInstallationId;
    String twitterId;
    String name;
    String imageUrl;
    String email;

    public User() {

    }

    /**
     * Email comes before imageUrl in this argument list, unlike the field order, so match
     * arguments by position carefully.
     */
    public User(String parseUserId, String userInstallationId, String twitterId, String name, String email, String imageUrl) {

        this.parseUserId = parseUserId;
        this.userInstallationId = userInstallationId;
        this.twitterId = twitterId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.email = email;
    }
}
