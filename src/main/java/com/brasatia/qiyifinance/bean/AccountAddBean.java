/*
 * Declares no members of its own and inherits everything from Bean_S_Base.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

public class AccountAddBean extends Bean_S_Base {
}
