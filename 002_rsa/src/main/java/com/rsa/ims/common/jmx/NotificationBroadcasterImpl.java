/*
 * In-memory NotificationBroadcaster for emitting JMX notifications. Listeners are stored with
 * their filter and handback. sendNotification records each type it sees and calls each listener
 * whose filter is null or accepts the notification. getNotificationInfo reports only types already
 * sent, so it has no types until the first notification.
 */
package com.rsa.ims.common.jmx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class NotificationBroadcasterImpl implements NotificationBroadcaster {
  /**
   * Keyed by listener, so adding the same listener again replaces its earlier filter and handback
   * instead of registering it twice.
   */
  private Map<NotificationListener, NotificationListenerInfo> listeners = new HashMap<NotificationListener, NotificationListenerInfo>();

  private Set<String> notifications = new HashSet<String>();

  public NotificationBroadcasterImpl() {

  }

  public MBeanNotificationInfo[] getNotificationInfo() {
    MBeanNotificationInfo[] infos = new MBeanNotificationInfo[1];

    // Builds a single info entry whose types come from the set in no defined order; with nothing
    // sent yet, the type array is empty.
    String[] types = new String[notifications.size()];
    Iterator<String> it = notifications.iterator();
    int i = 0;
    while (it.hasNext()) {
      types[i++] = it.next();
    }
    infos[0] = new MBeanNotificationInfo(types, "NotificationTypes",
      "Types of notificationInfo emitted by this broadcaster");

    return infos;
  }

  public void addNotificationListener(NotificationListener listener, NotificationFilter filter,
    Object handback) {
    listeners.put(listener, new NotificationListenerInfo(filter, handback));
  }

  public void removeNotificationListener(NotificationListener listener)
    throws ListenerNotFoundException {
    // Removal goes by listener alone; an unknown listener raises ListenerNotFoundException.
    if (listeners.remove(listener) == null) {
      throw new ListenerNotFoundException("Listener not found: " + listener);
    }
  }

  protected void sendNotification(Notification notification) {
    // A null notification is ignored. Listeners run on the caller's thread in HashMap order, and
    // an exception from one stops delivery to the rest.
    if (notification != null) {
      notifications.add(notification.getType());
      Iterator<Map.Entry<NotificationListener, NotificationListenerInfo>> it = listeners
        .entrySet().iterator();
      Map.Entry<NotificationListener, NotificationListenerInfo> entry;
      NotificationListener listener;
      NotificationListenerInfo listenerInfo;
      NotificationFilter filter;
      Object handback;
      while (it.hasNext()) {
        entry = it.next();
        listener = entry.getKey();
        listenerInfo = entry.getValue();
        filter = listenerInfo.getFilter();
        handback = listenerInfo.getHandback();
        if (filter == null || filter.isNotificationEnabled(notification)) {
          listener.handleNotification(notification, handback);
        }
      }
    }
  }

  private class NotificationListenerInfo {
    private NotificationFilter filter;

    private Object handback;

    public NotificationListenerInfo(NotificationFilter filter, Object handback) {
      this.filter = filter;
      this.handback = handback;
    }

    public NotificationFilter getFilter() {
      return filter;
    }

    public Object getHandback() {
      return handback;
    }
  }
}
