package me.slon.slon;

/**
 * Plain holder with no validation. text has a setter but no getter, so it cannot be read back
 * through this class.
 *
 * It holds one received question, and the questions list reaches the fields under these names:
 * title is the id, url the sender photo, text the question, author the sender, tags the sender
 * login, category the question-of-the-day flag and summary the sender visibility.
 */
public class ArticleData {
    private String title, url, date, text, author, category, tags, summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTags() {
        return tags;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSummary() {
        return summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setId(String id) {
        this.title = id;
    }

    public void setQuestion(String question) {
        this.text = question;
    }

    public void setPhoto(String photo) {
        this.url = photo;
    }

    public void setFrom(String from) {
        this.author = from;
    }

    public void setFromLogin(String fromLogin) {
        this.tags = fromLogin;
    }

    public void setQuesDay(String quesDay) {
        this.category = quesDay;
    }

    public void setFromVisibility(String fromVisibility) {
        this.summary = fromVisibility;
    }

    public String getId() {
        return title;
    }

    public String getQuestionText() {
        return text;
    }

    public String getPhotoUrl() {
        return url;
    }

    public String getLogin() {
        return tags;
    }

    public String getFlag() {
        return category;
    }

    public String getVisibility() {
        return summary;
    }
}
