package zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record linking a Parse user and installation to a Twitter identity.
 */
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
     * This parameter list puts email before imageUrl, the reverse of the field order.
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
