/*
 * Creates an identity source by building a Spring context in-process and running its Action beans
 * directly against the database, and checks directory URLs by scheme prefix.
 * addIdentitySourceDirect validates the arguments, loads a message bundle and builds a component
 * manager. It registers that manager as the component provider, runs each Action with the same
 * arguments and then closes the manager. The URL checks lowercase the input and compare it with
 * the fixed prefixes below, so case never matters.
 */
package com.rsa.tools.common;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.idsrc.action.CreateArguments;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.SimpleApplicationLoader;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;
import com.rsa.tools.common.action.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.OrderComparator;

/**
 * IdentitySource CLU utils class.
 */
public class IdSrcUtils {
    public static final String LDAPS = "ldaps://";
    public static final String LDAP = "ldap://";
    public static final String NIS = "nis://";
    public static final String LOCALOS = "localos:///";

    /**
     * Adds the specified identity source using database access only.
     *
     * @param args create arguments
     *
     * @throws com.rsa.ims.components.ComponentInitializationException
     *          for db access failures
     * @throws CLUException
     */
    public static String addIdentitySourceDirect(CreateArguments args)
            throws CLUException, ComponentInitializationException {
        // Loads the resources.sample-clu bundle into MessageUtils' static state, replacing
        // whatever bundle an earlier init set for every MessageUtils caller.
        MessageUtils.init("sample-clu");
        args.validate();
        
        /* Disable IMS replication for this load. */
        System.setProperty("ims.replication.disabled", "true");
        // The replication property is set before the context is built and initialized, so it is
        // already in place while the beans are created.
        SimpleApplicationLoader loader = new SimpleApplicationLoader();

        loader.setPaths(new String[]{ "applicationContext-common-create.xml" });
        SpringComponentManagerImpl componentManager = new SpringComponentManagerImpl();

        componentManager.setBeanFactory(loader.useBeanFactory(null));
        componentManager.initialize();
        ComponentUtils.setProvider(componentManager);
        try {
            // With Spring's flags both false, only singleton Action beans are returned and no lazy
            // beans are eagerly initialized to check their type.
            Map<String, Action> beans = componentManager.getBeanFactory()
                    .getBeansOfType(
                            Action.class, false, false);
            List<Action> actions = new ArrayList<Action>();

            actions.addAll(beans.values());
            /* Execute the Actions in the order they are in the context */
            Collections.sort(actions, new OrderComparator());
            // Actions run one at a time after sorting by their Ordered value, lowest first; an
            // exception from any action stops the loop, and later actions do not run.
            for (Action act : actions) {
                act.setArguments(args);
                act.execute();
            }
        } finally {
            // Closing in finally releases the context even when an action throws.
            componentManager.close();
        }

        // The id is read from the same args object the actions received, after they have all run.
        return args.getIdentitySourceId().toString();
    }

    /**
     * Get a identity source template record.
     *
     * @param identitySourceType Identity source Type
     *
     * @return identity source dto object
     * @throws InvalidConfigurationException
     * @throws com.rsa.command.exception.InvalidArgumentException
     *                                      when the arguments are invalid
     * @throws com.rsa.command.exception.DataNotFoundException  when the
     *                                      specified Identity source id was
     *                                      not found
     */
    @Deprecated
    public static IdentitySourceDTO readIdentitySourceTemplate(int identitySourceType)
            throws InvalidConfigurationException, InvalidArgumentException,
            DataNotFoundException {
        return IdentitySourceUtils.readIdentitySourceTemplate(identitySourceType);
    }

    public static boolean isValidDirectoryUrl(String url) {
    	if(!StringUtils.isEmpty(url) && (url.toLowerCase().startsWith(LDAPS) ||
                    url.toLowerCase().startsWith(LDAP) || url.toLowerCase().startsWith(NIS) ||
                url.toLowerCase().startsWith(LOCALOS))) {
            return true;
        }
        return false;
    }

    public static boolean isNISUrl(String url) {
    	if(!StringUtils.isEmpty(url) && url.toLowerCase().startsWith(NIS)) {
                    return true;
            }
            return false;
    }
    
    public static boolean isLocalOSUrl(String url) {
        if(!StringUtils.isEmpty(url) && url.toLowerCase().startsWith(LOCALOS)) {
                    return true;
                }
                return false;
    }
}
