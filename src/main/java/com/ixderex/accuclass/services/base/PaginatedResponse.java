/*
 * Base for JSON responses that carry one page of items; getItems returns that page, and the paging
 * loops stop when it is empty.
 */
package com.ixderex.accuclass.services.base;

import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.List;

import org.json.JSONObject;

public abstract class PaginatedResponse<T> extends Response {

    public PaginatedResponse(JSONObject object) throws BusinessException {
        super(object);
    }

    public abstract List<T> getItems();

}
