/*
 * Saves a PasswordKeyBase's key holder and a copy of its fields, then clears both on the owner.
 * restore puts the saved values back and replaces any fields the owner gained in the meantime, so
 * the snapshot must be taken before new state is set.
 */
package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.lockbox.Restorable;

import java.util.HashMap;
import java.util.Map;

class KeySnapshot implements Restorable {

  final PasswordKeyBase owner;

  private final EncryptedKeyHolder savedKeyHolder;
  private final Map<String,String> savedFields;


  public KeySnapshot( final PasswordKeyBase owner) {

    this.owner = owner;

    savedFields = new HashMap<String,String>();

    savedKeyHolder = owner.keyHolder;

    // reset service state
    owner.keyHolder = null;
    savedFields.putAll(owner.fields);
    owner.fields.clear();
  }


  @Override
  public void restore() {

    owner.keyHolder = savedKeyHolder;

    // put back whatever was there
    owner.fields.clear();
    owner.fields.putAll(savedFields);
  }

}
