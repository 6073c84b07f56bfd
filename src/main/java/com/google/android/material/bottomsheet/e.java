package com.google.android.material.bottomsheet;

import androidx.fragment.app.FragmentManager;

/**
 * The base of the payment SDK's bottom sheets: W shows the sheet, Y dismisses it.
 */
public class e extends BottomSheetDialogFragment {
    public void W(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void Y() {
        dismiss();
    }
}
