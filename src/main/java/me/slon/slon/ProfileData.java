/*
 * Carries one answered-question item as nineteen string fields, most of which can be written and
 * read under two names that share one field. A value set through any setter comes back from every
 * getter on that field, and a later write through any alias replaces an earlier one. Nothing is
 * parsed or defaulted, so counts and flags return exactly as stored, and a field never set reads
 * as null.
 */
package me.slon.slon;

/**
 * Plain holder whose fields stay null until set, with nothing validated or trimmed. facebook,
 * twitter and instagram have setters only and cannot be read back here. Every other field has both
 * a getter and a setter.
 *
 * It holds one answered question. The feed and the answer cards reach the same fields under the
 * question names: firstName is the question, lastName the answer, email the raw answer, phone the
 * asker photo, city/website/country the answerer name/photo/login, bio the date, company/job the
 * like/comment counts, school the photo, birthday the video, gender the id, avatar the suggestions
 * flag, facebook/twitter/instagram the froms/photo/video visibility, youtube the like state and
 * linkedin the mine flag.
 */
public class ProfileData {

    /**
     * Renaming or retyping a field moves every alias pair that uses it, so the field-to-meaning
     * map in the class comment must change with it.
     */
    private String firstName, lastName, email, phone, city, country, website, bio, company, job, school, birthday, gender, facebook, twitter, instagram, youtube, linkedin, avatar;

    public String getFirstName() {
        return firstName;
    }

    /**
     * Writes the same field as setSuggestions, which both getShowSuggestions and getAvatar read.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The only writer of email, which getRawAnswer reads. setAnswer fills lastName instead, so the
     * raw answer and the shown answer are set separately.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWebsite() {
        return website;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBio() {
        return bio;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCompany() {
        return company;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getJob() {
        return job;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSchool() {
        return school;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGender() {
        return gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    /**
     * One of three writers of youtube, together with setLiked and setLikeState; the last call wins
     * for both getLikeState and getYoutube.
     */
    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    /**
     * Shares linkedin with setMine, and getCanEdit returns whichever was written last.
     */
    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setQuestion(String question) {
        this.firstName = question;
    }

    public void setAnswer(String answer) {
        this.lastName = answer;
    }

    public void setUserPhoto(String userPhoto) {
        this.phone = userPhoto;
    }

    /**
     * setTos, setTosPhoto and setTosLogin fill city, website and country, which getTosName,
     * getTosPhoto and getTosLogin read back.
     */
    public void setTos(String tos) {
        this.city = tos;
    }

    public void setTosPhoto(String tosPhoto) {
        this.website = tosPhoto;
    }

    public void setTosLogin(String tosLogin) {
        this.country = tosLogin;
    }

    /**
     * Stores the time string in bio, which getDate and getBio return unchanged.
     */
    public void setTime(String time) {
        this.bio = time;
    }

    /**
     * Counts stay strings: "12" set here comes back as "12" from getLikeCount, with no parsing, so
     * a non-numeric value passes through untouched.
     */
    public void setLikeNum(String likeNum) {
        this.company = likeNum;
    }

    public void setCommentNum(String commentNum) {
        this.job = commentNum;
    }

    public void setPhoto(String photo) {
        this.school = photo;
    }

    /**
     * The video value lands in birthday and is read back through getAttachment or getBirthday.
     */
    public void setVideo(String video) {
        this.birthday = video;
    }

    /**
     * The id lands in gender, readable through getId and getGender.
     */
    public void setId(String id) {
        this.gender = id;
    }

    public void setFromsVisibility(String fromsVisibility) {
        this.facebook = fromsVisibility;
    }

    public void setPhotoVisibility(String photoVisibility) {
        this.twitter = photoVisibility;
    }

    public void setVideoVisibility(String videoVisibility) {
        this.instagram = videoVisibility;
    }

    public void setLiked(String liked) {
        this.youtube = liked;
    }

    public void setMine(String mine) {
        this.linkedin = mine;
    }

    public void setSuggestions(String suggestions) {
        this.avatar = suggestions;
    }

    /**
     * Same field as setLiked and setYoutube, so setting one overwrites the others.
     */
    public void setLikeState(String likeState) {
        this.youtube = likeState;
    }

    public String getQuestion() {
        return firstName;
    }

    public String getAnswer() {
        return lastName;
    }

    public String getRawAnswer() {
        return email;
    }

    public String getUserPhoto() {
        return phone;
    }

    public String getTosName() {
        return city;
    }

    public String getTosPhoto() {
        return website;
    }

    public String getTosLogin() {
        return country;
    }

    public String getDate() {
        return bio;
    }

    public String getLikeCount() {
        return company;
    }

    public String getCommentCount() {
        return job;
    }

    public String getPhotoUrl() {
        return school;
    }

    public String getAttachment() {
        return birthday;
    }

    public String getId() {
        return gender;
    }

    public String getLikeState() {
        return youtube;
    }

    public String getCanEdit() {
        return linkedin;
    }

    public String getShowSuggestions() {
        return avatar;
    }
}
