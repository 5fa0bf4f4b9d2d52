package com.cytalia.estate.personal;

import android.support.v4.app.Fragment;

/**
 * Common superclass of the fragments shown in the tab screens (QiangkedanActivity) and of
 * housegrounp.BaseSearchFragment. It adds nothing to the support Fragment.
 */
public class BaseFragment extends Fragment {

}
