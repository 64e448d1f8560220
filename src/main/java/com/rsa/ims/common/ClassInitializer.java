package com.rsa.ims.common;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;

/**
 *
 * Forces initialization of a list of classes, in the given order,
 * when the bean's properties have been set.
 *
 * Example,
 * <bean name="classInitializer" class="com.rsa.ims.common.ClassInitializer">
 *     <property name="classes">
 *         <list>
 *             <value>com.rsa.ims.masdac.dao.GenericDAOFactory</value>
 *             <value>com.rsa.ims.util.CodeTable</value>
 *         </list>
 *     </property>
 * </bean>
 *
 */
public class ClassInitializer implements InitializingBean
{
    private List<String> classes;

    /**
     * Class.forName runs each static initializer in list order. A null list does nothing, and the
     * first unknown name stops the rest with ClassNotFoundException, failing bean creation.
     */
    @Override
    public void afterPropertiesSet() throws ClassNotFoundException
    {
        if (classes != null)
        {
            for (String cls : classes)
                Class.forName(cls);
        }
    }

    public void setClasses(List<String> classes)
    {
        this.classes = classes;
    }
}
