/*
 * One band of the credit-score bar, a named range from min to max, filled through setters.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 信用分进度条的等级项
 */
public class SesameItemModel {

	/** 等级名称 **/
	private String area;
	private int min;
	private int max;

	public void setArea(String area) {
		this.area = area;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
