/*
 * Shows the user's subscription history in a list and offers a link to buy or renew a package.
 * Each time the screen resumes it asks the server for the history under request code 114 behind a
 * loading dialog. The reply is turned into Subscription objects for the adapter, or the empty-list
 * message is shown instead. A 401 status signs the user out, and the loading dialog is hidden
 * after each parsed reply and on a network error.
 */
package com.jalbedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.adapters.SubscriptionListAdapter;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.Subscription;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionListActivity extends BaseActivity implements IParseListener {

    @Bind(R.id.listViewSubscription)
    ListView listViewSubscription;
    @Bind(R.id.txtRenewPackage)
    CustomTextView txtRenewPackage;
    private ArrayList<Subscription> subscriptionArrayList;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_list);
        // Fields must be bound before initComponents sets the click listener on txtRenewPackage.
        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {

        initTopbar(getString(R.string.subscription_history), false, true, false, false, false, false, false);
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list whenever the user comes back, e.g. from
        // BuySubscriptionActivity.
        requestForSubscriptionHistory();
    }

    private void setClickListeners() {
        txtRenewPackage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtRenewPackage:
                // The buy screen opens on top and this activity stays, so returning reloads the
                // history.
                Intent intent = new Intent(this, BuySubscriptionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
        }
    }

    private void setDummyData() {
    }

    private void requestForSubscriptionHistory() {

        // Offline, no loading dialog or request is made; only the warning dialog shows.
        if (StaticUtils.isNetworkAvailable(SubscriptionListActivity.this)) {
            showLoadingDialog(getString(R.string.message_loading), false);
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_SUBSCRIPTION_HISTORY, mBundle), 114, this);

        } else {
            DialogUtils.show_Dialog(SubscriptionListActivity.this, getString(R.string.message_internet));
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        hideLoadingDialog();
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 114:
                parseSubscriptionHistory(response);
                break;
        }
    }

    private void parseSubscriptionHistory(JSONObject response) {
        try {
            logE(response.toString());

            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);

            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                JSONArray jArray = response.getJSONArray("data");
                // A successful reply with an empty array shows the empty message instead of a
                // list.
                if (jArray.length() > 0) {
                    findViewById(R.id.txtEmptyList).setVisibility(View.GONE);
                    JSONObject jObject;

                    // A new list and adapter replace the previous ones on every load.
                    subscriptionArrayList = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        jObject = jArray.getJSONObject(i);
                        Subscription subscription = new Subscription(jObject, "typeHistory");
                        subscriptionArrayList.add(subscription);
                    }
                    listViewSubscription.setAdapter(new SubscriptionListAdapter(this, subscriptionArrayList));
                    findViewById(R.id.txtEmptyList).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.txtEmptyList).setVisibility(View.VISIBLE);
                }

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                // A 401 status leaves the list untouched and calls kickOutTheUser.
                kickOutTheUser();
            } else {
                findViewById(R.id.txtEmptyList).setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The dialog is hidden here even when parsing throws.
            hideLoadingDialog();
        }
    }
}
