/*
 * Defines string keys for error messages. Each key is paired with a readable title through a
 * Description annotation.
 */
package com.vmware.vim.sso.authnplugin;

import com.rsa.common.Description;

public class MessageKeys {
   /**
    * The {0} slot in the title takes the context id that is already in use.
    */
   @Description(title = "There is active concurrent request with the same Context Id: {0}")
   public static final String DUPLICATE_RST_CONTEXT_ID = "DUPLICATE_RST_CONTEXT_ID";

   @Description(title = "Failed to base-64 decode the value of Binary Exchange Token")
   public static final String BET_BASE64_DECODE_FAILED = "BET_BASE64_DECODE_FAILED";

   @Description(title = "An internal error occurred while creating GSS context")
   public static final String INT_ERROR_CREATING_GSS_CONTEXT = "INT_ERROR_CREATING_GSS_CONTEXT";

   @Description(title = "Internal server error: component contract violation")
   public static final String INT_ERROR_CONTRACT = "INT_ERROR_CONTRACT";
}
