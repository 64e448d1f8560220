package com.vmware.vim.sso.replication.config.peer.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.LocalizableException;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;
import com.vmware.vim.sso.replication.config.ConfigurationException;
import com.vmware.vim.sso.replication.config.peer.PeerLocationMaintainer;
import com.vmware.vim.sso.replication.config.peer.PeerLocationProvider;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps peers in two bounded insertion-ordered sets and persists the combined list after every
 * change.
 */
public final class PersistentPeerListMaintainer implements PeerLocationProvider,
    PeerLocationMaintainer
{
  /**
   * Read only once, during construction; entries added to the file later are picked up on the next
   * start.
   */
  private static final String PEER_LIST_FILENAME = "linked-mode-peer-list.txt";

  /**
   * Key under which the list is loaded and saved, and the prefix of the metadata keys, so changing
   * it means an already stored list is no longer found.
   */
  private static final String CONFIG_PROPERTY_PEER_LIST =
    "com.vmware.vim.sso.replication-transport.known-peers";

  private static final String CONFIG_META_DEFAULT = CONFIG_PROPERTY_PEER_LIST
      + ".default_value";

  private static final String CONFIG_META_TYPE = CONFIG_PROPERTY_PEER_LIST
      + ".type";

  private static final String CONFIG_META_SENSITIVE = CONFIG_PROPERTY_PEER_LIST
      + ".sensitive";

  private static final String CONFIG_META_MULTI = CONFIG_PROPERTY_PEER_LIST
      + ".multi_value";

  private static final String ERROR_UNEXPECTED_LOAD_FAILURE =
    "Unexpected error while loading peer location configuration";

  private static final String ERROR_UNEXPECTED_SAVE_FAILURE =
    "Unexpected error while persisting peer location configuration";

  /**
   * Used when the stored value is not a Collection, including when it is absent from the returned
   * map.
   */
  private static final String ERROR_MISCONFIGURATION =
    String.format("Misconfiguration: property `%s' found but is empty or of "
            + "unexpected type",
        CONFIG_PROPERTY_PEER_LIST);

  /**
   * Logged when a save fails with InvalidConfigurationException or DataNotFoundException.
   */
  private static final String ERROR_CONFIG_NOT_FOUND =
    String.format("Required configuration property not found: %s",
        CONFIG_PROPERTY_PEER_LIST);

  private static final Log log = LogFactory.getLog(PersistentPeerListMaintainer.class);

  private final ConfigurationService _configurationService;
  /**
   * String form of the home instance ID, used as the key for loading, saving and installing
   * metadata.
   */
  private final String _homeInstanceId;

  /**
   * The maximum number of peer locations to persist/remember/load uppon
   * re-start.
   */
  private final int _maxRetained;

  /**
   * Stores peers loaded at startup and peers reported by
   * {@link #peerAdded(InetSocketAddress)}.
   */
  private final Set<InetSocketAddress> _activePeers;

  /**
   * Stores peers that've been removed by the
   * {@link #peerRemoved(InetSocketAddress)}.
   */
  private final Set<InetSocketAddress> _inactivePeers;

  /**
   * Each set is bounded separately, so up to twice maxRetained addresses are held in memory, but
   * at most maxRetained are saved. With maxRetained 3, three active and three inactive peers give
   * six known peers, and only the first three are saved. With maxRetained 0 both sets stay empty.
   */
  public PersistentPeerListMaintainer(
      final ConfigurationService configurationService, final int maxRetained)
    throws ConfigurationException
  {
    _configurationService = configurationService;
    _homeInstanceId = _configurationService.getHomeInstanceID().toString();
    _maxRetained = maxRetained;
    // Each set drops its oldest entry once it holds more than maxRetained addresses.
    _activePeers = Collections
        .newSetFromMap(new ConstrainedLinkedHashMap<InetSocketAddress, Boolean>(
            _maxRetained));
    _inactivePeers = Collections
        .newSetFromMap(new ConstrainedLinkedHashMap<InetSocketAddress, Boolean>(
            _maxRetained));

    // Runs in the constructor, so a load failure makes construction fail.
    loadPeerLocations();

    log.trace("<init>");
  }

  /**
   * Holds the lock while both sets are copied. Example: active A then B, inactive C, gives [C, A,
   * B] and after reversal [B, A, C].
   */
  @Override
  public synchronized List<InetSocketAddress> getKnownPeers()
  {
    final LinkedList<InetSocketAddress> locations = new LinkedList<>();

    // Inactive peer locations go first so that, after the reversal below,
    // they end up last.
    locations.addAll(_inactivePeers);

    locations.addAll(_activePeers);

    // A more recently added entry is assumed to be a better address to try,
    // so the order is reversed.
    Collections.reverse(locations);

    // Read-only snapshot; later changes to the sets do not show up in it.
    return Collections.unmodifiableList(locations);
  }

  /**
   * Saves on every call, even when the address is already the newest active one. The save runs
   * under the lock, so concurrent calls are saved one after the other.
   */
  @Override
  public synchronized void peerAdded(final InetSocketAddress address)
  {
    log.info("peerAdded address = " + address);

    // Remove from either list and make an entry into the active list.
    _inactivePeers.remove(address);
    _activePeers.remove(address);
    // Removing first moves an existing address to the newest position; add alone keeps its old
    // position.
    _activePeers.add(address);

    persistPeerLocations();
  }

  /**
   * An address that was never known is still recorded as inactive.
   */
  @Override
  public synchronized void peerRemoved(final InetSocketAddress address)
  {
    log.info("peerRemoved address = " + address);

    // Remove from either list and make an entry into the inactive list.
    _activePeers.remove(address);
    _inactivePeers.remove(address);
    // Same remove-then-add so the address becomes the newest inactive one.
    _inactivePeers.add(address);

    persistPeerLocations();
  }

  /**
   * Adding an address that is already in the set keeps its original position, so an address found
   * in both sources keeps its database position. If the combined size exceeds maxRetained, the
   * oldest database entries are evicted first. With maxRetained 3, two database entries and two
   * different file entries, the first database entry is dropped.
   */
  private void loadPeerLocations() throws ConfigurationException
  {
    /*
     * First, retrieve peers that have been directly configured via the external
     * peer list resource file.
     */
    final List<InetSocketAddress> fromExternalFile =
      loadLocationsFromExternalFile();

    /*
     * Then, retrieve peers which have been remembered in the database.
     */
    final List<InetSocketAddress> fromConfigSvc =
      loadLocationsFromCastleConfigService();

    // Both counts are taken before duplicates are merged and before eviction, so the total can
    // exceed the number of addresses actually kept.
    if (log.isInfoEnabled()) {
      final int loadedFromFile = fromExternalFile.size();
      final int loadedFromDb = fromConfigSvc.size();
      final int total = loadedFromFile + loadedFromDb;
      log.info(String
          .format("Loaded linked-mode peer locations: "
                  + "total = %d ; "
                  + "from peer list file = %d ; "
                  + "from database = %d",
              total, loadedFromFile, loadedFromDb));
    }

    // Both sources are placed into the active locations list; file entries
    // are added last and thus are the most recent ones.
    _activePeers.addAll(fromConfigSvc);
    // Added after the database entries, so file entries count as newest and come first in
    // getKnownPeers().
    _activePeers.addAll(fromExternalFile);

    // If we've added anything from the peer list file, then persist the file
    // info into the database for next re-load.
    if (fromExternalFile.size() > 0) {
      // Only saves when the file contributed entries; a database-only load is already stored.
      persistPeerLocations();
    }
  }

  /**
   * Returns the stored order. Returns an empty list after installing metadata when the property is
   * not found, and throws ConfigurationException on any other load error or on a non-collection
   * value.
   */
  private List<InetSocketAddress> loadLocationsFromCastleConfigService()
    throws ConfigurationException
  {
    log.debug("Loading peer list from in-database configuration.");

    final Map<String, Object> peerListConfig;
    try {
      peerListConfig = _configurationService.getConfiguration(_homeInstanceId,
          CONFIG_PROPERTY_PEER_LIST);
    } catch (final DataNotFoundException e) {
      // The configuration meta-properties are missing; install them on-demand
      // so that a later persistPeerLocations() call can store the property.
      createConfigurationMetadata();

      // An empty list lets startup continue with only file peers.
      return Collections.emptyList();
    } catch (final LocalizableException e) {
      log.fatal(ERROR_UNEXPECTED_LOAD_FAILURE, e);
      throw new ConfigurationException(ERROR_UNEXPECTED_LOAD_FAILURE, e);
    }

    final Object peerListObj = peerListConfig
        .get(CONFIG_PROPERTY_PEER_LIST);
    // Also rejects null, for example when the property key is absent from the returned map.
    if (!(peerListObj instanceof Collection<?>)) {
      log.fatal(ERROR_MISCONFIGURATION);
      throw new ConfigurationException(ERROR_MISCONFIGURATION);
    }

    // The property is multi-valued and stored as a collection of Strings.
    @SuppressWarnings("unchecked")
    final Collection<String> peerList = (Collection<String>) peerListObj;
    final List<InetSocketAddress> locations =
      LocationListSerializer.deSerializeFromConfig(peerList);

    return locations;
  }

  /**
   * Returns an empty list when the resource is absent.
   */
  private List<InetSocketAddress> loadLocationsFromExternalFile()
    throws ConfigurationException
  {
    // The file is optional and looked up at the classpath root.
    final InputStream peerListResource = getClass().getResourceAsStream(
        "/" + PEER_LIST_FILENAME);
    final List<InetSocketAddress> locations;
    if (peerListResource != null) {
      locations =
        LocationListSerializer.parsePeerListFile(peerListResource);
    } else {
      locations = Collections.emptyList();
    }

    return locations;
  }

  /**
   * Always called with the lock held, either from a synchronized method or from the constructor.
   * The nested getKnownPeers() call takes the same monitor again, which Java allows.
   */
  private void persistPeerLocations()
  {
    log.trace("Start persisting known peer locations");

    // Persisted order equals getKnownPeers() order: newest active first, inactive last.
    final List<InetSocketAddress> knownLocations = getKnownPeers();

    if (log.isInfoEnabled()) {
      // Example: with five known peers and maxRetained 3, the message reports that the last 2 will
      // be dropped.
      if (_maxRetained < knownLocations.size()) {
        log.info(String
            .format("A total of %d peers are known but the configuration is to "
                    + "remember only %d ; the last %d will be dropped",
                knownLocations.size(), _maxRetained, knownLocations.size()
                                                     - _maxRetained));
      }
    }

    // Holds only the peer list property, so a save touches no other configuration value.
    final Map<String, Object> peerListConfig = new HashMap<>();
    // Keeps only the first maxRetained entries, so the oldest inactive peers are dropped first.
    final List<InetSocketAddress> locationsToPersist =
      _maxRetained >= knownLocations.size() ? knownLocations : knownLocations
          .subList(0, _maxRetained);
    peerListConfig
        .put(CONFIG_PROPERTY_PEER_LIST, LocationListSerializer
            .serializeToConfig(locationsToPersist));
    try {
      // Save failures are only logged; in-memory state stays updated regardless. The save is
      // replication's own, made as the system on whichever thread reports the peer.
      SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
        public Object run() throws Exception
        {
          _configurationService.setConfiguration(_homeInstanceId, peerListConfig);
          return null;
        }
      });
    } catch (final InvalidConfigurationException e) {
      log.error(ERROR_CONFIG_NOT_FOUND, e);
    } catch (final DataNotFoundException e) {
      log.error(ERROR_CONFIG_NOT_FOUND, e);
    } catch (final Exception e) {
      log.error(ERROR_UNEXPECTED_SAVE_FAILURE, e);
    }
  }

  private void createConfigurationMetadata()
  {
    final Map<String, Object> configMetadata = new HashMap<>();

    // An empty list as default matches the multi-valued, String-collection form read back on load.
    configMetadata.put(CONFIG_META_DEFAULT, Collections.<String>emptyList());
    // Property metadata marks the list as a non-sensitive multi-valued entry with an empty
    // default.
    configMetadata.put(CONFIG_META_TYPE, Integer.valueOf(503));
    configMetadata.put(CONFIG_META_SENSITIVE, String.valueOf(false));
    configMetadata.put(CONFIG_META_MULTI, String.valueOf(true));

    try {
      _configurationService.installMetadata(_homeInstanceId, configMetadata);
    } catch (final InvalidConfigurationException e) {
      log.fatal(
          "BUG: Could not create peer list configuration metadata. "
          + "Please report this issue as a BUG.", e);
      // Propagates out of loadPeerLocations() and so makes construction fail.
      throw new ConfigurationException(e);
    } catch (final DuplicateDataException e) {
      // Another caller installed the metadata first, which is the outcome wanted here.
      log.info("Configuration metadata already created (race?). "
               + "Nothing to do.");
      log.trace(e.getMessage(), e);
    } catch (final LocalizableException e) {
      log.fatal(
          "Unexpected exception while creating configuration metadata", e);
      throw new ConfigurationException(e);
    }
  }

  /**
   * Insertion-ordered map that drops its eldest entries beyond a maximum size.
   */
  private static final class ConstrainedLinkedHashMap<K, V> extends
      LinkedHashMap<K, V>
  {
    private static final long serialVersionUID = 4005338245057810120L;

    private final int _maxSize;

    /**
     * maxSize 0 or less evicts every entry as soon as it is inserted.
     */
    public ConstrainedLinkedHashMap(final int maxSize)
    {
      _maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest)
    {
      // With maxRetained 3, adding a fourth key evicts the earliest inserted one.
      return size() > _maxSize;
    }
  }
}
