package com.brasatia.qiyifinance.base;

/**
 * The base of the screens that hold fragments in a ViewPager; the support fragment manager comes
 * with BaseActivity.
 */
public abstract class BaseActivity2 extends BaseActivity {
}
