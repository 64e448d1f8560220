package com.rsa.ims.common;

/**
 * Detective that determines which application container we are running in.
 * WebLogic, WebSphere and JBoss are recognized; otherwise the default is used.
 */
public final class ContainerDetective {

    /**
     * The WebLogic container
     */
    /*pkg*/static final String WEBLOGIC_ID = "WebLogic";

    /**
     * Container specific class name so we can tell which
     * container we are running in.
     */
    private static final String WEBLOGIC_CLASS = "weblogic.Server";

    /**
     * Container specific class name so we can tell which
     * container we are running in.
     */
    private static final String WEBSPHERE_CLASS =
            "com.ibm.ws.Transaction.TransactionManagerFactory";

    /**
     * The WebSphere container
     */
    /*pkg*/static final String WEBSPHERE_ID = "WebSphere";

    /**
     * The JBoss container
     */
    /*pkg*/static final String JBOSS_ID = "JBoss";

    /**
     * Container specific class name so we can tell which
     * container we are running in.
     */
    private static final String JBOSS_CLASS = "org.jboss.main";

    /**
     * The default if we can't align with anything we know
     */
    public static final String DEFAULT_CONTAINER_ID = "Default";

    /**
     * Array of container information that we are tested against.
     */
    private static final ContainerDetective.ContainerInfo[] CONTAINER_INFO =
            new ContainerInfo[]{
        new ContainerInfo(WEBLOGIC_ID, WEBLOGIC_CLASS),
        new ContainerInfo(WEBSPHERE_ID, WEBSPHERE_CLASS),
        new ContainerInfo(JBOSS_ID, JBOSS_CLASS)
    };

    //Field to hold the container id, once calculated.
    private static String containerID = null;

    /**
     * Private constructor to prevent instantiation.
     */
    private ContainerDetective() {
    }

    /**
     * Getter for the container id.
     *
     * @return Returns the container id.
     */
    public static String getContainerID() {

        // The result is cached after the first call; the check is not synchronized, but concurrent
        // callers compute the same value.
        if(containerID == null) {

            containerID = DEFAULT_CONTAINER_ID;

            // Containers are probed in array order and the first loadable marker class wins.
            for(int x = 0; x < CONTAINER_INFO.length; x++) {
                if(CONTAINER_INFO[x].isActive()) {
                    containerID = CONTAINER_INFO[x].getId();
                    break;
                }
            }
        }

        return containerID;
    }

    private static class ContainerInfo {

        private String id, className;

        public ContainerInfo(String name, String className) {
            this.id = name;
            this.className = className;
        }

        public String getId() {
            return id;
        }

        /**
         * The container counts as active only if its marker class is visible to this class's
         * loader.
         */
        public boolean isActive() {

            try {
                Class.forName(className);
                return true;
            } catch(ClassNotFoundException cnfe) {
                return false;
            }
        }
    }
}
