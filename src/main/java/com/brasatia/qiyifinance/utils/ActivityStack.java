/*
 * Keeps a static stack of activities that callers push and remove, so that the whole stack, or all
 * but its bottom entry, can be finished from the top down.
 */
package com.brasatia.qiyifinance.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
	public static Stack<Activity> stack = new Stack<Activity>();

	/**
	 * Activity入栈
	 */
	public static void addActivity(Activity act) {
		stack.add(act);
	}

	/**
	 * Activity出栈
	 */
	public static void removeActivity(Activity act) {
		stack.remove(act);
	}

	/**
	 * 关闭整个应用
	 */
	public static void finishAll() {
		while (!stack.isEmpty()) {
			Activity a = stack.pop();
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	/**
	 * 从栈顶开始关闭，只剩栈底的一个
	 */
	public static void finishOther() {
		while (stack.size() > 1) {
			Activity a = stack.pop();
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	/**
	 * 获取当前的顶部Activity
	 */
	public static Activity peek() {
		// Throws EmptyStackException when no activity is held.
		return stack.peek();
	}
}
