package com.brasatia.qiyifinance.bean;

/**
 * Rows of the balance sheet (资产负债表); color "R"/"G" colours the value, a row with tag true
 * is a group total.
 */
public class AssetDebtBean {

    public static class DataBean {

        public static class DataItemBean {

            private String name;
            private String value;
            private String color;
            private boolean tag;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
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
