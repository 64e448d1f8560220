/*
 * Declares a getter-only view of one license: its raw text, digest, identity, customer, product
 * and node fields, product data, and the features and strategies it carries.
 */
package com.rsa.ims.license;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface License {
	String getId();

    String getRawLicense();

    String getVersion();

    String getInstance();

    Date getInstallDate();

    String getDigest();

    String getDeployment();

	String getCategory();

	Calendar getCreationDate();

	String getCustomer();
	
	String getCustomerAccountId();

	String getProduct();

	String getProductId();

	String getProductVersion();

	String getNode();
	
	Map<String, String> getProductData();

	Collection<Feature> getFeatures();

    Collection<Strategy> getStrategies();
}
