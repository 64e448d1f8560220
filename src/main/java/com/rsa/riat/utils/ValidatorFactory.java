/*
 * Compiles one schema from a classpath resource and hands out new Validator objects from it to a
 * commons-pool object pool, resetting a validator whenever the pool checks it.
 */
package com.rsa.riat.utils;

import java.net.URL;

import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.pool.PoolableObjectFactory;
import org.xml.sax.SAXException;

public class ValidatorFactory implements PoolableObjectFactory {

    private final Schema schema;

    /**
     * @throws SAXException
     */
    public ValidatorFactory(String schemaFileName) throws SAXException {
        // Compiled once here against the W3C XML Schema language and shared by every validator
        // made later.
        SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        URL url = this.getClass().getResource(schemaFileName);
		this.schema = factory.newSchema(url);
    }

    @Override
    public void activateObject(Object validator) throws Exception {
        // Assertions run only when enabled, so activation, passivation and destruction otherwise
        // do nothing.
        assert validator != null;

    }

    @Override
    public void destroyObject(Object validator) throws Exception {
        assert validator != null;
    }

    @Override
    public Object makeObject() throws Exception {
        return schema.newValidator();
    }

    @Override
    public void passivateObject(Object validator) throws Exception {
        assert validator != null;

    }

    @Override
    public boolean validateObject(Object validator) {
        ((Validator) validator).reset();
        // Reset clears state left by an earlier validation, and every validator is then accepted
        // as reusable.
        return true;
    }

}
