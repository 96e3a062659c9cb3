/*
 * Shows one static text page chosen by the integer TYPE intent extra. onCreate binds views, then
 * initComponents reads the extra, sets the top bar title and the page_code parameter, and sends
 * one web-service request tagged with code 112. The IParseListener callbacks route code 112 back
 * here, and parseStaticPagesData renders the returned HTML into txtDescription. A loading dialog
 * is shown before the request and hidden either on error or after parsing, whatever the parse
 * outcome.
 */
package com.jalbedor;

import android.os.Bundle;
import android.text.Html;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements IParseListener {

    /**
     * Page selector taken from the intent: 0, 1 or 2, and 0 when the extra is absent.
     */
    private int TYPE;
    private String content;
    @Bind(R.id.txtDescription)
    CustomTextView txtDescription;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ButterKnife.bind(this);

        initComponents();
    }

    private void initComponents() {
        getDataFromIntent();
        mBundle = new Bundle();
        // A value other than 0, 1 or 2 matches no case, so no title is set here and the request
        // goes out with no page_code.
        switch (TYPE) {
            case 0:
                initTopbar(getString(R.string.about_us_), true);
                mBundle.putString("page_code", "aboutus");
                break;
            case 1:
                initTopbar(getString(R.string.terms_and_conditions_), true);
                mBundle.putString("page_code", "termsconditions");
                break;
            case 2:
                initTopbar(getString(R.string.how_it_works_), true);
                mBundle.putString("page_code", "how_it_works");
                break;
        }
        requestForAboutUsWS();
    }

    private void requestForAboutUsWS() {
        // With no network only a toast is shown; no dialog is opened, so nothing needs hiding.
        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.loading), false);
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_STATIC_PAGES, mBundle),
                    112, this);
        } else {
            StaticUtils.showToast(this, getString(R.string.message_internet));
        }
    }

    private void getDataFromIntent() {
        TYPE = getIntent().getIntExtra("TYPE", 0);
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {

        switch (requestCode) {
            case 112:
                hideLoadingDialog();
                break;
        }

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {

        switch (requestCode) {
            case 112:
                parseStaticPagesData(response);
                break;

        }
    }

    private void parseStaticPagesData(JSONObject response) {
        try {
            logE(response.toString());
            // The settings value is read as a string and parsed again as its own JSON object,
            // which holds the success flag and message.
            JSONObject object = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (object.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // Only the first element of the data array is used; its content is HTML, which
                // Html.fromHtml turns into styled text.
                JSONObject dataObject = response.getJSONArray("data").getJSONObject(0);
                content = dataObject.getString("content");
                txtDescription.setText(Html.fromHtml(content));
            } else if (object.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(this, object.getString(WSUtils.KEY_MESSAGE));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }

    }
}
