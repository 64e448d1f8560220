package com.rsa.ims.security.crypto.config;

/**
 * <p>
 * Title: {@link CryptoDef} for {@link com.rsa.ims.security.crypto.Key}
 * </p>
 * <p>
 * Description: definition for mapping the behavior of a {@code Key} Crypto
 * Component interface to other objects, such as
 * {@link java.security.PublicKey}s
 * </p>
 */
public class PublicKeyDef extends ProvidedCryptoDef {

  /**
   * A {@code PublicKeyDef} can not contain child {@code CryptoDef}s, but is
   * necessarily part of a parent {@code KeyPairDef}
   * 
   * @throws UnsupportedOperationException
   *           on attempt to do so
   */
  void addDef(CryptoDef def) throws DefAlreadyExistsException {
    throw new UnsupportedOperationException("addDef not supported for PublicKeyDef");
  }

  /**
   * Accessor for the (overridden) abstract attribute
   * 
   * @return indicator for whether or not this {@code CryptoDef} can be used to
   *         construct a {@link com.rsa.ims.security.crypto.Key} implementation
   */
  public boolean isAbstract() {
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.
   *      ProvidedCryptoDef#link()
   */
  public void link() throws DefUncompilableException {
    super.link();
    CryptoConfigDef cfg = (CryptoConfigDef) getParentDef().getParentDef();
    try {
      cfg.linkDef(this);
    } catch (DefAlreadyExistsException daee) {
      throw new DefUncompilableException("failed to link " + getDefName(), daee);
    }
  }

  /**
   * Accessor for parent {@code KeyPairDef}
   */
  public KeyPairDef getKeyPairDef() {
    return (KeyPairDef) getParentDef();
  }
}
