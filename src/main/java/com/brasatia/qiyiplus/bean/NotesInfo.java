/*
 * Holds the message-center score list response: code is the status, list the entries, and each
 * entry pairs a score amount and its dates with the earlier message's id, amount and date, all
 * kept as strings.
 */
package com.brasatia.qiyiplus.bean;

import java.util.List;

/**
 * 消息中心列表返回（/qiyijia/message/scorelist）
 */
public class NotesInfo {

	private int code;
	/**
	 * getList hands back this stored list itself, not a copy.
	 */
	private List<NotesInfoListInfo> list;

	public int getCode() {
		return code;
	}

	public List<NotesInfoListInfo> getList() {
		return list;
	}

	/**
	 * 消息项：本次评分与上次评分（pmsgid 为空表示没有上次）
	 */
	public static class NotesInfoListInfo {
		private String datetime;
		private String date;
		private String msgamount;
		private String pmsgid;
		private String pmsgamount;
		private String pdate;

		public String getDatetime() {
			return datetime;
		}

		public String getDate() {
			return date;
		}

		public String getMsgamount() {
			return msgamount;
		}

		public String getPmsgid() {
			return pmsgid;
		}

		public String getPmsgamount() {
			return pmsgamount;
		}

		public String getPdate() {
			return pdate;
		}
	}
}
