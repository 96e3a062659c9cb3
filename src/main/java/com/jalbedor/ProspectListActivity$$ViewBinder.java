/*
 * Binds the prospect list activity's paging list view and releases it. bind runs the base binder,
 * looks up the required list view by its id and casts it into the target's field; unbind clears
 * that field after the base unbind.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

public class ProspectListActivity$$ViewBinder<T extends com.jalbedor.ProspectListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.lvProspectList, "field 'lvProspectList'");
    target.lvProspectList = finder.castView(view, R.id.lvProspectList, "field 'lvProspectList'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.lvProspectList = null;
  }
}
