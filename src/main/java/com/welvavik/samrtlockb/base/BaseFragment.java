package com.welvavik.samrtlockb.base;

import android.support.v4.app.Fragment;

/**
 * Base of the pages shown in a ViewPager through UserLoginPageAdapter.
 */
public abstract class BaseFragment extends Fragment {
}
