/*
 * Holds a college parsed from JSON and derives its display color from the id the first time the
 * color is requested.
 */
package com.ixderex.accuclass.services.entities;

import com.ixderex.accuclass.utils.ColorGenerator;
import com.ixderex.commons.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class College {

    private String id;
    private String domain;
    private String name;
    private String logo;
    private Integer color;

    /**
     * Id, DomainName and Name are required and throw JSONException when absent; a missing LogoUrl
     * reaches StringUtils.url as an empty string.
     */
    public College(JSONObject jsonObject) throws JSONException {
        super();
        id = jsonObject.getString("Id");
        domain = jsonObject.getString("DomainName");
        name = jsonObject.getString("Name");
        logo = StringUtils.url(jsonObject.optString("LogoUrl"));
    }

    public String getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Null marks a color that has not been computed yet; after the first call the cached value is
     * returned.
     */
    public Integer getColor() {
        if (color == null) {
            color = ColorGenerator.getColorByString(id);
        }
        return color;
    }

}
