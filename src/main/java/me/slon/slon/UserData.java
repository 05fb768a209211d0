/*
 * Plain mutable holder for a user's profile strings. Each field is set and read through getters
 * and setters that store and return values as given, with no checks or trimming.
 */
package me.slon.slon;

public class UserData {

    /**
     * All nineteen fields start as null and stay so until their setter runs. photo, name, uid,
     * email, bd, social, pass, username and language share names with the parameters
     * UsernameFragment posts, though that class does not use UserData.
     */
    private String photo, name, email, uid, bd, social, pass, username, role, language, token, secret, country, city, address, phone, website, bio, status;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    /**
     * uid has a getter and a setter; role has a setter but no getter in this class.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBd() {
        return bd;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public String getSocial() {
        return social;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    /**
     * token and secret, like the other fields, are returned exactly as stored; null means the
     * field has not been set yet.
     */
    public String getSecret() {
        return secret;
    }

    /**
     * Written on one line, unlike its neighbours; outside this class the stored value can be read
     * back only through reflection.
     */
    public void setRole(String role) { this.role = role; }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
