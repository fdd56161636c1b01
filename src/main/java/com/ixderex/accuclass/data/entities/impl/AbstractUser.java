/*
 * Base for the user kinds in this package. Subclasses supply the id, name and photo URL, and this
 * class derives and caches a display color from the id.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.utils.ColorGenerator;

public abstract class AbstractUser {

    private Integer color;

    public int getColor() {
        // The color is computed on the first call only. The field is not a database column, so
        // each instance loaded from the database computes it again.
        if (color == null) {
            color = ColorGenerator.getColorByString(getId());
        }
        return color;
    }

    public abstract String getFullName();

    public abstract String getId();

    public abstract String getPhotoUrl();
}
