package com.rsa.ims.common.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;

/**
 * The server's "TimerService": each user gets its own, so that one user's stop() (the refreshers
 * call it on destroy) leaves the others' timers running; timer events run in a transaction.
 */
public class TimerServiceBeanTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void eachUserHasItsOwnTimersAndTheyRunInATransaction() throws Exception {
        TimerService first = (TimerService) ComponentUtils.getBean( "TimerService" );
        TimerService second = (TimerService) ComponentUtils.getBean( "TimerService" );
        // Two lookups return different instances, so stopping one leaves the other running.
        assertNotSame( first, second );

        final CountDownLatch fired = new CountDownLatch( 3 );
        final AtomicBoolean inTransaction = new AtomicBoolean( true );
        final AtomicInteger stoppedRuns = new AtomicInteger();
        first.start();
        first.addTimer( new TimerEventListener() {
            public void onTimer( TimerInfo info ) {
                stoppedRuns.incrementAndGet();
            }
        }, null, new Date( System.currentTimeMillis() + 200 ), 50L );
        second.start();
        TimerInfo kept = second.addTimer( new TimerEventListener() {
            public void onTimer( TimerInfo info ) {
                // compareAndSet keeps false once any event has run outside a transaction.
                inTransaction.compareAndSet( true, TransactionSynchronizationManager.isActualTransactionActive() );
                fired.countDown();
            }
        }, "data", new Date(), 50L );
        first.stop();

        assertTrue( "second service's timer fires", fired.await( 5, TimeUnit.SECONDS ) );
        // Removed before asserting, so it stops firing after the test.
        second.removeTimer( kept );
        assertEquals( "stopped service's timer never ran", 0, stoppedRuns.get() );
        assertTrue( "timer event in a transaction", inTransaction.get() );
        assertEquals( "data", kept.getUserData() );
    }
}
