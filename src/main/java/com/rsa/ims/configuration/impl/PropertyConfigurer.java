/*
 * Adds configuration from a ConfigurationDAO to Spring placeholder property merging. After the
 * usual sources are merged, it adds the home instance's entries and then the deployment-wide
 * entries, filling only keys still unset. Local properties therefore win over instance values, and
 * instance values win over deployment values. Missing data for either instance is logged as a
 * warning and skipped.
 */
package com.rsa.ims.configuration.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.spring.ValidatingPropertyPlaceholderConfigurer;
import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropertyConfigurer extends ValidatingPropertyPlaceholderConfigurer {

	private ConfigurationDAO dao;

	TraceLog trace = TraceLog.getTraceLogger(PropertyConfigurer.class);

	public void setDao(ConfigurationDAO dao) {
		this.dao = dao;
	}

	@Override
	protected Properties mergeProperties() throws IOException {
		trace.log(Level.INFO, "Merging properties from database.");
		Properties props = super.mergeProperties();
		Map<String, Object> map = null;
		try {
			map = dao.getConfigData(HomeInstanceID.get().getId());
			addProperties(map, props);
		} catch (DataNotFoundException e) {
			trace.log(Level.WARN, "Unable to merge configuration properties for instance " + HomeInstanceID.get().getId(), e);
		}
		try {
			map = dao.getConfigData(IMSGUID.DEPLOYMENT_ID.getId());
			addProperties(map, props);
		} catch (DataNotFoundException e) {
			trace.log(Level.WARN, "Unable to merge global configuration properties", e);
		}
		return props;
	}

	private static void addProperties(Map<String, Object> map, Properties props) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			// A multi-value entry contributes only its first element, and an empty list gives "".
			// A null value is stored as "", since Properties cannot hold null.
			String value = entry.getValue() instanceof List<?> ? getFirstValue((List) entry.getValue()) : (String) entry.getValue();
			if (key != null && props.getProperty(entry.getKey()) == null) {
				props.setProperty(entry.getKey(), value != null ? value : "");
			}
		}
	}

	private static String getFirstValue(List<String> entry) {
		return entry.isEmpty() ? "" : entry.get(0);
	}
}
