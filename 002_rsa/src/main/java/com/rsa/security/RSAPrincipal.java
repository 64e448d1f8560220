package com.rsa.security;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.Principal;

/**
 * Represents an authenticated entity's principal.
 *
 *
 */
public class RSAPrincipal implements Principal, Serializable
{
   /**
    * The default string buffer length.
    */
   private static final int DEFAULT_STRING_BUFFER_LENGTH = 80;
   /**
    * Must stay stable across releases, or principals serialized by an older build can no longer be
    * read back.
    */
   private static final long serialVersionUID = -1011447144454123540L;

   /**
    * The fully qualified name.
    */
   private String fullyQualifiedName;

   /**
    * The network address of the logged on user.
    */
   private InetAddress netAddress;

   /**
    * The unique identifier of the client principal.
    */
   private GUID userGuid;

   /**
    * The unique identifier of the client session.
    */
   private String sessionID;

   /**
    * Constructs an <tt>RSAPrincipal</tt> instance.
    *
    * @param name
    *           the fully-qualified name of the principal
    * @param guid
    *           the unique global id of the principal
    * @param sessionID
    *           session identifier of the principal
    * @param netAddress
    *           location of the principal
    */
   public RSAPrincipal(String name, GUID guid, String sessionID, InetAddress netAddress)
   {
      // The name is the only mandatory field because equals and hashCode dereference it without a
      // null check.
      if (name == null)
      {
         throw new IllegalArgumentException("Name must not be null");
      }

      this.fullyQualifiedName = name;
      this.netAddress = netAddress;
      this.userGuid = guid;
      this.sessionID = sessionID;
   }

   /**
    * Returns the principal name.
    */
   public String getName()
   {
      return this.fullyQualifiedName;
   }

   /**
    * Returns the principal GUID.
    */
   public GUID getGuid()
   {
      return this.userGuid;
   }

   /**
    * Returns the session identifier of the principal.
    */
   public String getSessionID()
   {
      return sessionID;
   }

   /**
    * Returns the network location.
    */
   public InetAddress getNetAddress()
   {
      return netAddress;
   }

   /**
    * Compares <tt>RSAPrincipal</tt> object against a specified object. Two
    * principals are equivalent if their fully qualified names, network
    * addresses, session identifiers and GUIDs match.
    *
    * @param obj
    *           the object to compare <tt>RSAPrincipal</tt> with
    *
    * @return <code>true</code> if the object to compare is an instance of
    *         <tt>RSAPrincipal</tt> and all of the above fields match
    *
    */
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }

      if (!(obj instanceof RSAPrincipal))
      {
         return false;
      }

      RSAPrincipal other = (RSAPrincipal) obj;

      // Safe without a null check, since the constructor rejects a null name.
      if (!this.fullyQualifiedName.equals(other.fullyQualifiedName))
      {
         return false;
      }

      // A null address equals only another null address; the same rule holds for session and GUID
      // below.
      if (this.netAddress == null ? other.netAddress != null : !this.netAddress
            .equals(other.netAddress))
      {
         return false;
      }

      if (this.sessionID == null ? other.sessionID != null : !this.sessionID.equals(other.sessionID))
      {
         return false;
      }

      if (this.userGuid == null ? other.userGuid != null : !this.userGuid.equals(other.userGuid))
      {
         return false;
      }

      return true;
   }

   /**
    * Returns a hash code value for the object, based on the fully qualified
    * name.
    *
    * @return a hash code value for <tt>RSAPrincipal</tt> object
    */
   public int hashCode()
   {
      // Uses only the name, so principals that differ just by session, address or GUID share a
      // bucket; this still agrees with equals, which compares the name first.
      return fullyQualifiedName.hashCode();
   }

   /**
    * Returns a string representation of the <tt>RSAPrincipal</tt> object.
    */
   public String toString()
   {
      // The buffer grows past the 80-character hint when the fields are longer.
      StringBuffer sbuf = new StringBuffer(DEFAULT_STRING_BUFFER_LENGTH);

      sbuf.append("[RSAPrincipal ");
      sbuf.append(this.fullyQualifiedName);
      sbuf.append(" GUID=");
      // Null fields print as "<null>", so this never throws for the system or anonymous
      // principals, which carry only a name.
      sbuf.append(this.userGuid != null ? this.userGuid.getId() : "<null>");
      sbuf.append(" SessionID=");
      sbuf.append(sessionID != null ? sessionID : "<null>");
      sbuf.append(" Address=");
      sbuf.append(this.netAddress != null ? this.netAddress.toString() : "<null>");
      sbuf.append("]");

      return sbuf.toString();
   }
}
