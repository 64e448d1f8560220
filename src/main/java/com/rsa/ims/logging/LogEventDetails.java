package com.rsa.ims.logging;

/**
 * The logging details interface for all LogEventDetails.
 *
 */
public interface LogEventDetails {

}
