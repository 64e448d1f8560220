package com.vmware.vim.sso.replication.hz;

import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.hazelcast.core.ITopic;
import com.hazelcast.core.MessageListener;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

public class EventListenerSkelTest {

    /** A remote event that the topic hands over as soon as the listener registers reaches the hub. */
    @Test
    @SuppressWarnings("unchecked")
    public void eventDeliveredOnRegistrationReachesTheHub() {
        final Event event = new Event(new Id() {}) {};
        final Event[] received = new Event[1];
        ITopic<Event> topic = (ITopic<Event>) Proxy.newProxyInstance(ITopic.class.getClassLoader(),
            new Class<?>[] { ITopic.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("addMessageListener")) {
                        ((MessageListener<Event>) args[0]).onMessage(event);
                    }
                    return method.getName().equals("toString") ? "topic" : null;
                }
            });
        new EventListenerSkel(new Id() {}, topic, new EventListener() {
            public void onEvent(Event e) {
                received[0] = e;
            }
        });
        assertSame(event, received[0]);
    }
}
