/*
 * Binding helper that, after the base activity's bindings, finds txtDescription in the view source
 * and assigns it to the target activity; unbind calls the base unbind and then clears that field.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CustomTextView;

public class AboutUsActivity$$ViewBinder<T extends com.jalbedor.AboutUsActivity> extends com.jalbedor.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txtDescription, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txtDescription, "field 'txtDescription'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.txtDescription = null;
  }
}
