/*
 * Holds the credit-score response: a status code, the latest score as text, and the history as
 * Scorelist items.
 */
package com.brasatia.qiyiplus.bean;

import java.util.List;

/**
 * 信用评分返回（/qiyijia/company/score）
 */
public class ScorelistInfo {

	private int code;
	/** 最近分数 **/
	private String lastscore;
	private List<Scorelist> scorelist;

	public int getCode() {
		return code;
	}

	public String getLastscore() {
		return lastscore;
	}

	public List<Scorelist> getScorelist() {
		return scorelist;
	}
}
