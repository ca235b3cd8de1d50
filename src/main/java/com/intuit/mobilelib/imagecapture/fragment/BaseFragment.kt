package com.intuit.mobilelib.imagecapture.fragment

import androidx.fragment.app.Fragment
import com.intuit.mobilelib.imagecapture.common.root.CompositionRoot
import com.intuit.mobilelib.imagecapture.common.root.ControllerCompositionRoot

/**
 * Base of the library's screens: each gets its own object graph, built on first use from the one
 * app-wide CompositionRoot, the activity it is in and itself.
 */
abstract class BaseFragment : Fragment() {

    val compositionRoot: ControllerCompositionRoot by lazy {
        ControllerCompositionRoot(appCompositionRoot(requireActivity().application), requireActivity(), this)
    }

    companion object {
        private var root: Pair<android.app.Application, CompositionRoot>? = null

        /** The root of the given application; a new application (a new host) gets its own. */
        @Synchronized
        private fun appCompositionRoot(application: android.app.Application): CompositionRoot =
            root?.takeIf { it.first === application }?.second
                ?: CompositionRoot(application).also { root = Pair(application, it) }
    }
}
