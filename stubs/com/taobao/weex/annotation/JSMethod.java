/*
 * This mark has no runtime retention here, so reflection cannot see it, unlike the host's, which
 * keeps it at runtime.
 */
package com.taobao.weex.annotation;

/** Stand-in for the uni-app host's mark of a module method that pages may call. */
public @interface JSMethod {
    boolean uiThread() default true;
}
