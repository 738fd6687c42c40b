/*
 * Plain holder for a pending-repayment summary: an int code, one current repayment date and four
 * amount fields, all amounts and the date kept as Strings with getters and setters that do no
 * conversion or checking.
 */
package com.brasatia.qiyiplus.bean;

public class PendingRepaymentBean{
	/**
	 * Defaults to 0 when never set, while each String field defaults to null.
	 */
	private int code;
	private String currentRepaydate;
	private String currentRepaytotal;
	private String nextRepaytotal;
	private String repaytotal;
	private String borrowtotal;
	
	public String getRepaytotal() {
		return repaytotal;
	}
	public void setRepaytotal(String repaytotal) {
		this.repaytotal = repaytotal;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getCurrentRepaytotal() {
		return currentRepaytotal;
	}
	public void setCurrentRepaytotal(String currentRepaytotal) {
		this.currentRepaytotal = currentRepaytotal;
	}
	public String getCurrentRepaydate() {
		return currentRepaydate;
	}
	public void setCurrentRepaydate(String currentRepaydate) {
		this.currentRepaydate = currentRepaydate;
	}
	public String getNextRepaytotal() {
		return nextRepaytotal;
	}
	public void setNextRepaytotal(String nextRepaytotal) {
		this.nextRepaytotal = nextRepaytotal;
	}
	public String getBorrowtotal() {
		return borrowtotal;
	}
	public void setBorrowtotal(String borrowtotal) {
		this.borrowtotal = borrowtotal;
	}
}
