/*
 * Plain holder for one bill in the pending repayment detail: an id, dates, amounts, state fields
 * and a days-to-expiry value, all kept as Strings. Each getter and setter reads or writes its own
 * field only, so nothing here ties the amounts, dates or states to each other.
 */
package com.brasatia.qiyiplus.bean;

/*******
 * 待还 账单 详情的bean
 ********/
public class PendingRepaymentDetailForBillsBean {
	//标识
	private String id;
	/**账单期号**/
	private String bill_number;
	/**账单日期**/
	private String bill_date;
	/**应还日期**/
	private String should_repay_date;
	/**应还本息**/
	private String should_repay_number;
	/**最低还款额**/
	private String lowest_repay_number;
	/**账单状态**/
	private String bill_state;
	/**还款方式**/
	private String repay_type;
	/**账单状态**/
	private String bill_state_show;
	/**标识账单的状态**/
	private String bill_status;
	/**已还金额**/
	private String already_repay;
	/**按钮状态**/
	private String button_state;
	/**到期天数**/
	private String days_to_expiry;
	
	/**
	 * Identifier of the bill; null until set, and nothing here checks that it is unique.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBill_number() {
		return bill_number;
	}
	public void setBill_number(String bill_number) {
		this.bill_number = bill_number;
	}
	public String getBill_date() {
		return bill_date;
	}
	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}
	public String getShould_repay_date() {
		return should_repay_date;
	}
	public void setShould_repay_date(String should_repay_date) {
		this.should_repay_date = should_repay_date;
	}
	/**
	 * The amount due and the minimum amount are independent Strings, so nothing here keeps the
	 * minimum at or below the amount due.
	 */
	public String getShould_repay_number() {
		return should_repay_number;
	}
	public void setShould_repay_number(String should_repay_number) {
		this.should_repay_number = should_repay_number;
	}
	public String getLowest_repay_number() {
		return lowest_repay_number;
	}
	public void setLowest_repay_number(String lowest_repay_number) {
		this.lowest_repay_number = lowest_repay_number;
	}
	/**
	 * bill_state, bill_state_show and bill_status are three separate fields; setting one leaves
	 * the other two unchanged, so a caller that updates the state has to set each one it relies
	 * on.
	 */
	public String getBill_state() {
		return bill_state;
	}
	public void setBill_state(String bill_state) {
		this.bill_state = bill_state;
	}
	public String getRepay_type() {
		return repay_type;
	}
	public void setRepay_type(String repay_type) {
		this.repay_type = repay_type;
	}
	public String getBill_state_show() {
		return bill_state_show;
	}
	public void setBill_state_show(String bill_state_show) {
		this.bill_state_show = bill_state_show;
	}
	public String getBill_status() {
		return bill_status;
	}
	public void setBill_status(String bill_status) {
		this.bill_status = bill_status;
	}
	public String getAlready_repay() {
		return already_repay;
	}
	public void setAlready_repay(String already_repay) {
		this.already_repay = already_repay;
	}
	/**
	 * Button state is stored as text, exactly as set, with no fixed set of allowed values enforced
	 * here.
	 */
	public String getButton_state() {
		return button_state;
	}
	public void setButton_state(String button_state) {
		this.button_state = button_state;
	}
	/**
	 * Kept as a String, so a caller needing a day count has to parse it and handle null or
	 * non-numeric text.
	 */
	public String getDays_to_expiry() {
		return days_to_expiry;
	}
	public void setDays_to_expiry(String days_to_expiry) {
		this.days_to_expiry = days_to_expiry;
	}
	
}
