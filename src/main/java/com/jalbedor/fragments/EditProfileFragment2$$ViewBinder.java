/*
 * Copies seven views from an inflated layout into the matching fields of an EditProfileFragment2,
 * then clears them again. The fragment's ButterKnife.bind call leads to bind with its root view as
 * source, and its ButterKnife.unbind call leads to unbind. So the ids and fields listed here must
 * stay in step with the @Bind fields on the fragment.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class EditProfileFragment2$$ViewBinder<T extends EditProfileFragment2> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps. findRequiredView looks up the id under source and fails with the
     * quoted field name if the view is absent. castView then gives the view the field's declared
     * type.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txtCaste, "field 'txtCaste'");
        target.txtCaste = finder.castView(view, R.id.txtCaste, "field 'txtCaste'");
        view = finder.findRequiredView(source, R.id.txtNationality, "field 'txtNationality'");
        target.txtNationality = finder.castView(view, R.id.txtNationality, "field 'txtNationality'");
        view = finder.findRequiredView(source, R.id.seekBarWeight, "field 'seekBarWeight'");
        target.seekBarWeight = finder.castView(view, R.id.seekBarWeight, "field 'seekBarWeight'");
        view = finder.findRequiredView(source, R.id.txtProfession, "field 'txtProfession'");
        target.txtProfession = finder.castView(view, R.id.txtProfession, "field 'txtProfession'");
        view = finder.findRequiredView(source, R.id.txtInterest, "field 'txtInterest'");
        target.txtInterest = finder.castView(view, R.id.txtInterest, "field 'txtInterest'");
        view = finder.findRequiredView(source, R.id.edtPhoneNumber, "field 'edtPhoneNumber'");
        target.edtPhoneNumber = finder.castView(view, R.id.edtPhoneNumber, "field 'edtPhoneNumber'");
        view = finder.findRequiredView(source, R.id.txtEdtProfile2Next, "field 'txtEdtProfile2Next'");
        target.txtEdtProfile2Next = finder.castView(view, R.id.txtEdtProfile2Next, "field 'txtEdtProfile2Next'");
    }

    /**
     * Nulls the same seven fields, so the fragment keeps no views after its view is torn down.
     */
    @Override
    public void unbind(T target) {
        target.txtCaste = null;
        target.txtNationality = null;
        target.seekBarWeight = null;
        target.txtProfession = null;
        target.txtInterest = null;
        target.edtPhoneNumber = null;
        target.txtEdtProfile2Next = null;
    }
}
