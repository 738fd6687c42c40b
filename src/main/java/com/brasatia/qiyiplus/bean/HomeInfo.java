/*
 * Plain data holder for home screen figures: an int code, a text message and ten String fields for
 * totals, counts and a status, each with a getter and setter that store and return the value
 * unchanged. No field is parsed, validated or derived from another, so amounts keep whatever text
 * format they were given.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 首页维度信息
 */
public class HomeInfo {

	/**
	 * Defaults to 0 until setCode is called, so a zero cannot be told apart from a code that was
	 * never set.
	 */
	private int code;
	/** 信托总额 **/
	private String trusttotal;
	/**交易状态**/
	private String truststatus;
	/** 信托余额 **/
	private String trustremain;
	/** 可转让维度总额 **/
	private String chargetotal;
	/** 昨天维度增额 **/
	private String givetotal;
	/** 账户余额 **/
	private String balance;
	/** 冻结维度总额 **/
	private String freezetotal;
	/** 持有的个人宝个数 **/
	private String currentborrowtotal;
	/** 持有中的个人宝个数 **/
	private String currentgivetotal;
	/** 转让的个人宝个数 **/
	private String turnouttotal;

	/**
	 * Text carried alongside code; null until setMsg is called.
	 */
	private String msg;
	
	/**
	 * Every String getter returns null for a field that was never set, so a caller that treats
	 * these values as numbers has to handle null and non-numeric text itself.
	 */
	public String getTrusttotal() {
		return trusttotal;
	}

	public void setTrusttotal(String trusttotal) {
		this.trusttotal = trusttotal;
	}

	public String getGivetotal() {
		return givetotal;
	}

	public void setGivetotal(String givetotal) {
		this.givetotal = givetotal;
	}

	public String getChargetotal() {
		return chargetotal;
	}

	public void setChargetotal(String chargetotal) {
		this.chargetotal = chargetotal;
	}

	public String getFreezetotal() {
		return freezetotal;
	}

	public void setFreezetotal(String freezetotal) {
		this.freezetotal = freezetotal;
	}

	public String getTurnouttotal() {
		return turnouttotal;
	}

	public void setTurnouttotal(String turnouttotal) {
		this.turnouttotal = turnouttotal;
	}

	public String getTruststatus() {
		return truststatus;
	}

	public void setTruststatus(String truststatus) {
		this.truststatus = truststatus;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTrustremain() {
		return trustremain;
	}

	public void setTrustremain(String trustremain) {
		this.trustremain = trustremain;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCurrentborrowtotal() {
		return currentborrowtotal;
	}

	public void setCurrentborrowtotal(String currentborrowtotal) {
		this.currentborrowtotal = currentborrowtotal;
	}

	public String getCurrentgivetotal() {
		return currentgivetotal;
	}

	public void setCurrentgivetotal(String currentgivetotal) {
		this.currentgivetotal = currentgivetotal;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
