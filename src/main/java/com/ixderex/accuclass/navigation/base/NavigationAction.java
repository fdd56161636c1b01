/*
 * Describes one drawer menu entry. Its title comes either from a string resource id or from
 * literal text. It also holds an icon resource id and a visibility check that defaults to true.
 * The abstract execute step runs against the activity's navigation when the entry is chosen.
 */
package com.ixderex.accuclass.navigation.base;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.activities.MainActivity;

public abstract class NavigationAction {
    private int titleResId;
    private int icon;
    private String title;

    public NavigationAction(int titleResId, int icon) {

        this.titleResId = titleResId;
        this.icon = icon;
    }

    public NavigationAction(String title, int icon)
    {
        this.title = title;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * A non-zero resource id wins and is resolved on every call. The string constructor leaves the
     * id at 0, so the stored text is returned instead.
     */
    public String getTitle() {
        if (titleResId != 0)
            return AccuClassApplication.getInstance().getString(titleResId);
        else
            return title;
    }

    public abstract void execute(MainActivity.Navigation navigation);

    public boolean isVisible() {
        return true;
    }
}
