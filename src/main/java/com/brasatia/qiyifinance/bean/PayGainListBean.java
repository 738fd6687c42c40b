package com.brasatia.qiyifinance.bean;

import java.util.List;

/**
 * Reply of /detail/verList: the open items that a 收款/付款 can write off.
 */
public class PayGainListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<PayGainBean> dataList;

        public List<PayGainBean> getDataList() {
            return dataList;
        }
    }
}
