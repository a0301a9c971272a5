/*
 * Stand-in for Rong Cloud IMKit's RongContext (the IM SDK is served by no registry here): holds
 * the user-info cache that RongIM fills from the app's UserInfoProvider.
 */
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongContext {

    private static final RongContext INSTANCE = new RongContext();

    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();

    public static RongContext getInstance() {
        return INSTANCE;
    }

    /** User infos by user id. */
    public Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
}
