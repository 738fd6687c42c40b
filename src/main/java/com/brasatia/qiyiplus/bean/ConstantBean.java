/*
 * Holds shared constants: a notes type string and four integer result codes running from 1000 to
 * 1003.
 */
package com.brasatia.qiyiplus.bean;

public class ConstantBean {
	public static final String notes_stype = "2";

	public static final int RESULT_OK = 1000;

	public static final int RESULT_OK_CHANGENAME = 1001;
	
	/**编辑姓名**/
	public static final int RESULT_OK_CHANGENAME_CENTER = 1002;
	
	/**编辑之后的结果码**/
	public static final int RESULT_OK_HEAD_IMAGE_CENTER = 1003;
}
