package com.weldatra.open;

/**
 * Lazily creates one MCApi on the first call and returns that same instance afterwards, so
 * observers set on it are shared by all callers.
 */
public class MCApiFactory {
    private static MCApi mcApi;

    public static MCApi getMCApi() {
        if (mcApi == null) {
            mcApi = new MCApi();
        }
        return mcApi;
    }
}
