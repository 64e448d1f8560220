package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

/**
 * This event signals that the host entry for the AM instance is ready.
 */
public class AMInstanceHostEntryReadyEvent extends IMSEvent{

	/** The serial versionUID of the class */
    private static final long serialVersionUID = 3334501525258736151L;
    
    private boolean hostIpChanged;
    private boolean hostNameChanged;
    private String oldHostname;
    private String oldIP;
    private String newHostname;
    private String newIP;
	/**
	 * @param source
	 * @param hostIpChanged
	 * @param hostNameChanged
	 * @param oldHostname
	 * @param oldIP
	 * @param newHostname
	 * @param newIP
	 */
	public AMInstanceHostEntryReadyEvent(Object source, boolean hostIpChanged, boolean hostNameChanged, 
				String oldHostname, String oldIP, String newHostname, String newIP)
	{
		super(source);
		this.hostIpChanged = hostIpChanged;
		this.hostNameChanged = hostNameChanged;
		this.oldHostname = oldHostname;
		this.oldIP = oldIP;
		this.newHostname = newHostname;
		this.newIP = newIP;
	}

	/* (non-Javadoc)
	 * @see com.rsa.ims.components.spring.IMSEvent#getListenerClass()
	 */
	@SuppressWarnings("unchecked")
    @Override
    public Class<? extends IMSApplicationListener> getListenerClass()
    {
	    return AMInstanceHostEntryReadyListener.class;
    }
    
    
    /**
     * @return the hostIpChanged
     */
    public boolean isHostIpChanged()
    {
    	return hostIpChanged;
    }

    
    /**
     * @return the hostNameChanged
     */
    public boolean isHostNameChanged()
    {
    	return hostNameChanged;
    }

    
    /**
     * @return the oldHostname
     */
    public String getOldHostname()
    {
    	return oldHostname;
    }

    
    /**
     * @return the oldIP
     */
    public String getOldIP()
    {
    	return oldIP;
    }


	/**
     * @return the newHostname
     */
    public String getNewHostname()
    {
    	return newHostname;
    }


	/**
     * @return the newIP
     */
    public String getNewIP()
    {
    	return newIP;
    }


}
