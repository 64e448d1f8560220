package com.rsa.command;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.topology.GetTopologyCommand;

/**
 * A composite command runs each of its actions on the target and brings their results back to the
 * caller's actions.
 */
public class CompositeCommandTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void compositeOfOneActionRuns() throws Exception {
        GetTopologyCommand topology = new GetTopologyCommand();
        CompositeActionCommand composite = new CompositeActionCommand();
        composite.setActions( new TargetableCommand[] { topology } );
        composite.execute( new LocalTarget() );
        // isPrimary is read from the caller's own command object, so it is true only if the
        // composite copied the action's result back into it.
        assertTrue( "the action ran and its result came back", topology.isPrimary() );
    }
}
