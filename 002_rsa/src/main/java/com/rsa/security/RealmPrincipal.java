package com.rsa.security;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.security.Principal;

/**
 * Represents a realm. A realm is a <tt>Principal</tt> identified by a globally
 * unique id (<tt>GUID</tt>).
 *
 *
 */
public class RealmPrincipal implements Principal, Serializable
{
   /**
    * Same value as RSAPrincipal's; each class is serialized on its own, so the match does not
    * cause a clash.
    */
   private static final long serialVersionUID = -1011447144454123540L;

   private GUID realmGuid;

   /**
    * Creates a <tt>RealmPrincipal</tt> instance.
    *
    * @param realmGuid
    *           the unique identifier of the realm
    */
   public RealmPrincipal(GUID realmGuid)
   {
      // A null GUID is accepted here, but getName, equals, hashCode and toString then throw
      // NullPointerException.
      this.realmGuid = realmGuid;
   }

   /**
    * Returns the globally unique id of this realm.
    *
    * @return a <tt>GUID</tt> instance
    */
   public GUID getGuid()
   {
      return this.realmGuid;
   }

   /**
    * Returns the name of this principal. With <tt>RealmPrincipal</tt>, the
    * name represents the unique global id of the realm.
    *
    */
   public String getName()
   {
      return this.realmGuid.getId();
   }

   /**
    * Compares this <tt>RealmPrincipal</tt> object against a specified object.
    * Two principals are equivalent if their global id's match.
    *
    * @param obj
    *           the object to compare <tt>RealmPrincipal</tt> with
    *
    * @return <code>true</code> if the object to compare is an instance of
    *         <tt>RealmPrincipal</tt> and the global id's match
    *
    */
   public boolean equals(Object obj)
   {
      if (obj == this)
      {
         return true;
      }

      if (!(obj instanceof RealmPrincipal))
      {
         return false;
      }

      RealmPrincipal other = (RealmPrincipal) obj;

      // Equality rests on the GUID alone, matching hashCode below.
      if (!this.realmGuid.equals(other.realmGuid))
      {
         return false;
      }

      return true;
   }

   /**
    * Returns a hash code value for this <tt>RealmPrincipal</tt> object, taken
    * from the realm <tt>GUID</tt> so that it agrees with <tt>equals</tt>.
    *
    * @return a hash code value for <tt>RealmPrincipal</tt> object
    */
   public int hashCode()
   {
      return this.realmGuid.hashCode();
   }

   /**
    * Returns a string representation of the <tt>RealmPrincipal</tt> object.
    */
   public String toString()
   {
      StringBuffer sbuf = new StringBuffer();

      sbuf.append("[RealmPrincipal ");
      sbuf.append(" GUID=");
      sbuf.append(this.realmGuid.getId());
      sbuf.append("]");

      return sbuf.toString();
   }
}
