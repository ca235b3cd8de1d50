@file:JvmName("FragmentExtensions")

package com.intuit.iip.common.util

import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.util.CommonUtil as SdkCommonUtil

/** Goes back one screen in the manager that holds this fragment, ignoring a state already saved. */
fun Fragment.safePopParentBackStack() = SdkCommonUtil.safePopBackStack(parentFragmentManager)
