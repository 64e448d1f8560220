/*
 * Marker interface; it adds nothing to IMSApplicationListener.
 */
package com.rsa.ims.components.spring;

public interface IMSStandbyResumeListener extends IMSApplicationListener {
}
