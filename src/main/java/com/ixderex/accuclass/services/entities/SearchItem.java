/*
 * A search result parsed from JSON; items are equal and ordered by id, ignoring case, and toString
 * shows the title.
 */
package com.ixderex.accuclass.services.entities;

import org.json.JSONObject;

public class SearchItem extends AbstractEntity implements Comparable<SearchItem> {

    private final String id;
    private final String title;
    private final String photo;
    private final String subtitle;

    /**
     * A missing Title, Subtitle or Id becomes an empty string, but a missing Photo stays null, so
     * getPhoto can tell an absent photo from an empty one.
     */
    public SearchItem(JSONObject jsonObject) {
        super();
        title = jsonObject.optString("Title");
        subtitle = jsonObject.optString("Subtitle");
        id = jsonObject.optString("Id");
        if (jsonObject.has("Photo")) {
            photo = jsonObject.optString("Photo");
        } else {
            photo = null;
        }
    }

    /**
     * Example: ids ab12 and AB12 count as equal; anything that is not a SearchItem, null included,
     * is unequal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SearchItem)) {
            return false;
        }
        return id.equalsIgnoreCase(((SearchItem) object).id);
    }

    @Override
    public int compareTo(SearchItem another) {
        // Orders by id, ignoring case as equals does.
        return id.compareToIgnoreCase(another.id);
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

}
