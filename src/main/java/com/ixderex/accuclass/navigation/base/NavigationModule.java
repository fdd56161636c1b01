/*
 * Groups navigation actions under one titled submenu, with an optional icon where NONE (0) means
 * no icon. The resource-id constructors resolve the title once, at construction, through the
 * application instance; NavigationAction instead resolves its title on every call. Actions added
 * through addAction keep their insertion order.
 */
package com.ixderex.accuclass.navigation.base;

import com.ixderex.accuclass.AccuClassApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationModule<T extends NavigationAction> {

    public static final int NONE = 0;

    private String title;
    private int icon;
    private List<T> actions;

    public NavigationModule(int titleResId, int icon) {
        this.title = AccuClassApplication.getInstance().getString(titleResId);
        this.icon = icon;
        this.actions = new ArrayList<T>();
    }

    public NavigationModule(String title, int icon) {
        this.title = title;
        this.icon = icon;
        this.actions = new ArrayList<>();
    }

    public NavigationModule(String title) {
        this(title, NONE);
    }

    public NavigationModule(int titleResId) {
        this(titleResId, NONE);
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean hasIcon() {
        return icon != NONE;
    }

    public void addAction(T action) {
        actions.add(action);
    }

    public List<T> getActions() {
        return actions;
    }

    /**
     * The module counts as visible as soon as any one action is visible. A module with no actions,
     * or only hidden ones, is invisible, so the binder skips it.
     */
    public boolean isVisible() {
        for (T action : getActions()) {
            if (action.isVisible()) return true;
        }
        return false;
    }
}
