/*
 * Declares one callback that is handed a time as a string.
 */
package com.brasatia.qiyifinance.callback;

public interface LoadListener {
    void onLoad(String time);
}
