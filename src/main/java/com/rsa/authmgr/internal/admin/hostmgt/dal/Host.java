/*
 * Maps one row of the AM_HOST table as a JPA entity. Each row holds a host's name, primary IP
 * address, server flags, server instance id and a row version used for optimistic locking.
 * validate runs the parent rules first, then checks that the server flag and instance id agree,
 * then the name and address lengths, and finally that the address resolves through InetAddress.
 * shallowCopy builds a new Host with the same field values, including id and version. Its message
 * texts come from a private string table that is built once, when the class loads, by
 * XOR-transforming each entry.
 */
package com.rsa.authmgr.internal.admin.hostmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainlessDataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Type;
import org.hibernate.classic.ValidationFailure;

@Entity
@Table( name = "AM_HOST" )
@NamedQuery( name = "get.by.nameCaseInsensitive", query = "from Host as host where UPPER(host.name) = UPPER(:name)" )
public class Host extends SecurityDomainlessDataObjectWithGeneratedGuid implements DataObject, Versioned
{
    public static final int MAX_NAME_LEN = 256;
    public static final int MAX_IP_ADDRESS_LEN = 15;

    private String name;
    public static final String NAME = "";
    private String primaryIpAddress;
    private long rowVersion = -1;
    private boolean server;
    public static final String SERVER = "";
    private boolean primaryServer;
    private GUID serverInstanceId;
    public static final String SERVER_INSTANCE_ID = "";
    public static final String PRIMARY_IP_ADDRESS = "";

    public Host()
    {
    }

    /**
     * Copies the fields one by one into a fresh Host. The serverInstanceId GUID is the same
     * object, not a clone, and rowVersion is kept so the copy carries the source's version into
     * the optimistic check.
     */
    public static Host shallowCopy( Host other )
    {
        Host newHost = new Host();
        newHost.setId( other.getId() );
        newHost.setLastUpdatedBy( other.getLastUpdatedBy() );
        newHost.setLastUpdatedOn( other.getLastUpdatedOn() );
        newHost.setName( other.getName() );
        newHost.setNotes( other.getNotes() );
        newHost.setPrimaryIpAddress( other.getPrimaryIpAddress() );
        newHost.setPrimaryServer( other.isPrimaryServer() );
        newHost.setRowVersion( other.getRowVersion() );
        newHost.setServer( other.isServer() );
        newHost.setServerInstanceId( other.getServerInstanceId() );
        return newHost;
    }

    @Override
    @Transient
    public String getNaturalKey()
    {
        return this.name;
    }

    @Override
    @Transient
    public String getDataObjectType()
    {
        // Returns the first entry of the string table built at class load.
        return strings[0];
    }

    @Basic
    @Column( length = MAX_NAME_LEN, nullable = false, unique = true )
    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    @Version
    @Column( length = 7 )
    public long getRowVersion()
    {
        return this.rowVersion;
    }

    @Override
    public void setRowVersion( long rowVersion )
    {
        this.rowVersion = rowVersion;
    }

    @Override
    public void validate() throws ValidationFailure
    {
        // Parent checks run first, then the server-state check. That check throws
        // IllegalStateException rather than ValidationFailure, so a server flag without an
        // instance id fails before any length is examined.
        super.validate();
        validateServerInstanceIdState();
        // Length is checked only for a non-empty name: 256 characters pass and 257 fail.
        if ( StringUtils.isEmpty( this.name ) ) {
            // an empty name is not checked here
        } else if ( this.name.length() > MAX_NAME_LEN ) {
            throw new ValidationFailure(
                strings[4],
                new InvalidArgumentException( strings[6], strings[3] ) );
        }
        // The same pattern as the name: empty or null skips the length check, and only text over
        // 15 characters fails.
        if ( StringUtils.isEmpty( this.primaryIpAddress ) ) {
            // an empty address is not checked here
        } else if ( this.primaryIpAddress.length() > MAX_IP_ADDRESS_LEN ) {
            throw new ValidationFailure(
                strings[4],
                new InvalidArgumentException( strings[5], strings[3] ) );
        }

        // The address is resolved even when empty or null; in that case InetAddress.getByName
        // returns the loopback address and raises no error. A host name rather than a literal
        // triggers a name lookup, and only an UnknownHostException becomes a ValidationFailure.
        try {
            InetAddress.getByName( this.primaryIpAddress );
        } catch ( UnknownHostException e ) {
            throw new ValidationFailure(
                strings[4],
                new InvalidArgumentException( strings[1], strings[2],
                    new Object[] { this.primaryIpAddress } ) );
        }
    }

    /**
     * Validates that the state of serverInstanceId is in sync with the state of server. They are in sync when the
     * following is true:
     * 
     * When server = true, serverInstanceId != null When server = false, serverInstanceId == null
     */
    private void validateServerInstanceIdState()
    {
        // Throws when server is true with no instance id, or false with one. The message joins the
        // name, address, instance id and flag.
        if ( ( this.server && this.serverInstanceId == null )
            || ( !this.server && this.serverInstanceId != null ) ) {
            throw new IllegalStateException( new StringBuilder( strings[8] ).append( this.name ).append( strings[9] ).append(
                this.primaryIpAddress ).append( strings[7] ).append( this.serverInstanceId ).append(
                strings[10] ).append( this.server ).toString() );
        }

    }

    @Basic
    @Column( name = "IS_PRIMARY_SERVER" )
    public boolean isPrimaryServer()
    {
        return this.primaryServer;
    }

    public void setPrimaryServer( boolean primaryServer )
    {
        this.primaryServer = primaryServer;
    }

    @Basic
    @Column( name = "IS_SERVER", nullable = false )
    public boolean isServer()
    {
        return this.server;
    }

    public void setServer( boolean server )
    {
        this.server = server;
    }

    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        // The fourth argument of the audit details is always null here.
        return new SimpleDomainObjectDetails( AMDomainObjectType.AM_HOST, getName(), getId(), null );
    }

    @Basic
    @Column( name = "PRIMARY_IP", length = MAX_IP_ADDRESS_LEN, unique = true )
    public String getPrimaryIpAddress()
    {
        return this.primaryIpAddress;
    }
    
    public void setPrimaryIpAddress( String primaryIpAddress )
    {
        this.primaryIpAddress = primaryIpAddress;
    }
    
    /**
     * Nullable because non-server hosts must hold null here, as validateServerInstanceIdState
     * requires.
     */
    @Basic
    @Type( type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType" )
    @Column( length = 32, nullable = true, unique = true )
    public GUID getServerInstanceId()
    {
        return serverInstanceId;
    }
    
    public void setServerInstanceId( GUID serverInstanceId )
    {
        this.serverInstanceId = serverInstanceId;
    }

    /**
     * Each entry is passed through toXorChars and then decodeXorChars during class initialisation,
     * and the interned results are read only by index.
     */
    private static final String[] strings = {
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ),
        decodeXorChars( toXorChars( "" ) ) };

    /**
     * When s has fewer than two characters, the first one is XORed with 126 before decoding, on
     * top of the positional key applied later.
     */
    private static char[] toXorChars( String s )
    {
        char[] ca = s.toCharArray();
        if ( ca.length < 2 ) {
            ca[0] ^= 126;
        }
        return ca;
    }

    private static String decodeXorChars( char ca[] )
    {
        // Transforms the array in place, XORing each character with a key picked by its position
        // modulo 5. Index 7 uses 7 % 5 = 2 and key 47, and index 5 starts the cycle again at 95.
        for ( int i = 0, l = ca.length; i < l; i++ ) {
            char c = ca[i];
            int m;
            switch ( i % 5 ) {
                case 0:
                    m = 95;
                    break;
                case 1:
                    m = 21;
                    break;
                case 2:
                    m = 47;
                    break;
                case 3:
                    m = 71;
                    break;
                default:
                    m = 126;
            }
            ca[i] = (char) ( c ^ m );
        }
        // Interning lets equal texts share one String instance.
        return new String( ca ).intern();
    }
}
