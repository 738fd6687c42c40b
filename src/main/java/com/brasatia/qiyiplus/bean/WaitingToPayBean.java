/*
 * Serializable holder for four String figures about income, amounts waiting to be received and the
 * next due date, with plain getters and setters.
 */
package com.brasatia.qiyiplus.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or renaming fields changes it and stops older serialized copies from being read.
 */
public class WaitingToPayBean implements Serializable{

	//累计收益
	private String giveTotal;
	//待收收益
	private String waitGiveTotal;
	//下一个待收金额
	private String lastWaitGiveTotal;
	//下个待还款日期
	private String lastWaitGiveDate;
	public String getGiveTotal() {
		return giveTotal;
	}
	public void setGiveTotal(String giveTotal) {
		this.giveTotal = giveTotal;
	}
	public String getWaitGiveTotal() {
		return waitGiveTotal;
	}
	public void setWaitGiveTotal(String waitGiveTotal) {
		this.waitGiveTotal = waitGiveTotal;
	}
	public String getLastWaitGiveTotal() {
		return lastWaitGiveTotal;
	}
	public void setLastWaitGiveTotal(String lastWaitGiveTotal) {
		this.lastWaitGiveTotal = lastWaitGiveTotal;
	}
	public String getLastWaitGiveDate() {
		return lastWaitGiveDate;
	}
	public void setLastWaitGiveDate(String lastWaitGiveDate) {
		this.lastWaitGiveDate = lastWaitGiveDate;
	}
	
	
}
