/*
 * Names two delivery channels, SMS text and SMTP email, as constants.
 */
package com.rsa.authmgr.common.ondemandmgt;

public enum TransmissionMechanism {
  SMS, SMTP;
}
