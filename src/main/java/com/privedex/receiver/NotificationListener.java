package com.privedex.receiver;

import android.service.notification.NotificationListenerService;

/**
 * The notification-listener component. Once the user enables it under notification access, its
 * ComponentName lets MusicController read the active media sessions through MediaSessionManager.
 * The notifications themselves are not used.
 */
public class NotificationListener extends NotificationListenerService {
}
