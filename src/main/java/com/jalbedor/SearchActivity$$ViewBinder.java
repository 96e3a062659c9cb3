/*
 * Generated ButterKnife binder: after the parent binder runs, it looks up the required
 * page-indicator view and stores it in SearchActivity's field; unbind runs the parent first, then
 * clears that field.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

public class SearchActivity$$ViewBinder<T extends SearchActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.circlePageIndicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.circlePageIndicator, "field 'circlePageIndicator'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.circlePageIndicator = null;
  }
}
