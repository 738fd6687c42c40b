/*
 * Collects the data behind the credit-score bar: the user's score and assessment text, the bar's
 * overall min and max, two label texts, and the SesameItemModel bands, each set through its own
 * setter.
 */
package com.brasatia.qiyiplus.bean;

import java.util.ArrayList;

/**
 * 信用分进度条数据
 */
public class SesameModel {

	private int userTotal;
	private String assess;
	private int totalMin;
	private int totalMax;
	private String firstText;
	private String topText;
	private ArrayList<SesameItemModel> sesameItemModels;

	public void setUserTotal(int userTotal) {
		this.userTotal = userTotal;
	}

	public void setAssess(String assess) {
		this.assess = assess;
	}

	public void setTotalMin(int totalMin) {
		this.totalMin = totalMin;
	}

	public void setTotalMax(int totalMax) {
		this.totalMax = totalMax;
	}

	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}

	public void setTopText(String topText) {
		this.topText = topText;
	}

	/**
	 * Keeps the list reference itself, so later changes to the caller's list show here.
	 */
	public void setSesameItemModels(ArrayList<SesameItemModel> sesameItemModels) {
		this.sesameItemModels = sesameItemModels;
	}
}
