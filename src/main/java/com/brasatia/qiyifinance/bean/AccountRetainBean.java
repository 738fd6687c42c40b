package com.brasatia.qiyifinance.bean;

/**
 * Rows of the account balance report (账户余额表); color "red"/"green" colours the balance, a
 * row with tag true is a group total.
 */
public class AccountRetainBean {

    public static class DataBean {

        public static class DataItemBean {

            private String name;
            private String cutoff_balance;
            private String color;
            private boolean tag;

            public String getName() {
                return name;
            }

            public String getCutoff_balance() {
                return cutoff_balance;
            }

            public String getColor() {
                return color;
            }

            public boolean isTag() {
                return tag;
            }
        }
    }
}
