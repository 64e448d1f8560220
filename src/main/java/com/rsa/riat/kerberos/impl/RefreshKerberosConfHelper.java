package com.rsa.riat.kerberos.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.kerberos.IRefreshKrb5Conf;
import com.rsa.riat.kerberos.RefreshKerberosConf;
import com.rsa.riat.kerberos.conf.Krb5Conf;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * Writes krb5.conf from the Active Directory identity sources: each source's domain is a realm
 * whose KDCs are the hosts of its LDAP URLs. The running JVM rereads the file after each write.
 */
public class RefreshKerberosConfHelper implements RefreshKerberosConf, IRefreshKrb5Conf
{
  private IdentitySourceAdministration identitySourceAdministration;

  public void refreshKerberosConfFile() throws DataNotFoundException, InsufficientPrivilegeException
  {
    refreshKerberosConfFile(null);
  }

  /**
   * Rewrites every configured AD realm; the default realm is the one given, else the one the file
   * had, else the first AD domain.
   */
  public void refreshKerberosConfFile(String defaultRealm) throws DataNotFoundException, InsufficientPrivilegeException
  {
    // The existing file is read first, so realms that match no AD source stay in it.
    Krb5Conf krb5Conf = new Krb5Conf();
    // A default that matches no AD domain changes nothing: addRealm never sets it, and the file's
    // default stays.
    String realm = (defaultRealm != null) ? defaultRealm : krb5Conf.getDefaultRealm();
    for (IdentitySource source : identitySourceAdministration.getIdentitySources())
    {
      if (source.isAD() && source.getDomainName() != null)
      {
        if (realm == null)
        {
          realm = source.getDomainName();
        }
        // The comparison ignores case because addRealm upper-cases names, while the caller or the
        // file may give another case.
        krb5Conf.addRealm(source.getDomainName(), source.getDomainName().equalsIgnoreCase(realm),
                          getKdcs(source.getConnectionInfo()));
      }
    }
    save(krb5Conf);
  }

  /**
   * Adds the realm of an identity source being created; it becomes the default realm when the file
   * has none.
   */
  public void refreshKrb5ForNewIdentitySource(String ISName, ConnectionInfo[] connectInfo)
    throws DataNotFoundException, InsufficientPrivilegeException
  {
    String[] kdcs = getKdcs(connectInfo);
    // Checked before the file is read or written, so a source without usable hosts leaves it
    // untouched.
    if (kdcs.length == 0)
    {
      throw new IllegalArgumentException("No domain controller host found for " + ISName);
    }
    Krb5Conf krb5Conf = new Krb5Conf();
    // The identity source name is used as the realm name.
    krb5Conf.addRealm(ISName, krb5Conf.getDefaultRealm() == null, kdcs);
    save(krb5Conf);
  }

  /**
   * Rebuilds the file from the identity sources that exist.
   */
  public void revertKrb5ForNewIdentitySource() throws DataNotFoundException, InsufficientPrivilegeException
  {
    refreshKerberosConfFile();
  }

  private static String[] getKdcs(ConnectionInfo[] connectInfo)
  {
    List<String> kdcs = new ArrayList<String>();
    if (connectInfo != null)
    {
      for (ConnectionInfo info : connectInfo)
      {
        addHost(kdcs, info.getPrimaryLdapUrl());
        addHost(kdcs, info.getSecondaryLdapUrl());
      }
    }
    return kdcs.toArray(new String[kdcs.size()]);
  }

  private static void addHost(List<String> kdcs, String ldapUrl)
  {
    if (ldapUrl != null && ldapUrl.length() > 0)
    {
      String host = URI.create(ldapUrl.trim()).getHost();
      // A host shared by the primary and secondary URLs is listed once.
      if (host != null && !kdcs.contains(host))
      {
        kdcs.add(host);
      }
    }
  }

  private static void save(Krb5Conf krb5Conf)
  {
    try
    {
      krb5Conf.save();
      // Must follow save, which sets java.security.krb5.conf to the file this reload reads.
      Config.refresh();
    }
    catch (IOException e)
    {
      throw new SystemException("Unable to save krb5.conf file", e);
    }
    catch (KrbException e)
    {
      throw new SystemException("Unable to reload krb5.conf configuration", e);
    }
  }

  public void setIdentitySourceAdministration(IdentitySourceAdministration identitySourceAdministration)
  {
    this.identitySourceAdministration = identitySourceAdministration;
  }
}
