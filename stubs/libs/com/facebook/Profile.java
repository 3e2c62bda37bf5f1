// Stand-in for Facebook login (com.facebook.Profile): the current profile of the signed-in
// stand-in account. Setting a profile of another user (or none) tells the ProfileTrackers.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        String oldId = old == null ? null : old.id;
        String newId = profile == null ? null : profile.id;
        if (oldId == null ? newId != null : !oldId.equals(newId)) {
            ProfileTracker.profileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }
}
