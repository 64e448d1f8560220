package com.rsa.registry;

import java.io.Serializable;

/**
 * Serializable structure holding the site status. The site status has the
 * following information:
 * <li>Primary instance.</li>
 * <li>List of instances defined.</li>
 * <li>List of ALL nodes defined in all instances of the site.</li>
 *
 */
public final class SiteStatusDTO implements Serializable {
	/**
	 * Serialized form identifier for this transfer structure.
	 */
	private static final long serialVersionUID = 5712350186647510447L;

	/**
	 * Holds the primary instance's GUID as a string, not an InstanceDTO.
	 */
	private String         primaryInstance;

	private InstanceDTO[] instances;

	/**
	 * Nodes from all instances are kept in one flat array; each node's instance GUID links it to
	 * its instance.
	 */
	private NodeDTO[]     nodes;

	/**
	 * Default Constructor.
	 */
	public SiteStatusDTO() {
	}

	/**
	 * Constructor taking in all known site data.
	 *
	 * @param primaryInstance
	 *           Instance that is the current primary.
	 * @param instances
	 *           Instances known on this site.
	 * @param nodes
	 *           Nodes known on this site.
	 */
	public SiteStatusDTO(String primaryInstance,
			               InstanceDTO[] instances,
	                     NodeDTO[] nodes) {

		// The arrays are kept by reference and never copied, and any of the three arguments may be
		// null.
		this.primaryInstance = primaryInstance;
		this.instances       = instances;
		this.nodes           = nodes;
	}

	/**
	 * @return The Instance GUID of the primary instance for the site.
	 */
	public String getPrimaryInstanceGuid() {
		return primaryInstance;
	}

	/**
	 * @param primaryInstance
	 *          The GUID of the primary instance for the site.
	 */
	public void setPrimaryInstanceGuid(final String primaryInstance) {
		this.primaryInstance = primaryInstance;
	}

	/**
	 * @return The instances defined on the site.
	 */
	public InstanceDTO[] getInstances() {
		return instances;
	}

	/**
	 * @param instances
	 *        The instances on this site.
	 */
	public void setInstances(final InstanceDTO[] instances) {
		this.instances = instances;
	}

	/**
	 * @return All nodes for all instances defined in the site.
	 */
	public NodeDTO[] getNodes() {
		return nodes;
	}

	/**
	 * @param nodes
	 *           The node on all instances on the site.
	 */
	public void setNodes(final NodeDTO[] nodes) {
		this.nodes = nodes;
	}

}
