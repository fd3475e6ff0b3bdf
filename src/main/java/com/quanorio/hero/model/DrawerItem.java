package com.quanorio.hero.model;

/**
 * An entry of the navigation drawer: the string resource of its icon glyph, the string resource
 * of its title, and the tag that picks the screen it opens.
 */
public class DrawerItem {

    private int icon;
    private int title;
    private int tag;

    public DrawerItem(int icon, int title, int tag) {
        this.icon = icon;
        this.title = title;
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getTag() {
        return tag;
    }
}
