package com.dalvomex.hap.fv.main.business;

/**
 * A bottom tab of the main screen: its title, icon and the fragment it shows.
 */
public class MainTabhostItemEntity {
    private final String title;
    private final int imageID;
    private final Class<?> fragmentClass;

    public MainTabhostItemEntity(String title, int imageID, Class<?> fragmentClass) {
        this.title = title;
        this.imageID = imageID;
        this.fragmentClass = fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public int getImageID() {
        return imageID;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }
}
