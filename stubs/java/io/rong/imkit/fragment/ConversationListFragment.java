/*
 * Stand-in for Rong Cloud IMKit's ConversationListFragment (the IM SDK is served by no registry
 * here): a plain list of the conversations RongIM keeps, of the types the list URI names, each
 * under its user's name from RongIM's user infos (or the title it was started with).
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ListView listView;

    public ConversationListFragment() {
    }

    /** rong://<package>/conversationlist?<type name>=...: the types to list. */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> titles = new ArrayList<String>();
        for (Conversation c : RongIM.getInstance().getRongIMClient().getConversationList()) {
            if (uri != null && uri.getQueryParameter(c.getConversationType().getName()) == null) {
                continue;
            }
            UserInfo info = RongIM.getInstance().getUserInfo(c.getTargetId());
            // The provider may have dropped the conversation while answering.
            if (!RongIM.getInstance().getRongIMClient().getConversationList().contains(c)) {
                continue;
            }
            titles.add(info != null && info.getName() != null ? info.getName() : c.getConversationTitle());
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }
}
