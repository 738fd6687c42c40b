/*
 * Declares a bean that adds nothing to Bean_S_Base.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

public class SupplierBean extends Bean_S_Base {
}
