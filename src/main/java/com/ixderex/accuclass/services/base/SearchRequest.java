/*
 * Base for authenticated search GET requests whose response also exposes its items as a
 * SearchResponse; setText stores the search text for subclasses, and it stays null until set.
 */
package com.ixderex.accuclass.services.base;

import com.ixderex.commons.services.base.Response;

public abstract class SearchRequest<T extends Response & SearchResponse> extends UserGetRequest<T> {

    protected String text;

    public SearchRequest(Class<T> responseClass) {
        super(responseClass);
    }

    public void setText(String text) {
        this.text = text;
    }

}
