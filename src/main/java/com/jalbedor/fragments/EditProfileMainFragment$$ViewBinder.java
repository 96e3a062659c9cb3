/*
 * Connects the circlePageIndicator field of an EditProfileMainFragment to the view with that id
 * under the given root. bind fails if the view is absent and casts it to the field's type. unbind
 * nulls the field, which setUpViewPager checks.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.utils.views.CirclePageIndicator;

public class EditProfileMainFragment$$ViewBinder<T extends EditProfileMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circlePageIndicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.circlePageIndicator, "field 'circlePageIndicator'");
  }

  @Override public void unbind(T target) {
    target.circlePageIndicator = null;
  }
}
