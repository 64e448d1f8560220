package com.rsa.ims.batchjob.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.PrivilegedExceptionAction;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.rsa.command.CommandJob;
import com.rsa.command.CommandServerEngine;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.security.SecurityContext;
import com.rsa.topology.GetTopologyCommand;

/**
 * A command sent to the command server as a background command is stored as a batch job and run a
 * moment later on a timer thread through the batch job engine; the job keeps the command's result.
 */
public class BackgroundCommandJobTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void backgroundCommandIsQueuedAndRunsAsABatchJob() throws Exception {
        CommandServerEngine engine = (CommandServerEngine) ComponentUtils.getBean( "CommandServerEngine" );
        GetTopologyCommand command = new GetTopologyCommand();
        command.setBackgroundCommand( true );
        // Returns at once with the job id, not with the command's result.
        TargetableCommand queued = engine.executeCommand( SecurityContext.getAnonymousSubject(), command );
        final GUID jobId = queued.getCommandJobId();
        assertNotNull( jobId );

        JdbcTemplate db = new JdbcTemplate( (DataSource) ComponentUtils.getBean( "dataSource" ) );
        int status = -1;
        // Polls up to 100 × 100 ms = 10 s, until STATUS reaches 2.
        for ( int i = 0; i < 100 && status != 2; i++ ) {
            Thread.sleep( 100 );
            status = db.queryForInt( "SELECT STATUS FROM IMS_BATCH_JOB WHERE ID = ?", jobId.getId() );
        }
        // If the loop ran out, the last status read is reported here.
        assertEquals( "job status", 2, status );
        // The job is stored under the anonymous caller's login name.
        assertEquals( "<anonymous>", db.queryForObject( "SELECT LOGINUID FROM IMS_BATCH_JOB WHERE ID = ?", String.class, jobId.getId() ) );

        // Read back as system, because an anonymous caller may not read the job (next test).
        CommandJob job = SecurityContext.doAsSystem( new PrivilegedExceptionAction<CommandJob>() {
            public CommandJob run() throws Exception {
                BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils.getBean( "BatchJobProcessor" );
                return (CommandJob) processor.lookupBatchJob( jobId );
            }
        } );
        assertEquals( jobId, job.getId() );
        GetTopologyCommand ran = (GetTopologyCommand) job.getCommand();
        // isPrimary true in the stored command shows that it ran on the server.
        assertTrue( "the command ran on the server", ran.isPrimary() );
    }

    @Test
    public void anonymousCallerMayNotReadBackTheJob() throws Exception {
        CommandServerEngine engine = (CommandServerEngine) ComponentUtils.getBean( "CommandServerEngine" );
        GetTopologyCommand command = new GetTopologyCommand();
        command.setBackgroundCommand( true );
        GUID jobId = engine.executeCommand( SecurityContext.getAnonymousSubject(), command ).getCommandJobId();
        GetTopologyCommand status = new GetTopologyCommand();
        // A command that carries a job id asks for that job rather than running anew.
        status.setCommandJobId( jobId );
        try {
            engine.executeCommand( SecurityContext.getAnonymousSubject(), status );
            fail( "anonymous read of a job" );
        } catch ( com.rsa.command.exception.InsufficientPrivilegeException e ) {
            // the job's owner is not known, so only a super admin may read it
        }
    }
}
