/*
 * Adds a package-private retry counter that subclasses use in their failure handling.
 */
package com.cylerix.android.keepdrop.statistics.event;

import com.syvitia.libs.statistics.BaseEvent;

/**
 * 类描述: 统计事件基类，记录上报失败的重试次数
 */
public abstract class BaseStatisticsEvent extends BaseEvent {
    int retryCount = 0;
}
