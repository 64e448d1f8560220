package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gateway class for SoftToken Adapters.
 */
public class SoftTokenAdapters {
    /**
     * Nothing shown in this class reads or writes controlFlag.
     */
    public static int controlFlag = 0;

	/**
	 * Keyed by device name, so at most one adapter is kept per name.
	 */
	private Map<String, SoftTokenDeviceAdapter> adapters = new HashMap<String, SoftTokenDeviceAdapter>();

    /**
     * List of available Device Adapters.
     * 
     * @return Gets the list of available softtoken device adapters
     */
    public List<SoftTokenDeviceInfo> getListOfSoftTokenDeviceInfo() {
        // Each call returns a new list. Its order follows the HashMap and is unspecified.
        List<SoftTokenDeviceInfo> deviceInfos = new ArrayList<SoftTokenDeviceInfo>();
        for(SoftTokenDeviceAdapter adapter: adapters.values()) {
        	deviceInfos.add(adapter.getDeviceInfo());
        }
        return deviceInfos;
    }

    /**
     * Maps the given adapters by their device name and adds the default and
     * legacy adapters.
     * 
     * @param adapterList
     *                the adapters to set
     */
    public void setAdapters(List<SoftTokenDeviceAdapter> adapterList) {
        // If the list holds two adapters with the same device name, the later one replaces the
        // earlier. The map is never cleared, so a second call adds to the adapters already
        // present.
        for(SoftTokenDeviceAdapter adapter: adapterList) {
        	adapters.put(adapter.getDeviceInfo().getName(), adapter);
        }
        
        // The default and legacy adapters are put after the supplied list, so they replace any
        // supplied adapter with the same device name.
        DefaultSoftTokenDeviceAdapter defaultAdapter = new DefaultSoftTokenDeviceAdapter();
        adapters.put(defaultAdapter.getDeviceInfo().getName(), defaultAdapter);

        LegacySoftTokenDeviceAdapter legacySoftTokenAdapter = new LegacySoftTokenDeviceAdapter();
        adapters.put(legacySoftTokenAdapter.getDeviceInfo().getName(), legacySoftTokenAdapter);
    }

    /**
     * get the appropriate adapter.
     * 
     * @param deviceId
     *                the device name of the adapter to retrieve
     * @return the specific SoftTokenDeviceAdapter implementation
     */
    public SoftTokenDeviceAdapter getAdapter(String deviceId) {
        // Returns null when no adapter is mapped under deviceId, including before setAdapters has
        // run.
        return adapters.get(deviceId);
    }

}
