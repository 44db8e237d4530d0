package com.jaltero.push;

/**
 * A push received, as CustomReceiver posts it on the EventBus: the kind of document (type) and,
 * where the push names one, its id.
 */
public class NotificationItem {
    public long id;
    public int type;
}
