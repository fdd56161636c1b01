/*
 * Runs a search for a text query, optionally narrowed by a type word. The type is kept in the
 * inherited text field and appended to the query in the "query" header, alongside photo options.
 * The response turns "results" into SearchItem objects exposed through the base-package
 * SearchResponse interface.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.SearchRequest;
import com.ixderex.accuclass.services.entities.SearchItem;
import com.ixderex.accuclass.services.entities.ServiceEntity;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends SearchRequest<Search.SearchResponse> {
    private String query;

    public Search(String query) {
        // Passes "" as the type, so the header becomes the query followed by one space; "math" is
        // sent as "math ".
        this(query, "");
    }

    public Search(String query, String type) {
        super(SearchResponse.class);

        this.query = query;
        // Stored in the base field text, which getHeaderParameters reads back.
        super.text = type;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> result = super.getHeaderParameters();

        // Joins query and type with a space; query "algebra" with type "poll" is sent as "algebra
        // poll".
        result.put("query", String.format("%s %s", query, text));
        result.put("photosize", "200");
        result.put("showdefaultphoto", "false");

        return result;
    }

    @Override
    protected String getMethod() {
        return "search";
    }

    /**
     * Shares its simple name with the interface it implements, so the interface is written with
     * its full package name.
     */
    public static class SearchResponse extends Response implements com.ixderex.accuclass.services.base.SearchResponse {
        public List<SearchItem> items;

        public SearchResponse(JSONObject json) throws BusinessException, JSONException {
            super(json);

            parseJson(json);
        }

        /**
         * Protected, so subclasses may override the parsing; the constructor calls it after
         * super(json). A missing "results" key throws JSONException.
         */
        protected void parseJson(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("results");
            items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                items.add(new SearchItem(array.getJSONObject(i)));
            }
        }

        @Override
        public List<? extends ServiceEntity> getItems() {
            return items;
        }
    }
}
