/*
 * Distinct opaque pointer types for GSS name, credential and context handles, keeping JNA
 * signatures apart.
 */
package com.vmware.vim.sso.authnplugin.ffi;

import com.sun.jna.PointerType;

public class Typedef {
   public static class GssNameT extends PointerType {
   }

   public static class GssCredIdT extends PointerType {
   }

   public static class GssCtxIdT extends PointerType {
   }
}
