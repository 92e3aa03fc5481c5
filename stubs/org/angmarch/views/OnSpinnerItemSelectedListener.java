// Stand-in for NiceSpinner's item-selected listener (org.angmarch.views, served by no registry
// here), in the shape SettingsActivity's method references take.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
