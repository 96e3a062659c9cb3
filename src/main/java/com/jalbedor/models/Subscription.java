/*
 * Holds one subscription, either a purchase history entry or a package offered for sale, parsed
 * from a server JSON object.
 */
package com.jalbedor.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * POJO class for subscriptions
 ***********************************************************/

public class Subscription implements Serializable {

    public String strPackageName, strPackageDuration, strPackagePrice, strCurrency, strPurchasedDate, strExpireDate, strPackageId, playStoreSku;
    public boolean isSelected;

    public Subscription(){}

    /**
     * strType picks the key set, compared without case. "typeHistory" reads title, duration,
     * purchase and expiry dates, price and currency. "typePackage" reads the package id, title,
     * duration, price, currency and the "play_store" value into playStoreSku. Any other type
     * leaves all fields null, and a missing key stops reading at that key.
     */
    public Subscription(JSONObject my_json_obje, String strType) {
        if (strType.equalsIgnoreCase("typeHistory")) {
            try {
                this.strPackageName = my_json_obje.getString("subscription_title");
                this.strPackageDuration = my_json_obje.getString("subscription_duration");
                this.strPurchasedDate = my_json_obje.getString("purchasedate");
                this.strExpireDate = my_json_obje.getString("expiredon");
                this.strPackagePrice = my_json_obje.getString("price");
                this.strCurrency = my_json_obje.getString("currency");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (strType.equalsIgnoreCase("typePackage")) {
            try {
                this.strPackageId = my_json_obje.getString("subscription_packages_id");
                this.strPackageName = my_json_obje.getString("subscription_title");
                this.strPackageDuration = my_json_obje.getString("subscription_duration");
                this.strPackagePrice = my_json_obje.getString("price");
                this.strCurrency = my_json_obje.getString("currency");
                this.playStoreSku = my_json_obje.getString("play_store");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
