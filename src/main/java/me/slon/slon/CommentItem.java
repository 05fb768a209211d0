/*
 * Mutable holder for one comment's display data, all stored as strings: avatar location, name,
 * body, date, getUserLog value, comment id and a replyable flag. CommentAdapter decodes the name
 * and body before rendering them as HTML. It reads every field when binding a row. Only the exact
 * value "yes" in replyable enables the delete option in its long-press menu.
 */
package me.slon.slon;

public class CommentItem {

    private String avatar;
    private String name;
    private String body;
    private String date;
    private String userLog;
    private String commentId;
    private String replyable;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return  name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserLog() {
        return userLog;
    }

    public void setUserLog(String userLog) {
        this.userLog = userLog;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyable() {
        return replyable;
    }

    public void setReplyable(String replyable) {
        this.replyable = replyable;
    }
}
