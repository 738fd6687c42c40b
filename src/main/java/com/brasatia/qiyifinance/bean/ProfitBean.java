/*
 * Maps a reply whose data is an array, so callers must check that the list is neither null nor
 * empty before reading businessTotal from an element.
 */
package com.brasatia.qiyifinance.bean;

import java.util.List;

/**
 * Profit available for a share-out: {"data":[{"businessTotal":"…"}]}.
 */
public class ProfitBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String businessTotal;

        public String getBusinessTotal() {
            return businessTotal;
        }
    }
}
