/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.service;

/**
 * Paging bound from the request parameters currentPage and pageSize; list(query, page) fills in the count.
 */
public class Page {

    private int currentPage = 1;
    private int pageSize = 10;
    private long count;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getFirstResult() {
        return (Math.max(currentPage, 1) - 1) * pageSize;
    }

    public int getMinPage() {
        return 1;
    }

    public int getMaxPage() {
        return (int) Math.max(1, (count + pageSize - 1) / pageSize);
    }
}
