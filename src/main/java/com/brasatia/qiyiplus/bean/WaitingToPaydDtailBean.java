/*
 * Serializable holder for five String values about received payments: a total, dates, a count and
 * a status, each with a plain getter and setter and no conversion.
 */
package com.brasatia.qiyiplus.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields alters the computed one and older
 * serialized copies can no longer be read back.
 */
public class WaitingToPaydDtailBean implements Serializable{

		private String currentgivetotal;
		//应收期数
		private String grantDate;
		//已收期数
		private String personNum;
		//最近一笔收款正常
		private String grantstatus;
		//最近一笔收款时间
		private String granttime;
		public String getCurrentgivetotal() {
			return currentgivetotal;
		}
		public void setCurrentgivetotal(String currentgivetotal) {
			this.currentgivetotal = currentgivetotal;
		}
		public String getPersonNum() {
			return personNum;
		}
		public void setPersonNum(String personNum) {
			this.personNum = personNum;
		}
		public String getGrantstatus() {
			return grantstatus;
		}
		public void setGrantstatus(String grantstatus) {
			this.grantstatus = grantstatus;
		}
		public String getGrantDate() {
			return grantDate;
		}
		public void setGrantDate(String grantDate) {
			this.grantDate = grantDate;
		}
		public String getGranttime() {
			return granttime;
		}
		public void setGranttime(String granttime) {
			this.granttime = granttime;
		}
		
		
		
}
