package com.dratelin.tutor.notification;

import com.dratelin.tutor.model.NotificationData;

/**
 * Body of an FCM send request: the data payload and the topic or device it goes to.
 */
public class PushNotification {

    private final NotificationData data;
    private final String to;

    public PushNotification(NotificationData data, String to) {
        this.data = data;
        this.to = to;
    }
}
