// Stand-in for the Mobvista ads SDK's BaseFragment (not served by any registry): an empty support
// Fragment that fills MainActivity's Buy and Profile tabs; it shows no ad.
package com.mobvista.msdk.base.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
