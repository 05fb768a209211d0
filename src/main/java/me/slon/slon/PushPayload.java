package me.slon.slon;

/**
 * Plain holder with no validation. Each getter returns null until its setter is called, and values
 * such as color or priority stay raw strings.
 *
 * The list screens fill and read the same ten fields under other names, each name standing for one
 * field: title holds the avatar URL (photo, imageUrl, avatarUrl), subtitle the display name (name),
 * body the publisher line (login, publisher, time, date), image the userlog login (userLog), link
 * the status (status, seenFlag, checkState), icon the id (item, id, replyId), sound the type,
 * priority the preview or distance, and tag the answer.
 */
public class PushPayload {
    private String title, subtitle, body, image, link, icon, color, sound, tag, priority;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPhoto() {
        return title;
    }

    public void setPhoto(String photo) {
        this.title = photo;
    }

    public void setImageUrl(String imageUrl) {
        this.title = imageUrl;
    }

    public String getAvatarUrl() {
        return title;
    }

    public String getName() {
        return subtitle;
    }

    public void setName(String name) {
        this.subtitle = name;
    }

    public String getLogin() {
        return body;
    }

    public void setLogin(String login) {
        this.body = login;
    }

    public String getPublisher() {
        return body;
    }

    public void setPublisher(String publisher) {
        this.body = publisher;
    }

    public void setTime(String time) {
        this.body = time;
    }

    public void setDate(String date) {
        this.body = date;
    }

    public String getUserLog() {
        return image;
    }

    public String getStatus() {
        return link;
    }

    public void setStatus(String status) {
        this.link = status;
    }

    public String getSeenFlag() {
        return link;
    }

    public String getCheckState() {
        return link;
    }

    public void setCheckState(String checkState) {
        this.link = checkState;
    }

    public void setItem(String item) {
        this.icon = item;
    }

    public void setId(String id) {
        this.icon = id;
    }

    public String getReplyId() {
        return icon;
    }

    public void setType(String type) {
        this.sound = type;
    }

    public void setPreview(String preview) {
        this.priority = preview;
    }

    public void setDistance(String distance) {
        this.priority = distance;
    }

    public void setAnswer(String answer) {
        this.tag = answer;
    }
}
