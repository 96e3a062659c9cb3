/*
 * Stand-in for the Facebook Android SDK's Profile (not the real SDK): the profile of the
 * stand-in account signed in by LoginManager; cleared by LoginManager.logOut.
 */
package com.facebook;

/**
 * Basic profile of the signed-in stand-in account.
 */
public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    /**
     * Takes only id and name; the SDK profile also takes first, middle and last names and a link.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Profile of the signed-in account, or null when nobody is signed in.
     */
    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Sets (or with null clears) the current profile.
     */
    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
