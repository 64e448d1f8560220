/*
 * Works out which application server hosts the code. It tries to load one marker class per known
 * server and caches the id of the first server whose class loads in a static field. Later calls
 * return the cached id without probing again, and when no marker class loads the id falls back to
 * DEFAULT_CONTAINER_ID.
 */
package com.rsa.ims.common;

/**
 * ContainerDetective <br>
 * This class attempts to detect the app server container in which IMS is running
 */
public final class ContainerDetective
{

	/* List of containers to look for */
	private static final ContainerInfo[] CONTAINER_INFO = 
		{
		    new ContainerInfo("WebLogic", "weblogic.Server"),
		    new ContainerInfo("WebSphere", "com.ibm.ws.Transaction.TransactionManagerFactory"),
		    new ContainerInfo("JBoss", "org.jboss.main")
		};

	public static final String DEFAULT_CONTAINER_ID = "Default";

	private ContainerDetective()
	{
	}

	private static class ContainerInfo
	{

		public ContainerInfo(String id, String className)
		{
			this.id = id;
			this.className = className;
		}

		public String getId()
		{
			return id;
		}

		/**
		 * Class.forName also runs the class's static initializer; a ClassNotFoundException is
		 * taken to mean that server is absent.
		 */
		public boolean isActive()
		{
			try
			{
				Class.forName(className);
				return true;
			}catch(ClassNotFoundException e)
			{
				return false;
			}
		}

		private String id;
		private String className;
	}

	private static String containerID = null;

	public static String getContainerID()
	{

		if(containerID == null)
		{
			containerID = DEFAULT_CONTAINER_ID;

			// Array order decides ties: the first active entry wins and the break skips the rest.
			for(int i = 0; i < CONTAINER_INFO.length; i++)
			{
				if(CONTAINER_INFO[i].isActive())
				{
					containerID = CONTAINER_INFO[i].getId();
					break;
				}
			}
		}

		return containerID;
	}

}
