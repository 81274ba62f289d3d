/*
 * Controls a host activity offers fragments: action bar title, drawer indicator and lock, and up
 * navigation, optionally routed through a fragment's callback.
 */
package com.zenrivex.ruconest.ui;

import com.zenrivex.ruconest.MainActivity;

public interface ICustomActionBarActions {

    public void navigateUp();
    public void hideDrawerIndicator();
    public void showDrawerIndicator();
    public void lockDrawer();
    public void unlockDrawer();
    public void setActionBarTitle(String title);
    public void setOnUpActionHandler(MainActivity.OnUpActionHandler handler);
    public void navigateUp(IOnNavigateUp onNavigateUpForFragment);
}
