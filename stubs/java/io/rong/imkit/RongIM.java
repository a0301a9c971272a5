/*
 * Stand-in for Rong Cloud IMKit's RongIM (the IM service is Rong's server, not reachable here): it
 * records the private chats started in the RongIMClient's conversation list (no chat screen) and
 * answers user infos from the app's UserInfoProvider, cached in RongContext when asked to.
 */
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;

    private final RongIMClient client = new RongIMClient();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    /** Records the private conversation with targetUserId under the title. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        client.addConversation(new Conversation(Conversation.ConversationType.PRIVATE, targetUserId, title));
    }

    /** The user's info: from the cache, else from the provider (null when it knows none). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = RongContext.getInstance().getUserInfoCache().get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                RongContext.getInstance().getUserInfoCache().put(userId, info);
            }
        }
        return info;
    }
}
