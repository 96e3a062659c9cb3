/*
 * Loads the subscription packages into a list, runs a purchase through BillingStandIn when a row's
 * buy button is clicked, and then records a paid purchase on the server. Both web calls pass this
 * activity as IParseListener, and SuccessResponse and ErrorResponse tell them apart by request
 * code. The loading dialog shown on a buy click stays up through the purchase and the server call.
 * Every path that ends the flow hides it: an unpaid result, no network, the parse step's finally,
 * or ErrorResponse.
 */
package com.jalbedor;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.android.vending.billing.BillingStandIn;
import com.android.volley.VolleyError;
import com.jalbedor.adapters.SubscriptionPackageAdapter;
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

/**
 * Lists the subscription packages and buys one: the purchase goes through the billing
 * stand-in; an unpaid purchase is only reported to the user, a paid one is recorded on the
 * server with its order id and the screen closes.
 */
public class BuySubscriptionActivity extends BaseActivity implements IParseListener {

    /**
     * Request codes for the two web calls; callbacks with any other code go to BaseActivity.
     */
    private static final int REQUEST_SUBSCRIPTION_PACKAGES = 131;
    private static final int REQUEST_BUY_SUBSCRIPTION = 132;

    private ListView listViewPackages;
    private CustomTextView txtEmptyPackages;
    /**
     * Set only after the packages load. onBuyClicked reads its list, and it can only fire from
     * rows this adapter built.
     */
    private SubscriptionPackageAdapter packageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_subscription);
        // Binds the message banner views of BaseActivity.
        ButterKnife.bind(this);

        initTopbar(getString(R.string.buy_subscription_title), true);
        listViewPackages = (ListView) findViewById(R.id.listViewPackages);
        txtEmptyPackages = (CustomTextView) findViewById(R.id.txtEmptyPackages);

        // Packages are fetched once, when the screen is created.
        requestForSubscriptionPackages();
    }

    private void requestForSubscriptionPackages() {
        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.message_loading), false);
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_SUBSCRIPTION_PACKAGES, mBundle),
                    REQUEST_SUBSCRIPTION_PACKAGES, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    private void parseSubscriptionPackages(JSONObject response) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jArray = response.getJSONArray(WSUtils.KEY_DATA);
                ArrayList<Subscription> packageList = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    // Each element of the data array becomes one row, in the server's order.
                    packageList.add(new Subscription(jArray.getJSONObject(i), "typePackage"));
                }
                // Every successful load builds a new adapter with onBuyClicked wired into its
                // rows, replacing the old one.
                packageAdapter = new SubscriptionPackageAdapter(this, packageList, onBuyClicked);
                listViewPackages.setAdapter(packageAdapter);
                // An empty data array still counts as success: the list shows no rows and the
                // empty text appears.
                txtEmptyPackages.setVisibility(packageList.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                txtEmptyPackages.setVisibility(View.VISIBLE);
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally hides the loading dialog on every outcome, a JSONException included.
            hideLoadingDialog();
        }
    }

    /**
     * Buy on a package row: the row's position is in the clicked view's tag.
     */
    private View.OnClickListener onBuyClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is cast to Integer and used as an index into the adapter's list.
            // subscription is final so the billing callback below can use it.
            final Subscription subscription = packageAdapter.getList().get((Integer) v.getTag());
            showLoadingDialog(getString(R.string.message_loading), false);
            // The result comes back in onResult. A paid result sends the package and order id to
            // the server; an unpaid one hides the dialog and shows buy_subscription_not_paid, and
            // nothing is recorded.
            BillingStandIn.purchase(BuySubscriptionActivity.this, subscription.playStoreSku,
                    new BillingStandIn.Listener() {
                        @Override
                        public void onResult(boolean paid, String orderId) {
                            if (paid) {
                                requestForBuySubscription(subscription, orderId);
                            } else {
                                hideLoadingDialog();
                                DialogUtils.show_Dialog(BuySubscriptionActivity.this,
                                        getString(R.string.buy_subscription_not_paid));
                            }
                        }
                    });
        }
    };

    /**
     * Records a paid purchase on the server.
     */
    private void requestForBuySubscription(Subscription subscription, String orderId) {
        // Checked again because the purchase ran in between. With no network, no callback will
        // come, so the dialog from the buy click is hidden here.
        if (StaticUtils.isNetworkAvailable(this)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            mBundle.putString("subscription_packages_id", subscription.strPackageId);
            mBundle.putString("order_id", orderId);
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_BUY_SUBSCRIPTION, mBundle),
                    REQUEST_BUY_SUBSCRIPTION, this);
        } else {
            hideLoadingDialog();
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    private void parseBuySubscription(JSONObject response) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // Only a result of 1 closes the screen, with a toast, once the server has recorded the
            // order.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                StaticUtils.showToast(this, getString(R.string.buy_subscription_success));
                finish();
                // The enter-from-left animation makes the close look like a step back.
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case REQUEST_SUBSCRIPTION_PACKAGES:
            case REQUEST_BUY_SUBSCRIPTION:
                // Both calls share the error path: hide the dialog and show a generic message. A
                // failed buy call leaves the screen open.
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, getString(R.string.message_something_wrong));
                break;
            default:
                super.ErrorResponse(error, requestCode);
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case REQUEST_SUBSCRIPTION_PACKAGES:
                parseSubscriptionPackages(response);
                break;
            case REQUEST_BUY_SUBSCRIPTION:
                parseBuySubscription(response);
                break;
            default:
                super.SuccessResponse(response, requestCode);
                break;
        }
    }
}
