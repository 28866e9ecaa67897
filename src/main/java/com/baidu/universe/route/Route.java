/*
 * A plain serializable holder whose public fields callers fill after create(); create adds nothing
 * to the constructor, and every field starts as null.
 */
package com.baidu.universe.route;

import java.io.Serializable;

/**
 * The route of a page (its URI parts and the activity it resolves to); put in an intent as the
 * referrer.
 */
public class Route implements Serializable {

    public String scheme;
    public String host;
    public String path;
    public String packageName;
    public String className;

    public static Route create() {
        return new Route();
    }
}
