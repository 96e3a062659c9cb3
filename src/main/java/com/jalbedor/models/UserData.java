/*
 * Parses the logged-in user's profile response into public fields. Along the way it stores the
 * display name, subscription expiry, push setting, jabber id and profile image in the UserDetails
 * singleton.
 */
package com.jalbedor.models;

import android.app.Activity;

import com.jalbedor.utils.UserDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * POJO class to include logged in user data. Base class
 ***********************************************************/

public class UserData {
    public String age, firstName, lastName, displayName, birthDate, gender, mobileNum, cityId,
            stateId, countryId, rating, proffesionId, userInterest,  nationalityId,
            religionId, casteId, interestId;

    public ArrayList<UserProfileImages> profileImageArrayList;

    public double weight, height;

    /**
     * Only the first element of "profile_data" is read. The UserDetails writes happen between
     * field reads, so a JSONException partway keeps the values already stored and skips the rest,
     * including the image list, height and weight.
     */
    public UserData(JSONObject userDataObj, Activity context) {
        try {
            JSONArray profileDataArray = userDataObj.getJSONArray("profile_data");
            JSONObject p = profileDataArray.getJSONObject(0);
            this.age = p.getString("age");
            this.firstName = p.getString("first_name");
            this.lastName = p.getString("last_name");
            this.displayName = p.getString("display_name");
            UserDetails.getInstance(context).setDisplayName(p.getString("display_name"));
            this.birthDate = p.getString("birth_date");
            this.gender = p.getString("gender");
            this.mobileNum = p.getString("mobile_number");
            this.cityId = p.getString("city_id");
            this.stateId = p.getString("state_id");
            this.countryId = p.getString("country_id");
            this.nationalityId = p.getString("nationality_id");
            this.religionId = p.getString("religion_id");
            this.casteId = p.getString("caste_id");
            this.proffesionId = p.getString("profession_id");
            this.userInterest = p.getString("user_interest");
            UserDetails.getInstance(context).setSubscriptionExpiry(p.getString("subscription_expiry"));
            // Push notifications are on only for "Yes" in any letter case; every other value turns
            // them off.
            UserDetails.getInstance(context).setPushNotificationOn(p.getString("push_notification").equalsIgnoreCase("Yes") ? true : false);
            UserDetails.getInstance(context).setUserJabberId(p.getString("jabber_id"));
            this.rating = p.getString("rating");
            // interestId and userInterest both take "user_interest".
            this.interestId = p.getString("user_interest");
            UserDetails.getInstance(context).setProfileImage(p.getString("profile_image"));

            JSONArray profileImageArray = userDataObj.getJSONArray("profile_images");
            // The list is created only after every profile field was read, so a failure before
            // this point leaves it null.
            profileImageArrayList = new ArrayList<>();
            for (int i=0; i<profileImageArray.length(); i++){
                JSONObject j = profileImageArray.getJSONObject(i);
                profileImageArrayList.add(new UserProfileImages(j.getString("image_id"), j.getString("image_name")));
            }

            // Height and weight arrive as strings and are parsed last, e.g. "172.5" becomes 172.5.
            // A JSONException earlier leaves both at 0.0.
            this.height = Double.valueOf(p.getString("height"));
            this.weight = Double.valueOf(p.getString("weight"));


        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
}
