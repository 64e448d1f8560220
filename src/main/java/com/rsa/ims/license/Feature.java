/*
 * Declares a licensed feature, linked to its license by id, with its own strategies.
 */
package com.rsa.ims.license;

import java.util.List;

public interface Feature {
    String getId();

    List<Strategy> getStrategies();

    String getVersion();

    String getLicenseId();

    String getName();
}
