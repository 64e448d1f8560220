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

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Represents an IMS Trust with enough logic to connect to one of its instances.
 * <p>
 * Contains a mutable set of known-good and known-bad URL's.
 */
public class RuntimeTrust
{
    /**
     * Passed as the naming request timeout for every remote target, in milliseconds as a string
     * because properties hold only strings.
     */
    public static final String RUNTIME_TRUST_TIMEOUT = "5000";
    /**
     * Milliseconds a URL stays in the bad map before tryBadUrls will retry it.
     */
    public static final long BAD_URL_TIMEOUT = 60000;
    private Properties properties = null;
    private Date lastModified = null;

    /**
     * Synchronized because several threads can mark URLs good or bad at once; iteration still
     * needs a copy or an external lock.
     */
    protected List<String> goodUrls = Collections.synchronizedList(new ArrayList<String>());
    protected Map<String, Long> badUrls = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Creates a new Runtime Trust based on an IMS Trust object.
     * 
     * @param trust IMS Trust object
     * @param properties naming properties, copied for each remote target
     */
    public RuntimeTrust(final Trust trust, final Properties properties)
    {
        buildIntitialURLList(trust.getTrustInstances());
        // Cloned so later changes to the caller's properties do not reach this trust's targets.
        this.properties = (Properties) properties.clone();
        this.lastModified = trust.getLastModifiedOn();
    }

    /**
     * Attempts to connect to a valid URL (one that is not known to be bad) and get a CommandTarget.
     * 
     * @return CommandTarget
     * @throws CommandException
     */
    public CommandTarget getRemoteTarget() throws CommandException
    {
        CommandTarget target = null;
        // A shuffled copy spreads load across instances and lets markBad edit goodUrls while the
        // loop runs.
        target = tryGoodUrls(shuffleGoodUrls());

        // Only known-good URLs are tried here, so once every URL is marked bad this throws until
        // walkBadUrls restores one.
        if (target == null)
        {
            throw new InvalidConfigurationException("Could not establish connection", "CONNECTION_FAILURE",
                                                    null);
        }

        return target;
    }

    /**
     * Method that will iterate over a provided list of URLs until a connection is established.
     * <p>
     * If no connection can be established, null is returned.
     * 
     * @return CommandTarget
     */
    private CommandTarget tryGoodUrls(List<String> urls)
    {
        CommandTarget target = null;

        for (String url : urls)
        {
            try
            {
                target = buildRemoteTarget(url);
            } catch (NamingException e)
            {
                // The URL moves to the bad map with the current time, so later calls skip it until
                // it is retried.
                markBad(url);
                continue;
            }

            /**
             * If the connect process doesn't fail, stop looking.
             */
            break;
        }

        return target;
    }

    /**
     * Iterates over a list of all failed URL's, looking for ones that have exceeded their timeout that have not 
     * yet been removed (so another thread doesn't grab it and mark good/bad before this one does).  
     * <p>
     * If a connection is established to a URL, it is marked good, and it used as the target.
     * 
     * @return CommandTarget
     */
    private CommandTarget tryBadUrls()
    {
        CommandTarget target = null;

        for (String url : badUrls.keySet())
        {
            // Iterating a synchronized map's key set without holding its lock can throw
            // ConcurrentModificationException if another thread marks a URL meanwhile.
            long time = badUrls.get(url);

            /**
             * If BAD_URL_TIMEOUT ms have passed since last failure and it has not been marked good or bad by
             * another thread, clear the failure and use it.
             */
            if (time + BAD_URL_TIMEOUT < System.currentTimeMillis())
            {
                // Only the thread whose remove succeeds retries the URL, so two threads never
                // probe the same expired entry.
                if (badUrls.remove(url) != null)
                {
                    try
                    {
                        target = buildRemoteTarget(url);
                    } catch (NamingException e)
                    {
                        // The finally block still runs before the continue and marks the URL bad
                        // again with a fresh time.
                        continue;
                    } finally
                    {
                        // A null target here means the build threw, because the constructor either
                        // returns an object or throws.
                        if (target == null)
                        {
                            markBad(url);
                        }
                        else
                        {
                            markGood(url);
                        }
                    }

                    /**
                     * If the connect process doesn't throw an exception, break; it has been marked good
                     * above.
                     */
                    break;
                }

            }
        }

        return target;
    }

    /**
     * Walks bad URLs until a connection to one can be established.
     */
    public void walkBadUrls()
    {
        CommandTarget target = null;

        // Unlike tryBadUrls, this ignores the timeout and retries every bad URL, stopping at the
        // first that connects.
        for (String url : badUrls.keySet())
        {

            try
            {
                target = buildRemoteTarget(url);
            } catch (NamingException e)
            {
                continue;
            } finally
            {
                if (target == null)
                {
                    // A failed URL is put back with a new timestamp, restarting its timeout.
                    markBad(url);
                }
                else
                {
                    markGood(url);
                }
            }

            /**
             * If the connect process doesn't throw an exception, break; it has been marked good above.
             */
            break;
        }
    }

    /**
     * Returns a randomized copy of the known-good URL list.
     */
    private ArrayList<String> shuffleGoodUrls()
    {
        ArrayList<String> copy = new ArrayList<String>(goodUrls);
        Collections.shuffle(copy);
        return copy;
    }

    /**
     * Removes the URL from the known-good list. Adds the URL to the known-bad map, along with system time.
     */
    private void markBad(String url)
    {
        // Removing before re-adding keeps a URL in at most one of the two collections.
        goodUrls.remove(url);
        badUrls.put(url, System.currentTimeMillis());
    }

    /**
     * Adds the url to the known-good list, and removes any possibility of it existing within the known-bad
     * map.
     */
    private void markGood(String url)
    {
        badUrls.remove(url);
        // A URL that is already good is added a second time, so the list can hold duplicates.
        goodUrls.add(url);
    }

    /**
     * Method that constructs an IsolatedEJBRemoteTarget.
     * <p>
     * Encapsulates the set of arguments that IsolatedEJBRemoteTarget needs so that we get the same
     * parameters every time.
     * 
     * @throws NamingException
     */
    private CommandTarget buildRemoteTarget(String providerURL) throws NamingException
    {
        // A fresh copy per target, so setting the provider URL never changes the shared base
        // properties.
        Properties newProperties = (Properties) this.properties.clone();
        newProperties.setProperty(Context.PROVIDER_URL, providerURL);
        newProperties.setProperty("com.rsa.naming.ejb.requesttimeout", RUNTIME_TRUST_TIMEOUT);
        return new IsolatedEJBRemoteTarget(newProperties);
    }

    /**
     * Builds a list of known-good URL's from the URL's associated with the trust.
     */
    private void buildIntitialURLList(TrustInstance[] instances)
    {
        for (TrustInstance trustInstance : instances)
        {
            // Every instance starts as known-good; failures are learned only on use.
            goodUrls.add(trustInstance.getLocation());
        }
    }

    public Date getLastModified() 
    {
        return lastModified;
    }
}
