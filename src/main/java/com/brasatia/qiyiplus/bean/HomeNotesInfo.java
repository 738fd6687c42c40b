/*
 * Maps the activity reply: a code, one year-month label and a list of items. Each item keeps its
 * id, times, amount, text and type as strings.
 */
package com.brasatia.qiyiplus.bean;

import java.util.List;

/**
 * 首页动态返回（/qiyijia/message/loglist）
 */
public class HomeNotesInfo {

	private int code;
	/** 年月 **/
	private String yearmonth;
	/**
	 * list is null when the reply lacks it, so callers must check it before iterating.
	 */
	private List<HomeNotesInfonItem> list;

	public int getCode() {
		return code;
	}

	public String getYearmonth() {
		return yearmonth;
	}

	public List<HomeNotesInfonItem> getList() {
		return list;
	}

	/**
	 * 动态项；msgtype 1 待发薪，2 信用评分，3 授信额度，4 待还款
	 */
	public static class HomeNotesInfonItem {
		private String msgid;
		/** 添加时间，毫秒时间戳 **/
		private String addtime;
		/** yyyy-MM-dd HH:mm:ss **/
		private String datetime;
		/**
		 * The amount is text and must be parsed before it is formatted or summed.
		 */
		private String msgamount;
		private String msgtext;
		/**
		 * msgtype is text, so matching the listed kinds means comparing with "1" to "4" as
		 * strings.
		 */
		private String msgtype;

		public String getMsgid() {
			return msgid;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getDatetime() {
			return datetime;
		}

		public String getMsgamount() {
			return msgamount;
		}

		public String getMsgtext() {
			return msgtext;
		}

		public String getMsgtype() {
			return msgtype;
		}
	}
}
