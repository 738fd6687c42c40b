/*
 * Holds one row of the borrow list; Gson fills the fields by their exact names, so the underscore
 * names must match the list's JSON keys, and every value stays a string as received.
 */
package com.brasatia.qiyiplus.bean;

/*******
 * 待还 借款 详情的bean
 ********/
public class PendingRepaymentDetailForBondBean {
	/**借款申请时间**/
	private String operate_time;
	/**实际借款金额**/
	private String actual_loan_amount;
	/**申请金额**/
	private String amount;
	/**借款类型**/
	private String loan_typeshow;

	public String getOperate_time() {
		return operate_time;
	}

	public String getActual_loan_amount() {
		return actual_loan_amount;
	}

	public String getAmount() {
		return amount;
	}

	public String getLoan_typeshow() {
		return loan_typeshow;
	}
}
