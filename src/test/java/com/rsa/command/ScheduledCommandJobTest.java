package com.rsa.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.security.PrivilegedExceptionAction;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.Subject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.batchjob.common.WeeklySchedule;
import com.rsa.common.GUID;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.topology.GetTopologyCommand;

/**
 * A background command sent with a schedule is stored by the command server as a single-run schedule
 * job; the stored job keeps the caller and the schedule as given.
 */
public class ScheduledCommandJobTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void scheduledCommandRunsInTheCallersRealm() throws Exception {
        // A fixed realm id, so the stored job's realm can be compared by value.
        GUID realm = GUID.parse( "ims.000000000000000000001000e0011000" );
        Subject caller = new Subject();
        // The caller carries both a user principal and a realm principal. Only the realm principal
        // is checked on the stored job.
        caller.getPrincipals().add( new RSAPrincipal( "admin", GUID.parse( "ims.000000000000000000001000a0011001" ), null, null ) );
        caller.getPrincipals().add( new RealmPrincipal( realm ) );
        ScheduleJob stored = schedule( caller, weekly( "GMT" ) );
        // The job's payload is the CommandJob built from the command. The realm it will run under
        // is taken from the caller's subject.
        RealmPrincipal runRealm = ( (CommandJob) stored.getJob() ).getRealmPrincipal();
        assertNotNull( "caller's realm kept for the run", runRealm );
        assertEquals( realm, runRealm.getGuid() );
    }

    @Test
    public void weeklyScheduleWithoutTimeZoneKeepsItsDays() throws Exception {
        // An anonymous caller is used because this test looks only at the schedule.
        ScheduleJob stored = schedule( SecurityContext.getAnonymousSubject(), weekly( "" ) );
        WeeklySchedule read = (WeeklySchedule) stored.getSchedule();
        // An empty time-zone string is stored as no time zone and reads back as null.
        assertNull( read.getTimeZone() );
        assertArrayEquals( new int[] { Calendar.MONDAY, Calendar.THURSDAY }, read.getDays() );
    }

    private static WeeklySchedule weekly( String timeZone ) {
        WeeklySchedule schedule = new WeeklySchedule();
        // The start is two days ahead, so the job is still pending when it is looked up: 2 * 24 *
        // 3600 * 1000 = 172,800,000 ms, computed as a long.
        schedule.setStartTime( new Date( System.currentTimeMillis() + 2L * 24 * 3600 * 1000 ) );
        schedule.setIntervalInWeek( 1 );
        // 600 minutes after midnight is 10:00.
        schedule.setTimeOfDayInMinute( 600 );
        schedule.setTimeZone( timeZone );
        // Days are Calendar day constants. The same array must come back in the same order.
        schedule.setDays( new int[] { Calendar.MONDAY, Calendar.THURSDAY } );
        return schedule;
    }

    private static ScheduleJob schedule( Subject caller, WeeklySchedule schedule ) throws Exception {
        CommandServerEngine engine = (CommandServerEngine) ComponentUtils.getBean( "CommandServerEngine" );
        GetTopologyCommand command = new GetTopologyCommand();
        // A background command with a schedule is stored as a job. The engine returns a job id
        // instead of a result.
        command.setBackgroundCommand( true );
        command.setSchedule( schedule );
        final GUID jobId = engine.executeCommand( caller, command ).getCommandJobId();
        assertNotNull( jobId );
        // Looking up the stored job needs system rights, not the caller's.
        return SecurityContext.doAsSystem( new PrivilegedExceptionAction<ScheduleJob>() {
            public ScheduleJob run() throws Exception {
                BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils.getBean( "BatchJobProcessor" );
                return processor.lookupScheduleJob( jobId );
            }
        } );
    }
}
