package com.brasatia.qiyifinance.activity.manage.bean;

/**
 * Paging info of a list reply; only hasNextPage is read.
 */
public class PageInfo {

    private boolean hasNextPage;

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
