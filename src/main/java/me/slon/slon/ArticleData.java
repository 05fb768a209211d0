package me.slon.slon;

/**
 * Plain holder with no validation. text has a setter but no getter, so it cannot be read back
 * through this class.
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
}
