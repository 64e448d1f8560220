package com.rsa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.authmgr.admin.selfservicetokenmgt.UpdateSelfServiceTokenInfosCommand;
import com.rsa.authmgr.admin.selfservicetokenmgt.data.SelfServiceTokenInfoDTO;
import com.rsa.common.GUID;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.security.SecurityContext;

/**
 * A background command is stored as a batch job with all its input, beans held in a collection
 * included.
 */
public class BackgroundCommandCollectionTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server context is started once for this class.
        ServerContextFixture.start();
    }

    @Test
    public void backgroundCommandKeepsTheBeansOfItsCollection() throws Exception {
        SelfServiceTokenInfoDTO info = new SelfServiceTokenInfoDTO();
        info.setGuid( "token-info-1" );
        info.setFriendlyName( "Hardware token" );
        Collection<SelfServiceTokenInfoDTO> infos = new ArrayList<SelfServiceTokenInfoDTO>();
        infos.add( info );
        UpdateSelfServiceTokenInfosCommand command = new UpdateSelfServiceTokenInfosCommand( infos );
        // Marked as a background command, so the engine hands back a job id rather than only
        // running it inline.
        command.setBackgroundCommand( true );

        CommandServerEngine engine = (CommandServerEngine) ComponentUtils.getBean( "CommandServerEngine" );
        // Submitted as the anonymous subject.
        final GUID jobId = engine.executeCommand( SecurityContext.getAnonymousSubject(), command ).getCommandJobId();
        assertNotNull( jobId );

        // The stored job is looked up as the system subject, not as the anonymous caller.
        CommandJob job = SecurityContext.doAsSystem( new PrivilegedExceptionAction<CommandJob>() {
            public CommandJob run() throws Exception {
                BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils.getBean( "BatchJobProcessor" );
                return (CommandJob) processor.lookupBatchJob( jobId );
            }
        } );
        // The command is read back from the stored job, so the checks below test what was stored.
        Collection<SelfServiceTokenInfoDTO> stored = ( (UpdateSelfServiceTokenInfosCommand) job.getCommand() ).getSelfServiceTokenInfoDTOs();
        assertEquals( 1, stored.size() );
        SelfServiceTokenInfoDTO read = stored.iterator().next();
        // Both fields of the bean are checked, not just the collection size.
        assertEquals( "token-info-1", read.getGuid() );
        assertEquals( "Hardware token", read.getFriendlyName() );
    }
}
