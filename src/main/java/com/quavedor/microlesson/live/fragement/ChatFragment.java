package com.quavedor.microlesson.live.fragement;

import android.support.v4.app.Fragment;

/**
 * Live classroom chat panel. The classroom declares it but shows its chat in
 * fragment.LiveChatFragment.
 */
public class ChatFragment extends Fragment {
}
