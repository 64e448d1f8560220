/*
 * Record for one C# class found in Java sources: its name, an optional real name, a web-service
 * flag, and settable namespace, Java name, header and body text. It also compiles, on first use,
 * regular expressions that find the name as a whole word, inside typeof(...), or after a public or
 * private modifier.
 */
package com.rsa.webservice.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Represents information about C# class, that is found in the Java source files
 */
final class CSharpClass {
    private final String name;
    private final String realName;
    private final boolean webService;
    /**
     * Null until set; getCsharpName reads it to build a dotted qualified name.
     */
    private String namespace = null;   
    private String javaName = null;
    private String csharpName = null;
    private String header = null;
    private String body = null;
    private Pattern namePattern = null;
    private Pattern typeofPattern = null;
    private Pattern bodyPattern = null;

    CSharpClass(String name, String realName, boolean webService) {
        this.name = name;
        this.realName = realName;
        this.webService = webService;
    }

    String getName() {
        return name;
    }

    String getRealName() {
        return realName;
    }

    boolean isWebService() {
        return webService;
    }

    String getCsharpName() {
        // Computed once and cached, so a setNamespace after the first call no longer changes the
        // result. A non-null realName replaces name: name "Foo", realName "Bar" and namespace "Ns"
        // give "Ns.Bar", and without a namespace just "Bar".
        if (csharpName == null) {
            if (realName == null) {
                if (namespace == null) {
                    csharpName = name;
                } else {
                    csharpName = namespace + '.' + name;
                }
            } else {
                if (namespace == null) {
                    csharpName = realName;
                } else {
                    csharpName = namespace + '.' + realName;
                }
            }
        }

        return csharpName;
    }

    String getNamespace() {
        return namespace;
    }

    void setNamespace(String namespace) {
        this.namespace = namespace;
    }


    String getHeader() {
        return header;
    }
    
    void setHeader(String header) {
        this.header = header;
    }
    
    String getBody() {
        return body;
    }

    void setBody(String body) {
        this.body = body;
    }

    String getJavaName() {
        return javaName;
    }

    void setJavaName(String javaName) {
        this.javaName = javaName;
    }
    
    
    Matcher getNameMatcher(String source) {
        // Each pattern is compiled on its first request and reused afterwards; name is
        // concatenated into the expression.
        if (namePattern == null) { 
            // Matches name only as a whole word, so for name Foo it finds "Foo" in "new Foo()" but
            // not inside "FooBar".
            namePattern = Pattern.compile("\\b" + name + "\\b");
        }

        return namePattern.matcher(source);
    }

    Matcher getTypeOfMatcher(String source) {
        if (typeofPattern == null) { 
            // Matches text such as typeof(Foo), with group 1 holding the name.
            typeofPattern = Pattern.compile("typeof\\((\\b" + name + "\\b)\\)");
        }

        return typeofPattern.matcher(source);
    }

    Matcher getBodyMatcher(String source) {
        if (bodyPattern == null) { 
            // Matches name after public or private and one or more spaces, e.g. "public Foo";
            // group 1 is the modifier with its spaces and group 2 the modifier alone.
            bodyPattern = Pattern.compile("(\\b(public|private) +)\\b" + name + "\\b");
        }

        return bodyPattern.matcher(source);
    }

}
