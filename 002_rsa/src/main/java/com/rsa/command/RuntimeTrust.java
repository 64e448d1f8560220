/*
 * Keeps the remote instance locations of one trust and hands out a connection target to one of
 * them. The constructor fills goodUrls from the trust's instances and keeps its own copy of the
 * naming properties. getRemoteTarget tries the good locations in random order, and any location
 * whose lookup fails moves into badUrls with the time of failure. The bad-URL walkers try those
 * locations again and move one that answers back to goodUrls. Both collections are synchronized
 * wrappers that every one of these methods reads and changes.
 */
package com.rsa.command;

import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.dal.TrustInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

public class RuntimeTrust
{
  /**
   * Sent as the EJB request timeout in buildRemoteTarget; it is a String because Properties values
   * are strings.
   */
  public static final String RUNTIME_TRUST_TIMEOUT = "5000";

  /**
   * Milliseconds, compared against System.currentTimeMillis; tryBadUrls writes the same 60000
   * figure as a literal.
   */
  public static final long BAD_URL_TIMEOUT = 60000L;

  private Properties properties = null;
  private Date lastModified = null;
  protected List<String> goodUrls = Collections.synchronizedList(new ArrayList());
  /**
   * Maps a location to the System.currentTimeMillis value of its latest failure; a later markBad
   * overwrites it.
   */
  protected Map<String, Long> badUrls = Collections.synchronizedMap(new HashMap());

  public RuntimeTrust(Trust trust, Properties props)
  {
    buildIntitialURLList(trust.getTrustInstances());
    // Cloned so later changes to the caller's props are not seen; buildRemoteTarget clones again
    // per target, so setting the provider URL never touches this copy.
    this.properties = ((Properties)props.clone());
    this.lastModified = trust.getLastModifiedOn();
  }

  public CommandTarget getRemoteTarget() throws CommandException
  {
    CommandTarget returnTarget = null;

    // The shuffled copy spreads connections across instances, and lets markBad remove entries from
    // goodUrls without changing the list being iterated.
    returnTarget = tryGoodUrls(shuffleGoodUrls());

    // Null here means every good location failed, or none was left in goodUrls.
    if (returnTarget == null) {
      throw new InvalidConfigurationException(
        "Could not establish connection", "CONNECTION_FAILURE", null);
    }

    return returnTarget;
  }

  /**
   * Returns the first target that builds; each failing location is moved to badUrls on the way.
   * The parameter shadows the field.
   */
  private CommandTarget tryGoodUrls(List<String> goodUrls)
  {
    CommandTarget returnTarget = null;
    for (String uri : goodUrls) {
      try {
        returnTarget = buildRemoteTarget(uri);
      } catch (NamingException e) {
        markBad(uri);
        continue;
      }
      break;
    }

    return returnTarget;
  }

  // Retries only URLs that were marked bad more than BAD_URL_TIMEOUT ago.
  private CommandTarget tryBadUrls()
  {
    CommandTarget returnTarget = null;
    for (String uri : this.badUrls.keySet())
    {
      // Example: a location marked at t=1000 is skipped at t=50000 because 1000+60000 >= 50000,
      // and retried at t=70000. A null from remove means another caller already took it, so it is
      // skipped too.
      if ((((Long)this.badUrls.get(uri)).longValue() + 60000L >= System
        .currentTimeMillis()) || 
        (this.badUrls.remove(uri) == null))
        continue;     
      try
      {
        returnTarget = buildRemoteTarget(uri);
      } catch (NamingException e) {
        continue;
      } finally {
        // The finally also runs on the catch path's continue, so a failed location is re-marked
        // with a fresh time and its 60 s wait starts again.
        if (returnTarget == null)
          markBad(uri);
        else {
          markGood(uri);
        }
      }
      break;
    }

    return returnTarget;
  }

  /**
   * Unlike tryBadUrls it ignores how long ago each location failed; it stops at the first success
   * and drops the target, so its only effect is moving locations between the two collections.
   */
  public void walkBadUrls()
  {
    CommandTarget returnTarget = null;
    for (String uri : this.badUrls.keySet()) {
      try {
        returnTarget = buildRemoteTarget(uri);
      } catch (NamingException e) {
        continue;
      } finally {
        if (returnTarget == null)
          markBad(uri);
        else {
          markGood(uri);
        }
      }
      break;
    }
  }

  private ArrayList<String> shuffleGoodUrls() {
    ArrayList shuffledList = new ArrayList(this.goodUrls);
    Collections.shuffle(shuffledList);
    return shuffledList;
  }

  private void markBad(String uri) {
    this.goodUrls.remove(uri);
    this.badUrls.put(uri, Long.valueOf(System.currentTimeMillis()));
  }

  private void markGood(String uri) {
    this.badUrls.remove(uri);
    this.goodUrls.add(uri);
  }

  private CommandTarget buildRemoteTarget(String uri) throws NamingException
  {
    // A fresh copy per call keeps each target's provider URL separate.
    Properties props = (Properties)this.properties.clone();
    props.setProperty("java.naming.provider.url", uri);
    props.setProperty("com.rsa.naming.ejb.requesttimeout", "5000");

    return new IsolatedEJBRemoteTarget(props);
  }

  private void buildIntitialURLList(TrustInstance[] trustInstances)
  {
    for (TrustInstance instance : trustInstances)
      this.goodUrls.add(instance.getLocation());
  }

  public Date getLastModified()
  {
    return this.lastModified;
  }
}
