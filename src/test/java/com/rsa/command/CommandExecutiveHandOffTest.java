package com.rsa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.support.StaticApplicationContext;

import com.rsa.authmgr.admin.authnartifact.GenerateAuthnArtifactCommand;
import com.rsa.authmgr.admin.authnartifact.GenerateAuthnArtifactCommandExecutive;
import com.rsa.authmgr.internal.admin.authnartifact.AuthnArtifactAdministration;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentManager;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;

/**
 * A command without its own performExecute runs on the local target through the bean named
 * "&lt;Command&gt;Executive" in the server context; the result comes back on the caller's command.
 */
public class CommandExecutiveHandOffTest {

    private final List<String> sessionsAsked = new ArrayList<String>();
    private ComponentManager previous;
    private SpringComponentManagerImpl manager;

    @Before
    public void serverContext() throws Exception {
        // Saved here and put back in restoreProvider.
        previous = ComponentUtils.getProvider();
        final StaticApplicationContext ctx = new StaticApplicationContext();
        GenerateAuthnArtifactCommandExecutive executive = new GenerateAuthnArtifactCommandExecutive();
        // The stub records every session id it is asked about, so tests can see whether the
        // hand-off happened.
        executive.setAuthnArtifactAdmin( new AuthnArtifactAdministration() {
            public String generateArtifactForSession( String sessionId ) throws com.rsa.common.DataNotFoundException {
                sessionsAsked.add( sessionId );
                if ( "gone".equals( sessionId ) ) {
                    // This is the com.rsa.common exception; the caller is expected to see the
                    // com.rsa.command one with the same message key.
                    throw new com.rsa.common.DataNotFoundException( "no session " + sessionId, "SESSION_NOT_FOUND" );
                }
                return "artifact-for-" + sessionId;
            }
        } );
        // The bean name is the command's class name plus "Executive".
        ctx.getBeanFactory().registerSingleton( "GenerateAuthnArtifactCommandExecutive", executive );
        // The context is refreshed before the manager is given it.
        ctx.refresh();
        manager = new SpringComponentManagerImpl();
        manager.setBeanFactory( new BeanFactoryReference() {
            public BeanFactory getFactory() {
                return ctx;
            }

            // Nothing to release; the context belongs to this test.
            public void release() {
            }
        } );
        manager.setRegister( true );
        manager.initialize();
    }

    @After
    public void restoreProvider() {
        manager.close();
        // Puts back the provider saved in serverContext so later tests see the one they had
        // before.
        ComponentUtils.setProvider( previous );
    }

    @Test
    public void commandIsRunByItsExecutiveAndGetsTheResult() throws Exception {
        GenerateAuthnArtifactCommand cmd = new GenerateAuthnArtifactCommand();
        cmd.setSessionId( "s1" );
        cmd.execute( new LocalTarget() );
        assertEquals( "artifact-for-s1", cmd.getAuthnArtifact() );
    }

    @Test
    public void commandMissingRequiredDataIsRefusedBeforeItIsSent() throws Exception {
        GenerateAuthnArtifactCommand cmd = new GenerateAuthnArtifactCommand();
        // A session id of one blank counts as missing.
        cmd.setSessionId( " " );
        try {
            cmd.execute( new LocalTarget() );
            fail( "blank session accepted" );
        } catch ( InvalidArgumentException e ) {
            assertEquals( "INSUFFICIENT_DATA", e.getMessageKey() );
        }
        // The executive was never called, so the refusal came before the hand-off.
        assertEquals( 0, sessionsAsked.size() );
    }

    @Test
    public void executiveFailureReachesTheCallerAsACommandException() throws Exception {
        GenerateAuthnArtifactCommand cmd = new GenerateAuthnArtifactCommand();
        cmd.setSessionId( "gone" );
        try {
            cmd.execute( new LocalTarget() );
            fail( "missing session not reported" );
        } catch ( DataNotFoundException e ) {
            assertEquals( "SESSION_NOT_FOUND", e.getMessageKey() );
        }
        // On failure no artifact is set on the caller's command.
        assertNull( cmd.getAuthnArtifact() );
    }
}
