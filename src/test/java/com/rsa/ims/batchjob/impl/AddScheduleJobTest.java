package com.rsa.ims.batchjob.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.PrivilegedExceptionAction;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.batchjob.common.FixedIntervalSchedule;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.batchjob.common.WeeklySchedule;
import com.rsa.command.CommandJob;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobFailedException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.security.SecurityContext;
import com.rsa.topology.GetTopologyCommand;

/**
 * A schedule is stored and then given its first timer; when no timer can be set the stored
 * schedule is removed again and the caller learns that nothing was scheduled; a schedule with no
 * further run is kept as expired.
 */
public class AddScheduleJobTest {

    /**
     * The server context starts once for the class; the beans below come from it.
     */
    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void scheduleThatCannotBeTimedIsRefusedAndNotKept() throws Exception {
        final BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils.getBean( "BatchJobProcessor" );
        // The nanoTime suffix keeps the name unique, so the search by name finds only this run's
        // schedule.
        final String name = "untimed-" + System.nanoTime();
        CommandJob job = new CommandJob( null, null, new GetTopologyCommand() );
        job.setName( name );
        // a daily schedule, started ten days ago, whose weeks interval was never set: no next run
        // time can be worked out
        WeeklySchedule schedule = new WeeklySchedule();
        // The start lies in the past, so the next run has to be worked out from the interval.
        schedule.setStartTime( new Date( System.currentTimeMillis() - 10 * 24 * 3600 * 1000L ) );
        schedule.setDays( new int[] { 1, 2, 3, 4, 5, 6, 7 } );
        final ScheduleJob sjob = new ScheduleJob();
        sjob.setName( name );
        sjob.setJob( job );
        sjob.setSchedule( schedule );

        try {
            // Adding and searching schedules run as the system subject.
            SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
                public Object run() throws Exception {
                    return processor.addScheduleJob( sjob );
                }
            } );
            // Reaching this line means add returned instead of refusing.
            fail( "a schedule without a timer was reported as added" );
        } catch ( BatchJobFailedException e ) {
            // refused
        }

        // Zero rows by name shows that the stored schedule was removed again, not merely left
        // without a timer.
        ScheduleJob[] kept = SecurityContext.doAsSystem( new PrivilegedExceptionAction<ScheduleJob[]>() {
            public ScheduleJob[] run() throws Exception {
                return processor.searchScheduleJob( Filter.equal( "NAME", name ), 0 );
            }
        } );
        assertEquals( 0, kept.length );
    }

    @Test
    public void fixedIntervalScheduleWithoutIntervalEndsOnceItsStartHasPassed() throws Exception {
        final BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils.getBean( "BatchJobProcessor" );
        final String name = "once-" + System.nanoTime();
        CommandJob job = new CommandJob( null, null, new GetTopologyCommand() );
        job.setName( name );
        // no interval set: the schedule fires at its start time only, and that time has passed
        FixedIntervalSchedule schedule = new FixedIntervalSchedule();
        schedule.setStartTime( new Date( System.currentTimeMillis() - 3600 * 1000L ) );
        final ScheduleJob sjob = new ScheduleJob();
        sjob.setName( name );
        sjob.setJob( job );
        sjob.setSchedule( schedule );

        // Unlike the weekly case, add returns an id: a schedule with no further run is kept.
        final GUID id = SecurityContext.doAsSystem( new PrivilegedExceptionAction<GUID>() {
            public GUID run() throws Exception {
                return processor.addScheduleJob( sjob );
            }
        } );
        ScheduleJob kept = SecurityContext.doAsSystem( new PrivilegedExceptionAction<ScheduleJob>() {
            public ScheduleJob run() throws Exception {
                return processor.lookupScheduleJob( id );
            }
        } );
        // The schedule is kept with expired status rather than refused.
        assertEquals( ScheduleJob.STATUS_EXPIRED, kept.getStatus() );
    }
}
