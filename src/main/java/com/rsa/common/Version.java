package com.rsa.common;

public class Version
{

    public static final String ID = "8.3.0.0.0-s5.2" + " " //$NON-NLS-1$ //$NON-NLS-2$
        + ( "1395470".contains( "P4" + "_CHANGELIST" ) ? "(Unofficial)" : "(1395470)" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
}
