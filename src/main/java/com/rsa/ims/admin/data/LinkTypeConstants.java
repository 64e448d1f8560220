package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;

/**
 * The <code>LinkTypeConstants</code> interface defines the
 * <code>public static final</code> constants for the link types defined in the
 * IMSLINKTYPE table.
 * 
 * 
 */
interface LinkTypeConstants {
    /** Link Type: "Parent-Child" */
    String PARENT_CHILD_ID_STR = "Parent-Child-Link-Type-ID";

    /** GUID for the Parent Child Link Type ID */
    GUID PARENT_CHILD_ID = new IMSGUID(PARENT_CHILD_ID_STR);

    /** Link Type: "Peer" */
    String PEER_ID_STR = "Peer-Link-Type-ID";

    /** GUID for the Peer Link Type ID */
    GUID PEER_ID = new IMSGUID(PEER_ID_STR);
}
