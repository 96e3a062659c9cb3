/*
 * Binding helper that, after the base activity's bindings, finds the viewPager and
 * circlePageIndicator views in the source and assigns them to the target activity; unbind calls
 * the base unbind and then nulls both fields.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.utils.views.CustomViewPager;

public class AdditionalProfileInfoActivity$$ViewBinder<T extends com.jalbedor.AdditionalProfileInfoActivity> extends com.jalbedor.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails the bind if the layout has no view with this id, so both views must
    // exist in the layout.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.circlePageIndicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.circlePageIndicator, "field 'circlePageIndicator'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.viewPager = null;
    target.circlePageIndicator = null;
  }
}
