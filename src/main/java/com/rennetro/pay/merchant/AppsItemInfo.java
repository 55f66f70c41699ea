/*
 * Holds one installed app's icon, display label and package name, set through setters and read
 * back through getters; the app management tests cast each grid adapter item to this type and read
 * its label.
 */
package com.rennetro.pay.merchant;

import android.graphics.drawable.Drawable;

/**
 * One tile of the app grid.
 */
public class AppsItemInfo {
    private Drawable icon;
    private String label;
    private String packageName;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
