/*
 * Binds the five views of MyUsersActivity after the BaseActivity binding: the three tab titles,
 * the prospect ListView and the empty-list label. Each view is looked up by id as a required view
 * and cast to its field's type. unbind calls the parent first and then sets all five fields to
 * null.
 */
package com.jalbedor;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CustomTextView;

public class MyUsersActivity$$ViewBinder<T extends MyUsersActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txtJalbeDor, "field 'txtJalbeDor'");
    target.txtJalbeDor = finder.castView(view, R.id.txtJalbeDor, "field 'txtJalbeDor'");
    view = finder.findRequiredView(source, R.id.txtJalbeDorNot, "field 'txtJalbeDorNot'");
    target.txtJalbeDorNot = finder.castView(view, R.id.txtJalbeDorNot, "field 'txtJalbeDorNot'");
    view = finder.findRequiredView(source, R.id.txtBlocked, "field 'txtBlocked'");
    target.txtBlocked = finder.castView(view, R.id.txtBlocked, "field 'txtBlocked'");
    view = finder.findRequiredView(source, R.id.lvMyUsers, "field 'lvMyUsers'");
    target.lvMyUsers = finder.castView(view, R.id.lvMyUsers, "field 'lvMyUsers'");
    view = finder.findRequiredView(source, R.id.txtNoUser, "field 'txtNoUser'");
    target.txtNoUser = finder.castView(view, R.id.txtNoUser, "field 'txtNoUser'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.txtJalbeDor = null;
    target.txtJalbeDorNot = null;
    target.txtBlocked = null;
    target.lvMyUsers = null;
    target.txtNoUser = null;
  }
}
