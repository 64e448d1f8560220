package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.common.IMSConstantsDefinition;

import java.util.EnumSet;

/**
 * The <code>LinkType</code> enum class defines the public named constants for
 * the two link types, "Parent-Child" and "Peer".
 * 
 * 
 */
public enum LinkType implements LinkTypeConstants, IMSConstantsDefinition {
    /**
     * Parent-child links store the associations between parent groups and
     * principals that are their immediate children.
     */
    PARENT_CHILD(PARENT_CHILD_ID),

    /**
     * Peer links store peers of identical Principal types within the scope of a
     * Security Domain.
     */
    PEER(PEER_ID);

    /** Link type ID of instance */
    private final GUID id;

    /**
     * Private Constructor for each static Link Type instance.
     * 
     * @param id
     *            Link type ID of Link Type
     */
    private LinkType(final GUID id) {
        // Each constant takes its GUID from LinkTypeConstants. Those GUIDs come from fixed
        // strings, so they are the same on every run.
        this.id = id;
    }

    /**
     * Gets the Link type id of a <code>LinkType</code>
     * 
     * @return the Link type ID of the <code>LinkType</code> instance
     */
    public GUID getId() {
        return id;
    }

    /**
     * 
     * @param id
     *            the Link type ID to look up
     * @return an instance of the enum with the given id
     * @throws IllegalArgumentException
     *             if no such id exists in the enum
     */
    public static LinkType fromId(final GUID id) throws IllegalArgumentException {
        // Scans every constant in turn. There are only two, so a linear search is enough.
        final EnumSet<LinkType> allTypes = EnumSet.allOf(LinkType.class);
        for (final LinkType lt : allTypes) {
            // A null id matches nothing here, because lt.getId() is the receiver of equals.
            if (lt.getId().equals(id)) {
                return lt;
            }
        }
        // This is reached for an unknown id. A null id throws NullPointerException at id.getId()
        // instead of IllegalArgumentException.
        throw new IllegalArgumentException(new StringBuilder("No LinkType with GUID: ").append(id.getId())
            .toString());
    }
}
