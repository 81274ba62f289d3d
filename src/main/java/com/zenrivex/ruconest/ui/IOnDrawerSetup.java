/*
 * Rebuilds the navigation drawer from a user profile and returns the cached profile.
 */
package com.zenrivex.ruconest.ui;

import com.zenrivex.ruconest.data.model.UserProfileWrapper;

public interface IOnDrawerSetup {
    void setupDrawer(UserProfileWrapper userProfile);
    UserProfileWrapper getCachedProfile();
}
