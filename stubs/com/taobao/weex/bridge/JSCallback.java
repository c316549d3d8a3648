package com.taobao.weex.bridge;

/** Stand-in for the uni-app host's callback into the page's JavaScript. */
public interface JSCallback {
    /**
     * Only the keep-alive call exists here; the host's interface also has a one-shot invoke.
     */
    void invokeAndKeepAlive(Object data);
}
