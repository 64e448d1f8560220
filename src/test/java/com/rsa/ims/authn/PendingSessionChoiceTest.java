package com.rsa.ims.authn;

import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * A pending session choice is kept in the session as an AuthenticationSessionContext; when the
 * session is serialized (replicated or moved to another node) its state must still be the
 * constant that the handlers compare against by reference.
 */
public class PendingSessionChoiceTest {

    @Test
    public void pendingStateIsTheSameConstantAfterTheSessionIsSerialized() throws Exception {
        AuthenticationSessionContext pending = new AuthenticationSessionContext();
        // Handlers compare the state by reference, so deserialization must resolve to this same
        // constant, not to a copy.
        pending.setPendingState( AuthenticationState.AUTHENTICATED );

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream( bytes );
        out.writeObject( pending );
        out.close();
        AuthenticationSessionContext restored = (AuthenticationSessionContext) new ObjectInputStream(
            new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();

        // assertSame and not assertEquals, because equality would also pass for a fresh copy.
        assertSame( AuthenticationState.AUTHENTICATED, restored.getPendingState() );
    }
}
