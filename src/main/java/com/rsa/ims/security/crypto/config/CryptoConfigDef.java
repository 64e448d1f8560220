/*
 * Serves as the root of the definition tree. It keys its direct children by name and compiles its
 * own implementation class name. After linking, it merges the slash-joined path names of nested
 * definitions into the same lookup map. The class names gathered in loadableMap become Class
 * objects during the inherited load step.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CryptoConfigDef extends CryptoDef {

    private Object cryptoImplementation = null;
    private final HashMap<String, CryptoDef> linkedDefMap = new HashMap<String, CryptoDef>();

    public CryptoConfigDef() {
        super();
    }

    public CryptoDef getCryptoDef(String defName) {
        return defMap.get(defName);
    }

    @Override
    public void addDef(final CryptoDef def) throws DefAlreadyExistsException {
        // The parent is set before the duplicate check, so a rejected def still points at this
        // root.
        def.setParentDef(this);
        if (defMap.get(def.getDefName()) != null) {
            throw new DefAlreadyExistsException("duplicate definition named " + def.getDefName()
                    + " for interface" + def.getInterface());
        }
        defMap.put(def.getDefName(), def);
    }

    @Override
    public Class<?> getCryptoImplementation() {
        return (Class<?>)cryptoImplementation;
    }

    @Override
    public void compile() throws DefUncompilableException {
        super.compile();
   
        cryptoImplementation = compileString(CRYPTO_IMPLEMENTATION);
        if (cryptoImplementation != null) {
            try {
                // Registers the class name so that loadDef replaces it with the Class object
                // later. Until load runs, the field holds a String, and the cast in
                // getCryptoImplementation fails.
                loadableMap.put(CryptoConfigDef.class.getDeclaredField("cryptoImplementation"),
                        cryptoImplementation);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(
                        "cryptoInterface is not a member field of CryptoConfigDef.class");
            }
        }
    }

    @Override
    protected void setField(final Field fld, final Object obj) throws Exception {
        try {
            super.setField(fld, obj);
        } catch (IllegalAccessException e) {
            fld.set(this, obj);
        }
    }

    protected void linkDef(final CryptoDef def) throws DefAlreadyExistsException {
        String defName = def.getDefName();
        CryptoDef currentDef = def;
        // Walks up the parents until it reaches this root, prefixing each ancestor's name. For def
        // b under def a under the root, the key becomes "a/b".
        while ((currentDef = currentDef.getParentDef()) != this) {
            defName = currentDef.getDefName() + "/" + defName;
        }
        if (linkedDefMap.get(defName) != null) {
            throw new DefAlreadyExistsException("duplicate definition named " + defName
                    + " for interface" + def.getInterface());
        }
        linkedDefMap.put(defName, def);
    }

    @Override
    public void link() throws DefUncompilableException {
        super.link();
        // Merges the path names collected by linkDef into defMap, so getCryptoDef resolves them
        // alongside direct child names.
        defMap.putAll(linkedDefMap);
    }
}
