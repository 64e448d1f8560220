package com.rsa.ims.common;

import com.rsa.common.GUID;

/**
 * Type of GUIDs used in IMS.
 */
public class IMSGUID extends GUID {

    private static final long serialVersionUID = -3545957886889095837L;

    /**
     * Initializes a new random instance of IMSGUID.
     */
    public IMSGUID() {

        // The random constructor takes its id from UniqueIDGenerator; the string constructor
        // stores the given id without checking it.
        this.id = UniqueIDGenerator.generate();
    }

    /**
     * Initializes a new instance of IMSGUID from the specified string.
     * 
     * @param id the id
     */
    public IMSGUID(String id) {

        this.id = id;
    }

    /**
     * Deployment ID.
     */
    public static final IMSGUID DEPLOYMENT_ID = new IMSGUID("0000-Global-0000");

    /**
     * Identity Source All GUID.
     */
    public static final IMSGUID ALL_IDENTITY_SOURCES_ID = new IMSGUID("0000-ID-Source-All-0000");

    /**
     * Registers the prefix of this GUID class.
     */
    public static void register() {

        // This must run before GUIDs carrying the "ims" type are resolved through the GUID
        // registry.
        GUID.registerGuid(TYPE, IMSGUID.class);
    }

    /**
     * IMSGUIDs are typed. This method returns the IMS's GUID type.
     * 
     * @return the type
     */
    @Override
    public String getType() {

        return TYPE;
    }

    /**
     * Overridden to check classes equality.
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {

            return true;
        }

        // This is an instanceof check, so a plain GUID with the same id never equals an IMSGUID,
        // even though the superclass comparison alone might allow it.
        if (!(o instanceof IMSGUID)) {

            return false;
        }

        return super.equals(o);
    }

    private static final String TYPE = "ims";

    /**
     * Main method for tests and troubleshooting.
     * 
     * @param args the arguments
     */
    public static void main(String[] args) {

        int n = 1;

        if (args.length >= 1) {

            // Any count below 1 is raised to 1, so at least one id is always printed; a
            // non-numeric argument throws NumberFormatException.
            n = Math.max(Integer.valueOf(args[0]).intValue(), 1);
        }

        for (int i = 0; i < n; i++) {

            System.out.println(new IMSGUID().getId());
        }
    }
}
