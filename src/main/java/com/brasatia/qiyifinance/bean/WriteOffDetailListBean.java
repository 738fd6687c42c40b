/*
 * Maps a reply that nests the detail list and a statistics object inside data. balanceSum arrives
 * as ready-made text rather than being summed from the list, and any level can be null when the
 * reply lacks it.
 */
package com.brasatia.qiyifinance.bean;

import java.util.List;

/**
 * Write-off details of one entry, with their total balance.
 */
public class WriteOffDetailListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<WiteOffDetailBean> dataList;
        private StatisticsBean statistics;

        public List<WiteOffDetailBean> getDataList() {
            return dataList;
        }

        public StatisticsBean getStatistics() {
            return statistics;
        }
    }

    public static class StatisticsBean {

        private String balanceSum;

        public String getBalanceSum() {
            return balanceSum;
        }
    }
}
