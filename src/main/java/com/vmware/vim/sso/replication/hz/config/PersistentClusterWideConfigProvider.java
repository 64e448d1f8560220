package com.vmware.vim.sso.replication.hz.config;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.da.Authorization;
import com.vmware.vim.sso.replication.config.ConfigurationEntry;
import com.vmware.vim.sso.replication.config.ConfigurationException;
import com.vmware.vim.sso.replication.config.ConfigurationExporter;
import com.vmware.vim.sso.replication.config.peer.PeerLocationProvider;
import com.vmware.vim.sso.replication.misc.AccessControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Properties;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the cluster-wide settings of this node in a properties file of the properties directory
 * (system property <code>properties.directory</code>). The first node of a cluster creates the
 * file with fresh random credentials; a node joining an existing cluster gets the file, together
 * with the peer list, from the replica configuration package the cluster's nodes export.
 */
public final class PersistentClusterWideConfigProvider implements
    ClusterWideConfigProvider, ConfigurationExporter
{
  /** Name of the file, also the name of its entry in the exported configuration. */
  public static final String CLUSTER_CONFIG_FILENAME = "linked-mode-cluster.properties";

  /** Name of the peer list entry; the peer list maintainer reads a file of this name. */
  public static final String PEER_LIST_FILENAME = "linked-mode-peer-list.txt";

  /**
   * These keys are stored in the file and sent to joining nodes. Renaming one makes existing files
   * fail the completeness check in load.
   */
  private static final String PROP_GROUP_NAME = "group.name";
  private static final String PROP_GROUP_PASS = "group.password";
  private static final String PROP_SALT = "encryption.salt";
  private static final String PROP_PASSWORD = "encryption.password";

  /**
   * 24 random bytes become 48 hex characters, so a group name is "sso-" plus 48, 52 characters in
   * all.
   */
  private static final int SECRET_BYTES = 24;

  private static final Log log = LogFactory.getLog(PersistentClusterWideConfigProvider.class);

  private final File _configFile;
  private final PeerLocationProvider _peers;
  private final Authorization _authz;

  public PersistentClusterWideConfigProvider(final PeerLocationProvider peers,
      final Authorization authz)
  {
    assert peers != null;
    assert authz != null;

    // The path is resolved once here. Without the system property, the file lands in the working
    // directory.
    _configFile = new File(System.getProperty("properties.directory", "."),
        CLUSTER_CONFIG_FILENAME);
    _peers = peers;
    _authz = authz;
  }

  /**
   * Reads the file on every call. On a node without the file, the first call creates a new
   * cluster's credentials.
   */
  @Override
  public ClusterWideConfig getConfig()
  {
    final Properties props = load();
    return new ClusterWideConfig(props.getProperty(PROP_GROUP_NAME),
        props.getProperty(PROP_GROUP_PASS), props.getProperty(PROP_SALT),
        props.getProperty(PROP_PASSWORD), _peers.getKnownPeers());
  }

  @Override
  public ConfigurationEntry[] configuration() throws ConfigurationException,
      InsufficientPrivilegeException
  {
    // The admin check comes before load, so an unauthorised caller neither reads the secrets nor
    // causes the file to be created.
    AccessControl.checkAdminRole(_authz, "export the cluster configuration");

    final ByteArrayOutputStream clusterConfig = new ByteArrayOutputStream();
    try {
      load().store(clusterConfig, "Cluster-wide replication settings");
    } catch (final IOException e) {
      throw new ConfigurationException("Cannot export the cluster configuration", e);
    }

    final StringBuilder peerList = new StringBuilder();
    for (final InetSocketAddress peer : _peers.getKnownPeers()) {
      // Uses the numeric address when the peer was resolved, otherwise the host name as given.
      final String host = peer.getAddress() != null ? peer.getAddress().getHostAddress()
          : peer.getHostName();
      peerList.append(host.contains(":") ? "[" + host + "]" : host).append(':')
          .append(peer.getPort()).append('\n');
    }

    return new ConfigurationEntry[] {
        new ConfigurationEntry(CLUSTER_CONFIG_FILENAME, clusterConfig.toByteArray()),
        new ConfigurationEntry(PEER_LIST_FILENAME, peerList.toString().getBytes()) };
  }

  /**
   * Synchronized so that two threads of this instance cannot both find no file and write different
   * secrets. This holds only within this instance.
   */
  private synchronized Properties load()
  {
    final Properties props = new Properties();
    if (_configFile.exists()) {
      try {
        final InputStream in = new FileInputStream(_configFile);
        try {
          props.load(in);
        } finally {
          in.close();
        }
      } catch (final IOException e) {
        throw new ConfigurationException("Cannot read " + _configFile, e);
      }
      // A file missing any key is rejected rather than regenerated, so an existing cluster's
      // credentials are never silently replaced.
      if (props.getProperty(PROP_GROUP_NAME) == null
          || props.getProperty(PROP_GROUP_PASS) == null
          || props.getProperty(PROP_SALT) == null
          || props.getProperty(PROP_PASSWORD) == null) {
        throw new ConfigurationException("Incomplete cluster configuration in " + _configFile);
      }
    } else {
      log.info("No cluster configuration found; creating " + _configFile
               + " for a new cluster");
      // Each of the four values comes from its own draw, so no two of them are equal except by
      // chance.
      final SecureRandom random = new SecureRandom();
      props.setProperty(PROP_GROUP_NAME, "sso-" + secret(random));
      props.setProperty(PROP_GROUP_PASS, secret(random));
      props.setProperty(PROP_SALT, secret(random));
      props.setProperty(PROP_PASSWORD, secret(random));
      try {
        final OutputStream out = new FileOutputStream(_configFile);
        try {
          props.store(out, "Cluster-wide replication settings");
        } finally {
          out.close();
        }
      } catch (final IOException e) {
        throw new ConfigurationException("Cannot write " + _configFile, e);
      }
    }
    return props;
  }

  /**
   * Hex keeps the value inside Properties' ISO-8859-1 encoding with no escaping. For example,
   * bytes 0x0a 0xff become "0aff".
   */
  private static String secret(final SecureRandom random)
  {
    final byte[] bytes = new byte[SECRET_BYTES];
    random.nextBytes(bytes);
    return new String(Hex.encodeHex(bytes));
  }
}
