/*
 * Registers Java classes with an Apache Axis SOAP-encoded type mapping and uses that mapping to
 * turn objects into XML strings and back. Spring builds the Axis client engine from a WSDD file in
 * afterPropertiesSet, turns off automatic typing and registers the class names stored in a
 * configuration section. serialize first walks the object graph to find classes that still need
 * mappings, registers them under a write lock, then writes the object inside a SOAP envelope under
 * a read lock. deserialize parses such an envelope and returns its first parameter. Each class
 * newly added to the mapping is saved back to the configuration, and a change event for that
 * section reloads it.
 */
package com.rsa.webservice.tool;

import static com.rsa.ims.logging.auditsys.ReasonKey.UNEXPECTED_EXCEPTION;
import static com.rsa.ims.logging.auditsys.Result.FAIL;
import static com.rsa.ims.logging.auditsys.SystemActionKey.XML_SERIALIZER_BEAN_PARSING;
import static com.rsa.ims.logging.auditsys.SystemActionKey.XML_SERIALIZER_CLASS_LOADING;
import static com.rsa.ims.logging.auditsys.SystemActionKey.XML_SERIALIZER_CONFIGURATION;
import static com.rsa.ims.logging.auditsys.SystemActionKey.XML_SERIALIZER_PARSING;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.xml.XMLSerializerDeserializer;
import com.rsa.security.SecurityContext;
import com.rsa.webservice.encoding.AnyTypeArraySerializerFactory;
import com.rsa.webservice.encoding.AnyTypeBeanSerializerFactory;
import com.rsa.webservice.encoding.CommonsEnumDeserializerFactory;
import com.rsa.webservice.encoding.CommonsEnumSerializerFactory;
import com.rsa.webservice.encoding.JavaEnumDeserializerFactory;
import com.rsa.webservice.encoding.JavaEnumSerializerFactory;
import com.rsa.webservice.encoding.LocalizableExceptionDeserializerFactory;
import com.rsa.webservice.encoding.LocalizableExceptionSerializerFactory;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.xml.sax.SAXException;

/**
 * Serializer and deserializer driven by one Axis type mapping, with the set of registered classes
 * persisted in the configuration service.
 */
public final class XMLSerializerDeserializerImpl
    implements InitializingBean, ApplicationListener, XMLSerializerDeserializer
{

    /**
     * Audit log that records every failure this class catches, under the matching system action
     * key.
     */
    static final AuditLog LOG = AuditLogFactory
            .getLog( XMLSerializerDeserializerImpl.class );

    /**
     * Serves both as the configuration section name and as the key of the class-name list inside
     * that section.
     */
    private static final String XML_SECTION = "ims.xml.serializable.class_list";

    private final TraceLog trace = TraceLog
            .getTraceLogger( XMLSerializerDeserializerImpl.class );

    /**
     * Every class this instance has registered through registerClasses. The values are always
     * TRUE, so only the key set matters. It is written only under the write lock of tmLock and is
     * read under the read lock when saving.
     */
    private final Map<Class<?>, Boolean> knownClasses;

    /**
     * Cache of bean property getters per class
     */
    final Map<Class<?>, Map<String, Method>> classGetters = Collections
            .synchronizedMap( new HashMap<Class<?>, Map<String, Method>>() );

    /**
     * Axis client engine built in afterPropertiesSet. Every message context in serialize and
     * deserializeInternal is created from it.
     */
    private AxisEngine engine;

    /**
     * Encoding style of SOAP encoded use. It selects the type mapping and is set on the element
     * that serialize writes.
     */
    private final String encodingStyle = Use.ENCODED.getEncoding();

    /**
     * Resource path of the WSDD file passed to FileProvider. It only takes effect if set before
     * afterPropertiesSet runs.
     */
    private String engineConfigFile;

    /**
     * Type mapping for the encoded style, taken from the engine registry. Its registrations are
     * added under the write lock and looked up under the read lock.
     */
    private TypeMapping tm;

    /**
     * Guards tm and knownClasses: the write lock for registration, the read lock for serializing,
     * deserializing and listing classes to save.
     */
    private final ReadWriteLock tmLock = new ReentrantReadWriteLock();

    /**
     * Creates the serializer.
     */
    public XMLSerializerDeserializerImpl()
    {
        super();
        // Use a reasonable default, assume fully qualified class name is
        // xxx.yyy.zzz, then the wsdd file is in
        // xxx/yyy/zzz-config.wsdd
        engineConfigFile = "/" + getClass().getName().replaceAll( "\\.", "/" )
                + "-config.wsdd";
        // classes are compared by identity
        knownClasses = new IdentityHashMap<Class<?>, Boolean>( 5000 );
        trace.log( Level.VERBOSE, "Initializing XMLSerializerDeserializerImpl" );
    }

    /**
     * Sets the service used to load and save the list of known classes.
     */
    public void setConfigurationService(
            final ConfigurationService configurationService )
    {
        // The service is used by loadAndRegisterClasses and saveClasses, so it has to be set
        // before afterPropertiesSet.
        this.configurationService = configurationService;
    }

    ConfigurationService configurationService;

    /**
     * @param engineConfigFile
     *            the configuration file for the engine
     */
    public void setEngineConfigFile( final String engineConfigFile )
    {
        this.engineConfigFile = engineConfigFile;
    }

    /**
     * Reacts only to configuration changes of the class-list section. Registration only adds
     * mappings, so names removed from the list stay registered until restart.
     */
    public void onApplicationEvent( final ApplicationEvent event )
    {
        if ( !( event instanceof ConfigurationChangeEvent ) ) {
            return;
        }
        if ( !( (ConfigurationChangeEvent) event ).matchesSection( XML_SECTION ) )
        {
            return;
        }
        trace.log( Level.VERBOSE, "Received configuration change notification" );
        // Reloads the whole list. Classes that already have a serializer fall through both
        // branches of registerClasses and are left untouched.
        loadAndRegisterClasses();
    }

    /**
     * Order matters: the engine must exist before tm can be fetched, and tm must be fetched and
     * strict before loadAndRegisterClasses registers into it.
     */
    public void afterPropertiesSet() throws Exception
    {
        final FileProvider provider = new FileProvider( engineConfigFile );
        engine = new AxisClient( provider );
        tm = (TypeMapping) engine.getTypeMappingRegistry().getTypeMapping(
                encodingStyle );
        // we want to be in strict not loose mode
        // in strict mode if there isn't a mapping, the serialiser won't
        // work
        setDoAutoTypes( false );
        loadAndRegisterClasses();
    }

    /**
     * Applies the flag to tm and to every delegate after it in the chain. The cast assumes the
     * registry returned a TypeMappingDelegate.
     */
    private void setDoAutoTypes( final boolean autoType )
    {
        TypeMappingDelegate tm = (TypeMappingDelegate) this.tm;
        // A do-while so that the first mapping is always set. The loop ends once getNext returns
        // null.
        do {
            tm.setDoAutoTypes( autoType );
            tm = tm.getNext();
        } while ( tm != null );
    }

    /**
     * Returns the pretty-printed SOAP envelope that holds o as the single parameter of an element
     * named EncodedObject. This is the same shape deserializeInternal expects.
     */
    public String serialize( final Object o )
    {
        // Figure out all the classes in this object that we possibly could have
        // to serialize the children of.
        registerClasses( new BeanParser().getClasses( o ) );
        // The read lock is taken only after registerClasses has released the write lock. A
        // ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so registering inside
        // this block would deadlock.
        tmLock.readLock().lock();
        try {
            final MessageContext context = new MessageContext( engine );
            // we should serialize the outermost class
            final Class<?> clazz = o.getClass();
            // Null means the outer class got no mapping. For example, a top-level object whose
            // class is neither an array nor within the checked package prefix is never collected
            // by BeanParser.
            QName qname = tm.getTypeQName( clazz );
            if ( qname == null ) {
                throw new IllegalStateException(
                        "No type mapping registered for class" );
            }
            // Describes the parameter as an input of the outer class's type, so the serializer
            // picks the mapping registered for clazz.
            final ParameterDesc header = new ParameterDesc( qname,
                    ParameterDesc.IN, null, clazz, false,
                    false );
            // The parameter's element is named after the type QName of the outer class.
            final RPCParam body = new RPCParam( qname.getNamespaceURI(), qname
                    .getLocalPart(), o );
            body.setParamDesc( header );
            // Wrapper element. deserializeInternal later reads the parameter back by position, not
            // by this name.
            final RPCElement element = new RPCElement( "EncodedObject" );
            element.addParam( body );
            // Add a SOAPEnvelope for this message request
            final SOAPEnvelope env = new SOAPEnvelope( context.getSOAPConstants(),
                    context.getSchemaVersion() );
            element.setEncodingStyle( encodingStyle );
            env.addBodyElement( element );
            // Both sides mark the envelope as a request, so writing and reading treat it the same
            // way.
            env.setMessageType( "request" );
            final StringWriter strWriter = new StringWriter();
            final SerializationContext serializationContext = new SerializationContext(
                    strWriter, context );
            serializationContext.setPretty( true );
            // I don't want to write a namespace declaration
            // I'm putting everything into a subtag, so it should be fine with
            // out any
            serializationContext.setSendDecl( false );
            env.output( serializationContext );
            strWriter.close();
            return strWriter.toString();
        }
        catch ( Exception e )
        {
            // Any failure, including the missing-mapping IllegalStateException above, is traced,
            // audited and rethrown as an unchecked SystemException.
            trace.log( Level.ERROR,
                    "Failed to serialize class: " + o.getClass(), e );
            LOG.logSystemEvent( XML_SERIALIZER_PARSING, FAIL,
                    UNEXPECTED_EXCEPTION, e );
            throw new SystemException( "Failed to serialize class: "
                    + o.getClass(), e );
        }
        finally
        {
            tmLock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object deserialize( final String data )
    {
        // Only the checked SAXException and AxisFault are wrapped in SystemException. Runtime
        // exceptions, such as a failed cast in deserializeInternal, pass through unchanged.
        try {
            return deserializeInternal( data );
        }
        catch ( SAXException e1 )
        {
            trace.log( Level.ERROR, "Failed to deserialize XML", e1 );
            LOG.logSystemEvent( XML_SERIALIZER_PARSING, FAIL,
                    UNEXPECTED_EXCEPTION, e1 );
            throw new SystemException( "Failed to deserialize XML", e1 );
        }
        catch ( AxisFault e )
        {
            trace.log( Level.ERROR, "Failed to deserialize XML", e );
            LOG.logSystemEvent( XML_SERIALIZER_PARSING, FAIL,
                    UNEXPECTED_EXCEPTION, e );
            throw new SystemException( "Failed to deserialize XML", e );
        }
    }

    /**
     * Registers nothing, so every type in the XML must already be mapped, either by an earlier
     * serialize in this process or by the loaded class list.
     */
    private Object deserializeInternal( final String data ) throws AxisFault,
            SAXException
    {
        tmLock.readLock().lock();
        try {
            final MessageContext context = new MessageContext( engine );
            // Builds the message straight from the XML string. The envelope is parsed lazily by
            // getSOAPEnvelope below.
            final Message message = new Message( data, true );
            message.setMessageType( "request" );
            context.setCurrentMessage( message );
            // this data should be an encoded object
            final SOAPEnvelope env = message.getSOAPEnvelope();
            // Assumes the first body element is the RPC wrapper written by serialize.
            final RPCElement operation = (RPCElement) env.getFirstBody();
            @SuppressWarnings( "unchecked" )
            final List<RPCParam> params = operation.getParams();
            // alternative is to do a find param using the QName and
            // iterate
            // but we don't know the QName here
            // so target on the position
            return params.get( 0 ).getObjectValue();
        }
        finally
        {
            tmLock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void registerClassesByName( final Collection<String> clazzes )
    {
        // A set drops duplicate names that resolve to the same class.
        Set<Class<?>> actualClasses = new HashSet<Class<?>>();
        if ( trace.isEnabled( Level.VERBOSE ) ) {
            trace.log( Level.VERBOSE, "Registering classes by name: " + clazzes );
        }
        // resolve the names through the thread's context class loader
        final ClassLoader currentLoader = Thread.currentThread()
                .getContextClassLoader();
        for ( String clazz : clazzes ) {
            try {
                // Loads through the thread context class loader, with initialize set to true, so
                // static initializers of each named class run here.
                actualClasses.add( Class.forName( clazz, true, currentLoader ) );
            }
            catch ( ClassNotFoundException e )
            {
                // An unknown name is audited with the name as detail and skipped. The remaining
                // names are still registered.
                trace.log( Level.ERROR, "Ingoring unknown class: " + clazz, e );
                LOG.logSystemEvent( XML_SERIALIZER_CLASS_LOADING, FAIL,
                        UNEXPECTED_EXCEPTION, e, clazz );
            }
        }
        registerClasses( actualClasses );
    }

    /**
     * Registers only the runtime class of each given object. Unlike serialize, it does not walk
     * into nested properties or elements.
     */
    public void registerObjects( final Collection<Object> clazzes )
    {
        Collection<Class<?>> classes = new HashSet<Class<?>>();
        for ( Object clazz : clazzes ) {
            classes.add( clazz.getClass() );
        }
        registerClasses( classes );
    }

    /**
     * Checks each class against the current mapping. It adds an explicit array mapping or a new
     * type mapping only where needed, then saves the full known list if anything new was recorded.
     */
    private void registerClasses( final Collection<Class<?>> clazzes )
    {
        // this variable is set so we can recognize when we have
        // added a new class to the map and should trigger this clients
        // list being saved
        boolean updateDatabase = false;
        tmLock.writeLock().lock();
        try {
            for ( Class<?> clazz : clazzes ) {
                // Returns the factory already mapped for the class, or null when there is none.
                final SerializerFactory factory = (SerializerFactory) tm
                        .getSerializer( clazz );
                // arrays of com.rsa classes mapped without a component type
                // get their own array mapping so they can be properly
                // deserialized
                if ( factory instanceof ArraySerializerFactory
                        && ( clazz.isArray() )
                        && clazz.getComponentType().getName().startsWith(
                                "com.rsa" )
                        && ( (ArraySerializerFactory) factory )
                                .getComponentType() == null )
                {
                    // The component class is not registered here. Its own mapping comes from
                    // BeanParser, which collects element classes separately.
                    final Class<?> componentClass = clazz.getComponentType();
                    final QName elementQName = buildElementQName( componentClass );
                    final QName componentQName = buildQName( componentClass );
                    final ArraySerializerFactory newSerializer = new AnyTypeArraySerializerFactory(
                            clazz, elementQName );
                    newSerializer.setComponentType( componentQName );
                    final ArrayDeserializerFactory newDeserializer = new ArrayDeserializerFactory(
                            elementQName );
                    newDeserializer.setComponentType( componentQName );
                    tm.register( clazz, elementQName, newSerializer,
                            newDeserializer );
                    // put returns the old value, which is null only when the
                    // class was not known before
                    if ( knownClasses.put( clazz, Boolean.TRUE ) == null ) {
                        updateDatabase = true;
                    }
                }
                else if ( factory == null )
                {
                    // The same QName is used for the type and for the element produced by the
                    // factories.
                    final QName elementQName = buildQName( clazz );
                    final SerializerFactory newSerializer;
                    final DeserializerFactory newDeserializer;
                    // Java language enums are checked first.
                    if ( clazz.isEnum() ) {
                        newSerializer = new JavaEnumSerializerFactory( clazz,
                                elementQName );
                        newDeserializer = new JavaEnumDeserializerFactory(
                                clazz, elementQName );
                    }
                    else if ( org.apache.commons.lang.enums.Enum.class
                            .isAssignableFrom( clazz ) )
                    {
                        newSerializer = new CommonsEnumSerializerFactory( clazz,
                                elementQName );
                        newDeserializer = new CommonsEnumDeserializerFactory(
                                clazz, elementQName );
                    }
                    else if ( Types.isEnumClass( clazz ) )
                    {
                        newSerializer = new EnumSerializerFactory( clazz,
                                elementQName );
                        newDeserializer = new EnumDeserializerFactory( clazz,
                                elementQName );
                    }
                    else if ( LocalizableException.class
                            .isAssignableFrom( clazz ) )
                    {
                        newSerializer = new LocalizableExceptionSerializerFactory(
                                clazz, elementQName );
                        newDeserializer = new LocalizableExceptionDeserializerFactory(
                                clazz, elementQName );
                    }
                    else if ( LocalizableSystemException.class
                            .isAssignableFrom( clazz ) )
                    {
                        newSerializer = new LocalizableExceptionSerializerFactory(
                                clazz, elementQName );
                        newDeserializer = new LocalizableExceptionDeserializerFactory(
                                clazz, elementQName );
                    }
                    else
                    {
                        // Fallback for everything else: a bean serializer paired with the standard
                        // Axis bean deserializer.
                        newSerializer = new AnyTypeBeanSerializerFactory(
                                clazz, elementQName );
                        newDeserializer = new BeanDeserializerFactory( clazz,
                                elementQName );
                    }
                    tm.register( clazz, elementQName, newSerializer,
                            newDeserializer );
                    // see above for explanation of if
                    if ( knownClasses.put( clazz, Boolean.TRUE ) == null ) {
                        updateDatabase = true;
                    }
                }
            }
        }
        finally
        {
            tmLock.writeLock().unlock();
        }
        // Saving runs after the write lock is released, so the configuration call is not made
        // while holding it. A failed save is only traced and audited, and the new mappings stay in
        // effect.
        if ( updateDatabase ) {
            try {
                // Trigger this stuff to get saved
                saveClasses();
            }
            catch ( Exception e )
            {
                trace.log( Level.ERROR, "Unable to save classes to database", e );
                LOG.logSystemEvent( XML_SERIALIZER_CONFIGURATION, FAIL,
                        UNEXPECTED_EXCEPTION, e );
            }
        }
    }

    /**
     * The namespace comes from the fully qualified name through Axis's namespace helper, and the
     * local part is the name after the last dot.
     */
    private QName buildQName( final Class<?> clazz )
    {
        // namespace from the package, local part from the simple class name
        return new QName( Namespaces.makeNamespace( clazz.getName() ), Types
                .getLocalNameFromFullName( clazz.getName() ) );
    }

    /**
     * Used for arrays of objects
     * 
     * @param clazz
     * @return elementQName
     */
    private QName buildElementQName( final Class<?> clazz )
    {
        // Example: component class a.b.Foo gives the local part ArrayOf_Foo in the default SOAP
        // encoding namespace.
        return new QName( Constants.URI_DEFAULT_SOAP_ENC, "ArrayOf_"
                + Types.getLocalNameFromFullName( clazz.getName() ) );
    }

    /**
     * The unchecked cast of the stored section value to a collection of strings is why the warning
     * is suppressed.
     */
    @SuppressWarnings( "unchecked" )
    private void loadAndRegisterClasses()
    {
        // Reads the configuration with system privileges, whatever the caller's security context.
        final Collection<String> data = SecurityContext
                .doAsSystem( new PrivilegedAction<Collection<String>>() {
                    public Collection<String> run()
                    {
                        try {
                            return (Collection<String>) configurationService
                                    .getConfiguration( IMSGUID.DEPLOYMENT_ID
                                            .getId(), XML_SECTION )
                                    .get( XML_SECTION );
                        }
                        catch ( Exception e )
                        {
                            trace
                                    .log(
                                            Level.ERROR,
                                            "Unable to reload classes from database",
                                            e );
                            LOG.logSystemEvent( XML_SERIALIZER_CONFIGURATION,
                                    FAIL, UNEXPECTED_EXCEPTION, e );
                            // On a read failure the error is audited and an empty list is
                            // returned, so registration becomes a no-op instead of failing startup
                            // or the event.
                            return Collections.emptyList();
                        }
                    }
                } );
        if ( trace.isEnabled( Level.VERBOSE ) ) {
            trace.log( Level.VERBOSE, "Loaded classes from the database: "
                    + data );
        }
        // Registering the stored names may add nothing new, in which case no save follows.
        registerClassesByName( data );
    }

    /**
     * Writes the complete known list each time, not only the new classes, and replaces the stored
     * list for the deployment.
     */
    private void saveClasses() throws Exception
    {
        SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception
            {
                // Sized to the current number of known classes.
                final List<String> data = new ArrayList<String>( knownClasses
                        .size() );
                try {
                    // The read lock keeps registerClasses from changing knownClasses while its
                    // keys are copied. Lock and unlock stay balanced because both are inside the
                    // try and finally.
                    tmLock.readLock().lock();
                    for ( Iterator<Class<?>> it = knownClasses.keySet()
                            .iterator(); it.hasNext(); )
                    {
                        final Class<?> next = it.next();
                        data.add( next.getName() );
                    }
                }
                finally
                {
                    tmLock.readLock().unlock();
                }
                if ( trace.isEnabled( Level.VERBOSE ) ) {
                    trace.log( Level.VERBOSE, "Saving classes to the database: "
                            + data );
                }
                // The map holds a single entry: the section key mapped to the list of class names.
                final Map<String, Object> classData = new HashMap<String, Object>(
                        1 );
                classData.put( XML_SECTION, data );
                configurationService.setConfiguration( IMSGUID.DEPLOYMENT_ID
                        .getId(), classData );
                return null;
            }
        } );
    }

    /**
     * Collects, from one object graph, every array class and every class within the checked
     * package prefix. serialize creates a fresh instance per call, so its state is never shared
     * between threads.
     */
    private class BeanParser
    {
        /**
         * Result set, filled by process and returned by getClasses.
         */
        private final Collection<Class<?>> classes;

        /**
         * Objects already visited in this walk. It is a HashSet, so membership follows equals and
         * hashCode, and an object equal to one already seen is not walked again.
         */
        private final Set<Object> cycle = new HashSet<Object>();

        BeanParser()
        {
            classes = new HashSet<Class<?>>();
        }

        /**
         * The visited set is cleared even when the walk throws. The collected classes are returned
         * as they are.
         */
        public Collection<Class<?>> getClasses( final Object o )
        {
            try {
                parse( o );
            }
            finally
            {
                cycle.clear();
            }
            return classes;
        }

        /**
         * Depth-first walk. The current object's class is recorded first, then the walk descends
         * into array elements, map values, collection elements or bean properties, in that order
         * of checks.
         */
        private void parse( final Object child )
        {
            // null is always valid
            if ( child == null ) {
                return;
            }
            // circular dependency check
            if ( isCycle( child ) ) {
                return;
            }
            process( child );
            final Class<?> clazz = child.getClass();
            // Example: for an int[] the array class itself is recorded, while the boxed Integer
            // elements fail the prefix test in process and are not.
            if ( clazz.isArray() ) {
                // use java reflection array operations to handle the underlying
                // type of the array
                final int loop = Array.getLength( child );
                for ( int j = 0; j < loop; j++ ) {
                    parse( Array.get( child, j ) );
                }
                // the elements have been parsed, nothing else to do
                return;
            }
            // is a map
            if ( Map.class.isAssignableFrom( clazz ) ) {
                @SuppressWarnings( "unchecked" )
                final Collection<Object> values = ( (Map<Object, Object>) child )
                        .values();
                for ( Object value : values ) {
                    parse( value );
                }
                return;
            }
            // is a collection
            if ( Collection.class.isAssignableFrom( clazz ) ) {
                for ( Object element : (Collection<?>) child ) {
                    parse( element );
                }
                return;
            }
            // Beans are entered only through getters that have a matching setter, so read-only
            // properties are never walked.
            final Map<String, Method> methods = getPropertiesForClass( clazz );
            for ( Map.Entry<String, Method> entry : methods.entrySet() ) {
                try {
                    // The null argument array calls the no-argument getter.
                    parse( entry.getValue().invoke( child, (Object[]) null ) );
                }
                catch ( IllegalArgumentException e )
                {
                    // A failing getter is audited with the class and property name. The walk skips
                    // that property and goes on with the others.
                    auditException( clazz.getName(), entry.getKey(), e );
                }
                catch ( IllegalAccessException e )
                {
                    auditException( clazz.getName(), entry.getKey(), e );
                }
                catch ( InvocationTargetException e )
                {
                    auditException( clazz.getName(), entry.getKey(), e );
                }
            }
        }

        /**
         * Records every array class, but records other classes only if their fully qualified name
         * starts with the package prefix checked below.
         */
        private void process( final Object object )
        {
            if ( object != null ) {
                final Class<?> clazz = object.getClass();
                if ( clazz.isArray() ) {
                    classes.add( clazz );
                }
                else if ( clazz.getName().startsWith( "com.rsa" ) ) {
                    classes.add( clazz );
                }
            }
        }

        private void auditException( final String clazz,
                final String attribute, final Exception e )
        {
            // if we fail to parse a class the implication is that we aren't
            // going to be looking at any subclasses.
            LOG.logSystemEvent( XML_SERIALIZER_BEAN_PARSING, FAIL,
                    UNEXPECTED_EXCEPTION, e, clazz, attribute );
        }

        /**
         * Checks for cyclical dependencies within the bean
         * 
         * @param o
         *            the object to analyse
         * @return <code>true</code> if this object has already been parsed
         */
        private boolean isCycle( final Object o )
        {
            // Tests and marks in one step: the first visit returns false and adds the object, and
            // any later visit returns true.
            if ( cycle.contains( o ) ) {
                return true;
            }
            cycle.add( o );
            return false;
        }

        /**
         * Get all properties of a particular class
         * 
         * @param clazz
         *            the class to analyse
         * @return map of property names to getters that have a matching
         *         setter
         */
        private Map<String, Method> getPropertiesForClass(
                final Class<?> clazz )
        {
            // get methods from cache, if present
            Map<String, Method> properties = classGetters.get( clazz );
            // The cache map is synchronized but populated outside tmLock, so concurrent callers
            // may compute the same entry twice.
            if ( properties == null ) {
                // Built outside the lock and stored in the shared cache, so each class is scanned
                // once in the common case.
                properties = new HashMap<String, Method>();
                // getMethods returns only public methods, inherited ones included. getClass is
                // dropped later because no setClass setter exists.
                final Method[] methods = clazz.getMethods();
                for ( final Method method : methods ) {
                    // only check getters
                    final int parameterCount = method.getParameterTypes().length;
                    // Only methods without parameters can be getters.
                    if ( parameterCount != 0 ) {
                        continue;
                    }
                    // only check getters starting with get or is
                    final String methodName = method.getName();
                    int startIndex;
                    // Examples: getName gives start index 3 and isActive gives 2. Names such as
                    // get, getter or issue are skipped because the character after the prefix is
                    // missing or not upper case.
                    if ( methodName.startsWith( "get" )
                            && methodName.length() > 3
                            && Character.isUpperCase( methodName
                                    .charAt( 3 ) ) )
                    {
                        startIndex = 3;
                    }
                    else if ( methodName.startsWith( "is" )
                            && methodName.length() > 2
                            && Character.isUpperCase( methodName
                                    .charAt( 2 ) ) )
                    {
                        startIndex = 2;
                    }
                    else
                    {
                        continue;
                    }
                    // The setter must take exactly the getter's return type. For example, int
                    // getCount needs setCount(int), and setCount(Integer) does not count.
                    if ( hasSetter( methods,
                            methodName.substring( startIndex ), method
                                    .getReturnType() ) )
                    {
                        // Only the first character is lowered: getName becomes name, and getURL
                        // becomes uRL.
                        final String methodNameCap = Character
                                .toLowerCase( methodName.charAt( startIndex ) )
                                + methodName.substring( startIndex + 1 );
                        properties.put( methodNameCap, method );
                    }
                }
                // Stores the map even when it is empty, so classes without properties are not
                // scanned again.
                classGetters.put( clazz, properties );
            }
            return properties;
        }

        /**
         * Linear search over the same method array for a method named set plus the property
         * suffix.
         */
        private boolean hasSetter( final Method[] methods,
                final String methodName, final Class<?> type )
        {
            final String setterName = "set" + methodName;
            for ( final Method method : methods ) {
                if ( method.getName().equals( setterName ) ) {
                    // we have a setter with the right method name,
                    // now check the parameter type
                    final Class<?>[] parameters = method.getParameterTypes();
                    final int length = parameters.length;
                    // Uses exact class equality, not assignability, so a setter taking a supertype
                    // of the getter's return type is not accepted.
                    if ( length == 1 && parameters[0].equals( type ) ) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
