/*
 * Models a paged summary reply as plain data: a payload holding page info, overall totals and a
 * list of per-party rows, with no logic beyond getters and setters. DataEntity, PageInfoEntity and
 * StatisticsEntity are inner classes, so each instance keeps a reference to an enclosing
 * SummaryBean and must be built through one, as in bean.new DataEntity(). Money values stay as
 * strings throughout, so callers parse them before any arithmetic.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

import java.io.Serializable;
import java.util.List;

public class SummaryBean extends Bean_S_Base implements Serializable {

    /**
     * Null until setData is called; nothing here supplies a default payload.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Being an inner class, serializing it also serializes the enclosing SummaryBean it refers to.
     */
    public class DataEntity implements Serializable {

        private PageInfoEntity pageInfo;
        private StatisticsEntity statistics;
        /**
         * The getter hands back this same list reference, so changes made through it are seen by
         * the bean; it is null until set.
         */
        private List<DataListEntity> dataList;

        public PageInfoEntity getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(PageInfoEntity pageInfo) {
            this.pageInfo = pageInfo;
        }

        public StatisticsEntity getStatistics() {
            return statistics;
        }

        public void setStatistics(StatisticsEntity statistics) {
            this.statistics = statistics;
        }

        public List<DataListEntity> getDataList() {
            return dataList;
        }

        public void setDataList(List<DataListEntity> dataList) {
            this.dataList = dataList;
        }

    }

    /**
     * Static, unlike the other nested types, so a single row can be passed on
     * without its enclosing bean.
     */
    public static class DataListEntity implements Serializable {

        /**
         * Balance and the two sums are kept as text exactly as set, with no number format enforced
         * here.
         */
        private String balance;
        /**
         * Starts at -1 rather than 0, so a row whose id was never set reads as -1 and is
         * distinguishable from a real id of 0.
         */
        private int customerSupplierId = -1;
        private String linkman;
        private String outSum;
        private String inSum;

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getOutSum() {
            return outSum;
        }

        public void setOutSum(String outSum) {
            this.outSum = outSum;
        }

        public int getCustomerSupplierId() {
            return customerSupplierId;
        }

        public void setCustomerSupplierId(int customerSupplierId) {
            this.customerSupplierId = customerSupplierId;
        }

        public String getLinkman() {
            return linkman;
        }

        public void setLinkman(String linkman) {
            this.linkman = linkman;
        }

        public String getInSum() {
            return inSum;
        }

        public void setInSum(String inSum) {
            this.inSum = inSum;
        }
    }

    /**
     * Each flag and count is stored as given; nothing here keeps hasNextPage or hasPrePage
     * consistent with currentPage and totalPage.
     */
    public class PageInfoEntity implements Serializable {
        /**
         * hasNextPage : false
         * totalResult : 5
         * hasPrePage : false
         * showCount : 1000
         * currentPage : 1
         * totalPage : 1
         */

        private boolean hasNextPage;
        /**
         * Plain int fields read as 0 until set.
         */
        private int totalResult;
        private boolean hasPrePage;
        private int showCount;
        private int currentPage;
        private int totalPage;

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public int getTotalResult() {
            return totalResult;
        }

        public void setTotalResult(int totalResult) {
            this.totalResult = totalResult;
        }

        public boolean isHasPrePage() {
            return hasPrePage;
        }

        public void setHasPrePage(boolean hasPrePage) {
            this.hasPrePage = hasPrePage;
        }

        public int getShowCount() {
            return showCount;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
    }

    /**
     * All four totals are strings that may carry a leading minus sign; no relation between them is
     * computed or checked here.
     */
    public class StatisticsEntity implements Serializable {
        /**
         * balanceSum : -107704.10
         * paidSum : 96518.64
         * receivedSum : 133862.04
         * surplusSum : -6824.21
         */

        private String balanceSum;
        private String paidSum;
        private String receivedSum;
        private String surplusSum;

        public String getBalanceSum() {
            return balanceSum;
        }

        public void setBalanceSum(String balanceSum) {
            this.balanceSum = balanceSum;
        }

        public String getPaidSum() {
            return paidSum;
        }

        public void setPaidSum(String paidSum) {
            this.paidSum = paidSum;
        }

        public String getReceivedSum() {
            return receivedSum;
        }

        public void setReceivedSum(String receivedSum) {
            this.receivedSum = receivedSum;
        }

        public String getSurplusSum() {
            return surplusSum;
        }

        public void setSurplusSum(String surplusSum) {
            this.surplusSum = surplusSum;
        }
    }
}
