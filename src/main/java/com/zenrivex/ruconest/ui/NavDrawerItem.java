/*
 * Data for one drawer row: label, text and background color strings, icon resource, navigation
 * target id and an optional user profile. MenuListAdapter reads the fields directly, and getters
 * expose the target and the profile.
 */
package com.zenrivex.ruconest.ui;

import com.zenrivex.ruconest.data.model.UserProfile;

public class NavDrawerItem {
    final String _itemName;
    final String _textColor;
    final String _background;
    final int _target;
    final int _icon;
    final UserProfile _profile;
    /**
     * Only the seven-argument constructor sets this; when true, the adapter draws the label in
     * bold.
     */
    boolean _highlightText = false;
    public NavDrawerItem(String itemName, String textColor, String background, int icon, int target) {
        _itemName = itemName;
        _textColor = textColor;
        _background = background;
        _target = target;
        _icon = icon;
        // Plain entries carry no profile and are never highlighted.
        _profile = null;
    }

    public NavDrawerItem(String itemName, String textColor, String background, int icon, UserProfile profile, boolean highlightText, int target) {
        _itemName = itemName;
        _textColor = textColor;
        _background = background;
        _target = target;
        _icon = icon;
        _profile = profile;
        _highlightText = highlightText;
    }

    public int getNavTarget() {
        return _target;
    }
    public UserProfile getProfile() {
        return _profile;
    }

}
