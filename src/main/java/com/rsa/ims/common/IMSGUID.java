package com.rsa.ims.common;

import com.rsa.common.GUID;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IMSGUID object type
 */
public class IMSGUID extends GUID {

    private static final long serialVersionUID = -3545957886889095837L;

    private static final String TYPE = "ims"; // uid generator prefix

    /**
     * Predefined globally unique identifier for the entire deployment.
     */
    public static final IMSGUID DEPLOYMENT_ID = new IMSGUID("0000-Global-0000");
    
    /**
     * Predefined identifier standing for all identity sources.
     */
    public static final IMSGUID ALL_IDENTITY_SOURCES_ID = new IMSGUID("0000-ID-Source-All-0000");

    /**
     * Constructs a new IMSGUID with a generated id.
     */
    public IMSGUID() {
        this.id = UniqueIDGenerator.generate();
    }
    
    /**
     * Returns a new IMSGUID with this id
     * @param id The id to give the new GUID.
     */
    public IMSGUID(String id) {
        this.id = id;
    }
    
    /**
     * Returns a new IMSGUID with this id.
     * The id does not need to match the IMSGUID pattern.
     * 
     * @param id The id to give the new GUID.
     * @param is_ignoreIMSGUIDpatternVerification Boolean is a dummy parameter
     * used to create a different signature, thus to indicate the caller's
     * intention to generate a GUID without it being IMSGUID pattern verified.
     */
    public IMSGUID(String id, boolean is_ignoreIMSGUIDpatternVerification) {
        this.id = id;
    }

    public static void register() {
        registerGuid(TYPE, IMSGUID.class);
    }

    public String getType() {
        return TYPE;
    }

    /**
     * Determine if the object is equal to this one.
     *
     * @param object The object you want to compare it to.
     *
     * @return true if both id's are equal.
     */
    public boolean equals(Object object) {

        if(this == object) {
            return true;
        }

        if(!(object instanceof IMSGUID)) {
            return false;
        }

        return super.equals(object);
    }

    /**
     * A typed guid is "ims." followed by 1 to 40 letters, digits, '-', '.', '_' or spaces.
     */
    private static Pattern guidPattern = Pattern.compile("^ims[.][-.\\p{Alnum} _]{1,40}$");

    public static boolean validateTypedGuidString(String guidString) {
        if (guidString == null || guidString.length() == 0) {
            return true;
        }
        try {
            Matcher guidMatcher = guidPattern.matcher(guidString);
            boolean ok = guidMatcher.matches();
            return ok;
        } catch (Exception exp) {
            // Because the purpose or this validation is to filter out
            // corruption guids there is no way to detect "failure to parse"
            // differently from identifing corruption.

            return false;
        }
    }

    public static void main(String[] args) {

        int n = 1;
        if(args.length >= 1) {
            // Prints at least one generated id; a non-numeric argument throws
            // NumberFormatException.
            n = Math.max(Integer.valueOf(args[0]).intValue(), 1);  
        }  
     
        for(int i=0; i < n; i++) {
            System.out.println(new IMSGUID().getId()); 
        }
    }
}
