/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.web.json;

import com.goldgov.kduck.service.Page;

import java.util.List;

/**
 * A JsonObject whose data is one page of rows, with the page beside it.
 */
public class JsonPageObject extends JsonObject {

    private final Page page;

    public JsonPageObject(Page page, List<?> data) {
        super(data);
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
