package com.zenrivex.ruconest.ui.haetracker;

/*
 ISwellViewManager

 This interface is to let child fragment navigate through parent fragment.
*/
public interface ISwellViewManager {
    /**
     * The page currently shown installs its own Next/Prev handling here.
     */
    void setOnNavigateListener(OnNavigateEventListener listener);

    /**
     * validate enables Next and backValidated enables Prev.
     */
    void onChangeValidated(boolean validate, boolean backValidated);

    /**
     * Enables or disables Next only, and always enables Prev.
     */
    void onChangeValidated(boolean validate);
}
