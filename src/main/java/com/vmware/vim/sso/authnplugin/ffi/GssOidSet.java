/*
 * Java mirror of the native OID set: element count and array pointer.
 */
package com.vmware.vim.sso.authnplugin.ffi;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class GssOidSet extends Structure implements Structure.ByReference {
   public NativeLong count;
   public Pointer elements;
}
