package com.rsa.ims.consoleintegration.service;

import java.util.ResourceBundle;

/**
 * Numeric status codes from the console integration service, with descriptions looked up from a
 * resource bundle keyed by the decimal code.
 */
public final class ServiceStatus {

  /*
   * Success. 0
   */
  public static final int SUCCESS = 0;
  /*
   * IMS duplication. 1
   */
  public static final int DUPLICATION_IMS = 1;
  /*
   * product duplication. 2
   */
  public static final int DUPLICATION_PRODUCT = 2;
  /*
   * service not available. 3
   */
  public static final int SERVICE_NOT_AVAILABLE = 3;
  /*
   * version too low. 4
   */
  public static final int VERSION_TOO_LOW = 4;
  /*
   * ims too low. 5
   */
  public static final int IMS_TOO_LOW = 5;
  /*
   * ims is required. 6
   */
  public static final int IMS_IS_REQUIRED = 6;
  /*
   * wrong version. 7
   */
  public static final int WRONG_VERSION = 7;
  /*
   * no input version. 8
   */
  public static final int NO_INPUT_VERSION = 8;
  /*
   * no input component name. 9
   */
  public static final int NO_INPUT_COMPONENT_NAME = 9;
  /*
   * illigal version. 10
   */
  public static final int ILLIGAL_VERSION = 10;
  /*
   * version not match. 11
   */
  public static final int VERSION_NOT_MATCH = 11;
  /*
   * not such component. 12
   */
  public static final int NOT_SUCH_COMPONENT = 12;
  
  /*
   * invalid menu. 13
   */
  public static final int INVALID_MENU = 13;
  
  /**
   * Codes 14 to 19 continue the sequence; each needs a matching bundle entry for getStatusString.
   */
  public static final int PRODUCT_ALREADY_REGISTERED = 14;
  public static final int PRODUCT_NOT_REGISTERED     = 15;
  public static final int INVALID_COMPONENT          = 16;
  
  public static final int INVALID_DEPLOY_URL         = 17;
  
  public static final int USER_NOT_EXISTED           = 18;
  
  public static final int INVALID_SESSION            = 19;
  
  /*
   * fatal error. 99
   */
  public static final int FATAL_ERROR = 99;

  // callback
  public static final int INVALID_CALLBACK_URL = 101;

  /**
   * Loaded once when the class initialises; a missing bundle makes the class fail to load.
   */
  private static ResourceBundle rb = ResourceBundle
      .getBundle("com.rsa.ims.consoleintegration.service.ServiceStatus");

  /**
   * ServiceStatus.
   */
  private ServiceStatus() {
  }

  /**
   * 根据status返回status描述。
   */
  public static String getStatusString(int i) {
    // The key is the code in decimal, e.g. 101 looks up "101"; a code with no entry throws
    // MissingResourceException.
    return rb.getString(Integer.toString(i));
  }
}
