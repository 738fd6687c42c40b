/*
 * Holds one page of contacts as a list plus paging info, reusing AccountDetailListBean's page type
 * so both lists share one paging format; parts missing from the reply stay null.
 */
package com.brasatia.qiyifinance.bean;

import java.util.List;

/**
 * One page of contacts (客户/供应商/员工).
 */
public class ContactCompanyListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ContactCompanyBean> dataList;
        private AccountDetailListBean.DataBean.PageInfoBean pageInfo;

        public List<ContactCompanyBean> getDataList() {
            return dataList;
        }

        public AccountDetailListBean.DataBean.PageInfoBean getPageInfo() {
            return pageInfo;
        }
    }
}
