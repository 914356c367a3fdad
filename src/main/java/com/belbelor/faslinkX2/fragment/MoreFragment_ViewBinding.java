/*
 * Links MoreFragment's mGridView field to the view with id gv_more_fragment, and sets the field
 * back to null on unbind.
 */
package com.belbelor.faslinkX2.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.view.MyGridView;

public class MoreFragment_ViewBinding implements Unbinder {
  private MoreFragment target;

  @UiThread
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    // This lookup is required: a view that is missing or of another type makes binding throw an
    // exception that names the field.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_more_fragment, "field 'mGridView'", MyGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    // unbind works only once; the target is cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
  }
}
