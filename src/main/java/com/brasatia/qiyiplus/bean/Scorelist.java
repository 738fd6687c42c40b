/*
 * Carries one credit-score point, its date and score as strings, and implements Parcelable so
 * whole lists of them can travel in an Intent.
 */
package com.brasatia.qiyiplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 信用评分项（Parcelable：经 putParcelableArrayListExtra 传给解读页）
 */
public class Scorelist implements Parcelable {

	/** yyyy-MM-dd **/
	private String date;
	/** 分数 **/
	private String score;

	public Scorelist() {
	}

	/**
	 * Reads in the same order writeToParcel writes, date then score; changing one order without
	 * the other swaps the two values.
	 */
	protected Scorelist(Parcel in) {
		date = in.readString();
		score = in.readString();
	}

	public static final Creator<Scorelist> CREATOR = new Creator<Scorelist>() {
		@Override
		public Scorelist createFromParcel(Parcel in) {
			return new Scorelist(in);
		}

		@Override
		public Scorelist[] newArray(int size) {
			return new Scorelist[size];
		}
	};

	public String getDate() {
		return date;
	}

	public String getScore() {
		return score;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(score);
	}
}
