/*
 * Plain list item with a getter and a setter for each of its three text fields. Because
 * companystatus is a String, the verified value "2" is text, and any check against it must compare
 * strings, not numbers.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 企业列表项（companylist 的 mycompanylist / othercompanyList，fastjson 解析，需要 setter）
 */
public class EnterpriseListModel {

	/** 企业名称 **/
	private String companyname;
	/** 认证状态，"2" = 已认证 **/
	private String companystatus;
	/** 关联id **/
	private String relevancyid;

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getCompanystatus() {
		return companystatus;
	}

	public void setCompanystatus(String companystatus) {
		this.companystatus = companystatus;
	}

	public String getRelevancyid() {
		return relevancyid;
	}

	public void setRelevancyid(String relevancyid) {
		this.relevancyid = relevancyid;
	}
}
