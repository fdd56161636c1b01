/*
 * Default ServiceEntity behavior: the Texting text is the title, and photo and subtitle are null
 * unless a subclass overrides them.
 */
package com.ixderex.accuclass.services.entities;

import com.ixderex.commons.utils.Texting;

public abstract class AbstractEntity implements ServiceEntity, Texting {

    @Override
    public String getText() {
        return getTitle();
    }

    @Override
    public String getPhoto() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

}
