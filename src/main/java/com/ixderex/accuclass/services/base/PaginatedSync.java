/*
 * Runs a paginated request synchronously, 1000 items per page, until a page comes back empty. It
 * counts each page's items and then discards them. Any exception from a request propagates to the
 * caller of execute.
 */
package com.ixderex.accuclass.services.base;

import com.ixderex.accuclass.utils.Synchronizing;

public class PaginatedSync implements Synchronizing<Void> {

    private static final int COUNT = 1000;

    private PaginatedRequest<? extends PaginatedResponse> request;

    public PaginatedSync(PaginatedRequest<? extends PaginatedResponse> request) {
        this.request = request;
    }

    @Override
    public Void execute() throws Exception {
        int from = 0;
        int count = -1;
        while (count != 0) {
            request.setPage(from, COUNT);
            count = request.execute().getItems().size();
            from+= count;
        }
        return null;
    }

}
