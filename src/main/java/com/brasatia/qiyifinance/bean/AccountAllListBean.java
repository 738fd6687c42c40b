/*
 * Models the account menu reply: a DataBean with statistics plus three GroupBean sections, each
 * holding a name and AccountListMsgBean rows.
 */
package com.brasatia.qiyifinance.bean;

import java.util.List;

/**
 * Reply of /account/meunAccountForMobile: totals, and the accounts grouped as assets, debts and
 * stock. The rows have the fields of AccountListMsgBean.
 */
public class AccountAllListBean {

    /**
     * This is the reply's data object, and it is null if the reply has none.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private StatisticsBean statistics;
        private GroupBean assetData;
        private GroupBean debtsData;
        private GroupBean stockData;

        public StatisticsBean getStatistics() {
            return statistics;
        }

        public GroupBean getAssetData() {
            return assetData;
        }

        public GroupBean getDebtsData() {
            return debtsData;
        }

        public GroupBean getStockData() {
            return stockData;
        }
    }

    /**
     * The three sums are Strings, so any arithmetic on them needs parsing first.
     */
    public static class StatisticsBean {

        private String checkSum;
        private String inSum;
        private String outSum;

        public String getCheckSum() {
            return checkSum;
        }

        public String getInSum() {
            return inSum;
        }

        public String getOutSum() {
            return outSum;
        }
    }

    /**
     * One group: its name and its accounts.
     */
    public static class GroupBean {

        private String name;
        private List<AccountListMsgBean> subClass;

        public String getName() {
            return name;
        }

        /**
         * Each section returns its own list, and it may be null when the section is absent.
         */
        public List<AccountListMsgBean> getSubClass() {
            return subClass;
        }
    }
}
