/*
 * An immutable value holding the passport user's identifiers, set once through the constructor and
 * read through getters; nothing checks the values, so any of them may be null.
 */
package com.baidu.universe.pass;

/**
 * The signed-in passport user.
 */
public class Account {

    private String username;
    private String bduss;
    private String uid;
    private String displayName;

    public Account(String username, String bduss, String uid, String displayName) {
        this.username = username;
        this.bduss = bduss;
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getBduss() {
        return bduss;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
