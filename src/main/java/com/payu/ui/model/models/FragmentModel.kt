package com.payu.ui.model.models

import androidx.fragment.app.Fragment

/**
 * A request to the host activity to show the fragment it carries.
 */
class FragmentModel {
    /**
     * Unset until a fragment is put on the request.
     */
    var fragment: Fragment? = null
}
