package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

import java.util.List;

/**
 * Reply of /account/list: every account of the book.
 */
public class AllAccountListBean extends Bean_S_Base {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<DataListEntity> dataList;

        public List<DataListEntity> getDataList() {
            return dataList;
        }
    }

    /**
     * An account row; the same data as AccountBean (accountId, name, typeTwoLevel).
     */
    public static class DataListEntity extends AccountBean {
    }
}
