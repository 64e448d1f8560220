/*
 * Marker interface; it adds nothing to IMSApplicationListener.
 */
package com.rsa.ims.components.spring;

public interface IMSStartStopListener extends IMSApplicationListener {
}
