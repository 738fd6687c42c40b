/*
 * Wraps a summary response: a code, a message and one DataBean of account-book figures such as
 * profit, balance, totals in and out, receivable and payable sums and the current month. Unlike
 * most beans here it does not extend Bean_S_Base; it declares its own code and msg fields. Only
 * data has a getter and a setter.
 */
package com.brasatia.qiyifinance.bean;

public class HomeDataBean {

    private String code;
    private DataBean data;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without a HomeDataBean instance; every value in it, including
     * the id and the month, is a string.
     */
    public static class DataBean {

        private String accountBookId;
        /**
         * The name is spelled accoutBookName in the field and in both accessors, so any key
         * mapping on this name must use the same spelling.
         */
        private String accoutBookName;
        private String outCategory;
        /**
         * The money figures are all text; for arithmetic, parse them with BigDecimal, e.g.
         * "500.00" minus "320.50" gives 179.50.
         */
        private String profit;
        /**
         * Stored as a plain string; no date format is enforced here.
         */
        private String curMonth;
        private String inCategory;
        private String balance;
        private String receiveSum;
        private String paySum;
        private String sumOut;
        private String sumIn;

        public String getAccountBookId() {
            return accountBookId;
        }

        public void setAccountBookId(String accountBookId) {
            this.accountBookId = accountBookId;
        }

        public String getAccoutBookName() {
            return accoutBookName;
        }

        public void setAccoutBookName(String accoutBookName) {
            this.accoutBookName = accoutBookName;
        }

        public String getOutCategory() {
            return outCategory;
        }

        public void setOutCategory(String outCategory) {
            this.outCategory = outCategory;
        }

        public String getProfit() {
            return profit;
        }

        public void setProfit(String profit) {
            this.profit = profit;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getPaySum() {
            return paySum;
        }

        public void setPaySum(String paySum) {
            this.paySum = paySum;
        }

        public String getReceiveSum() {
            return receiveSum;
        }

        public void setReceiveSum(String receiveSum) {
            this.receiveSum = receiveSum;
        }

        public String getInCategory() {
            return inCategory;
        }

        public void setInCategory(String inCategory) {
            this.inCategory = inCategory;
        }

        public String getCurMonth() {
            return curMonth;
        }

        public void setCurMonth(String curMonth) {
            this.curMonth = curMonth;
        }

        public String getSumOut() {
            return sumOut;
        }

        public void setSumOut(String sumOut) {
            this.sumOut = sumOut;
        }

        public String getSumIn() {
            return sumIn;
        }

        public void setSumIn(String sumIn) {
            this.sumIn = sumIn;
        }
    }
}
