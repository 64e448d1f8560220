package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.LdapConnection;

import javax.naming.directory.DirContext;

/**
 * This class represents an LDAP connection
 *
 */
public class LdapConnectionImpl implements LdapConnection
{
   /**
    * Held as given; this wrapper neither closes nor copies the context.
    */
   private DirContext context;
   private boolean bReadOnly;

   /**
    * Constructor
    *
    * @param context - An LDAP context
    */
   public LdapConnectionImpl(DirContext context)
   {
      // Connections built without an explicit flag are read-only by default.
      this(context, true);
   }

   /**
    * Constructor
    *
    * @param context - An LDAP context
    * @param bReadOnly - A read-only flag
    */
   public LdapConnectionImpl(DirContext context, boolean bReadOnly)
   {
      this.context = context;
      this.bReadOnly = bReadOnly;
   }

   /** {@inheritDoc} */
   public DirContext getDirContext()
   {
      return context;
   }

   /** {@inheritDoc} */
   public boolean isReadOnly()
   {
      return bReadOnly;
   }

   /** {@inheritDoc} */
   public void setReadOnly(boolean bReadOnly)
   {
      this.bReadOnly = bReadOnly;
   }

}
