/*
 * Shows an error message in a full-size, centered TextView. The message is read back from the
 * fragment arguments under the key "error" each time it is needed.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class UnknownFragment() : Fragment() {
    // Kept in the arguments, so that the framework can build the fragment again.
    constructor(error: String) : this() {
        arguments = Bundle().apply { putString("error", error) }
    }

    private val errorMessage: String?
        get() = arguments?.getString("error")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = TextView(context).apply {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.gravity = Gravity.CENTER
        // Shows empty text if no message was stored, for example when the no-argument constructor
        // was used.
        text = errorMessage ?: ""
    }
}
