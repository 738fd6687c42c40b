/*
 * Holds a single static EventBus for shared event posting.
 */
package com.brasatia.qiyifinance.utils;

import de.greenrobot.event.EventBus;

/**
 * 全局共用的EventBus实例
 */
public class EventBusHolder {
	public static final EventBus eventBus = new EventBus();
}
