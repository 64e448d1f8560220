package com.vmware.vim.sso.admin.vlsi.util;

/**
 * Two values returned together.
 */
public final class Pair<F, S> {
   /**
    * Either value may be null. equals and hashCode are not overridden, so pairs compare by
    * identity.
    */
   private final F _first;
   private final S _second;

   public Pair(F first, S second) {
      _first = first;
      _second = second;
   }

   public F getFirst() {
      return _first;
   }

   public S getSecond() {
      return _second;
   }
}
