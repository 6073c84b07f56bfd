package com.payu.ui.model.utils

import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * Keeps a tooltip's overlay over the whole form while the layout changes (the keyboard opening or
 * closing). The listener is handed back through the ref.
 */
class KeyboardLayoutListener(
    ref: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>,
    private val mainView: View?,
    private val mask: View?
) : ViewTreeObserver.OnGlobalLayoutListener {
    init {
        ref.element = this
    }

    override fun onGlobalLayout() {
        val height = mainView?.height ?: return
        val params = mask?.layoutParams ?: return
        if (params.height != height) {
            params.height = height
            mask.layoutParams = params
        }
    }
}
