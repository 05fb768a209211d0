/*
 * Holds one list row's full name, avatar id and username as strings. All three start null and
 * nothing is validated; UserListAdapter reads all three when binding a row.
 */
package me.slon.slon;

public class UserItem {
    private String fullName, avatarId, username;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
