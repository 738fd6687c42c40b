/*
 * Models a paged list response. The outer object holds one DataBean, which groups a Statistics
 * block of totals, a list of AccountDetailBean rows and a PageInfoBean with paging state. Every
 * total and page counter is kept as a String, so callers must parse it before any arithmetic or
 * comparison; only the two page flags are booleans. The types hold no logic and are read and
 * written through plain getters and setters. DataListBean is a further nested row shape, but
 * DataBean's list is typed to AccountDetailBean rather than to it.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

import java.util.List;

public class AccountDetailListBean extends Bean_S_Base {

    /**
     * Null until setData is called, and getData returns it as is, so readers must check for null
     * before going deeper.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared as an inner (non-static) class, so creating one in code needs an enclosing
     * AccountDetailListBean instance, unlike the static DataBean that holds it.
     */
    public class Statistics {
        /**
         * All eight totals are strings, and an empty or non-numeric value throws
         * NumberFormatException when passed to new BigDecimal or Double.parseDouble, so check each
         * value before converting it.
         */
        private String surplusSum;
        private String paidSum;
        private String receivedSum;
        private String amountSum;
        private String checkSum;
        private String balanceSum;
        private String outSum;
        private String inSum;

        public String getSurplusSum() {
            return surplusSum;
        }

        public void setSurplusSum(String surplusSum) {
            this.surplusSum = surplusSum;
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

        public String getAmountSum() {
            return amountSum;
        }

        public void setAmountSum(String amountSum) {
            this.amountSum = amountSum;
        }

        public String getBalanceSum() {
            return balanceSum;
        }

        public void setBalanceSum(String balanceSum) {
            this.balanceSum = balanceSum;
        }

        public String getOutSum() {
            return outSum;
        }

        public void setOutSum(String outSum) {
            this.outSum = outSum;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(String checkSum) {
            this.checkSum = checkSum;
        }

        public String getInSum() {
            return inSum;
        }

        public void setInSum(String inSum) {
            this.inSum = inSum;
        }
    }

    /**
     * Static, so it can be built without an outer instance; it groups the totals, the rows and the
     * paging block of one response.
     */
    public static class DataBean {

        private Statistics statistics;
        /**
         * May be null or empty when a page has no rows; getDataList returns this same list
         * reference, so changes made through it also change the bean.
         */
        private List<AccountDetailBean> dataList;
        private PageInfoBean pageInfo;

        public PageInfoBean getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(PageInfoBean pageInfo) {
            this.pageInfo = pageInfo;
        }

        public List<AccountDetailBean> getDataList() {
            return dataList;
        }

        public void setDataList(List<AccountDetailBean> dataList) {
            this.dataList = dataList;
        }

        public Statistics getStatistics() {
            return statistics;
        }

        public void setStatistics(Statistics statistics) {
            this.statistics = statistics;
        }


        /**
         * Paging state of one response: four counters held as text and two booleans for whether
         * neighbouring pages exist.
         */
        public static class PageInfoBean {

            /**
             * Convert the counters with Integer.parseInt before comparing them: as strings, "10"
             * sorts before "5", while as numbers a currentPage of "2" and a totalPage of "5" give
             * 2 < 5.
             */
            private String currentPage;
            private String showCount;
            private String totalPage;
            private String totalResult;
            /**
             * Booleans default to false, so if neither flag is set the bean reports no previous
             * and no next page.
             */
            private boolean hasPrePage;
            private boolean hasNextPage;

            public boolean isHasPrePage() {
                return hasPrePage;
            }

            public void setHasPrePage(boolean hasPrePage) {
                this.hasPrePage = hasPrePage;
            }

            public boolean isHasNextPage() {
                return hasNextPage;
            }

            public void setHasNextPage(boolean hasNextPage) {
                this.hasNextPage = hasNextPage;
            }

            public String getShowCount() {
                return showCount;
            }

            public void setShowCount(String showCount) {
                this.showCount = showCount;
            }

            public String getTotalPage() {
                return totalPage;
            }

            public void setTotalPage(String totalPage) {
                this.totalPage = totalPage;
            }

            public String getTotalResult() {
                return totalResult;
            }

            public void setTotalResult(String totalResult) {
                this.totalResult = totalResult;
            }

            public String getCurrentPage() {
                return currentPage;
            }

            public void setCurrentPage(String currentPage) {
                this.currentPage = currentPage;
            }
        }

        /**
         * A row shape that holds an id, name, type, remark, current balance, two flag fields and a
         * sort key, all as strings.
         */
        public static class DataListBean {
            private String id;
            private String name;
            private String type;
            private String remark;
            /**
             * currentBalance is text; parse it with new BigDecimal before adding balances, e.g.
             * "12.30" plus "7.70" gives 20.00.
             */
            private String currentBalance;
            /**
             * iStop and iEdit use accessors named getIStop/setIStop and getIEdit/setIEdit, so
             * JavaBeans introspection sees the properties as IStop and IEdit, not iStop and iEdit.
             */
            private String iStop;
            private String iEdit;
            private String sort;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getCurrentBalance() {
                return currentBalance;
            }

            public void setCurrentBalance(String currentBalance) {
                this.currentBalance = currentBalance;
            }

            /**
             * sort is a string, so ordering rows by it compares text, and "10" comes before "9"
             * unless each value is parsed to a number first.
             */
            public String getSort() {
                return sort;
            }

            public void setSort(String sort) {
                this.sort = sort;
            }

            public String getIStop() {
                return iStop;
            }

            public void setIStop(String iStop) {
                this.iStop = iStop;
            }

            public String getIEdit() {
                return iEdit;
            }

            public void setIEdit(String iEdit) {
                this.iEdit = iEdit;
            }
        }
    }
}
