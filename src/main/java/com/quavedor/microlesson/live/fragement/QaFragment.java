package com.quavedor.microlesson.live.fragement;

import android.support.v4.app.Fragment;

/**
 * Live classroom questions-and-answers panel. The classroom declares it but never opens it.
 */
public class QaFragment extends Fragment {
}
