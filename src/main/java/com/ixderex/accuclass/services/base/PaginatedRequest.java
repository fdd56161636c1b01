/*
 * Adds paging to an authenticated GET request: the offset and page size set here are sent as the
 * "from" and "count" header parameters, on top of the session headers from the superclass.
 */
package com.ixderex.accuclass.services.base;

import java.util.HashMap;

public abstract class PaginatedRequest<T extends PaginatedResponse> extends UserGetRequest<T> {

    private int from;
    private int count;

    public PaginatedRequest(Class<T> responseClass) {
        super(responseClass);
    }

    /**
     * Changes only the page size; from keeps its last value, which starts at 0.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int from, int count) {
        this.from = from;
        this.count = count;
    }

    /**
     * Example: after setPage(2000, 1000) the headers gain from=2000 and count=1000.
     */
    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> parameters = super.getHeaderParameters();
        parameters.put("from", String.valueOf(from));
        parameters.put("count", String.valueOf(count));
        return parameters;
    }

}
