/*
 * Holds one prospect profile built from a server JSON object. The JSON constructor reads the image
 * list first, then each scalar field in order, turning the "isblock" and "islike" strings into a
 * boolean and a three-state int. A JSONException is printed and stops parsing at the failing key,
 * leaving later fields null.
 */
package com.jalbedor.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * Prospect module, POJO class for reference from different classes
 ***********************************************************/

public class Prospects implements Serializable {

    public String strDisplayName, strMessage, strTimeNDate, strMessagesNum;
    /**
     * Initialised at declaration, so the list is empty rather than null when parsing fails or
     * "image_list" has no entries.
     */
    public ArrayList<UserProfileImages> strImagesArray = new ArrayList<>();
    public String strGender,strUserId, strAge, strHeight, imgProfile, strWeight, strCityId,
            strStateId, strCountryId, strNationalityId, strReligionId, strCastId, strProfessionId,
            strjabberId, strCountry, strState, strCity, strInterests, strNationalityName,
            strCastName, strReligionName, rating, strMutualFriends,strAre_FB_Friends;
    public  boolean isBlocked,isJalbedor,isJalbedorNot;
    public int isLike; //0:not selected, 1:selected, 2:selection neutral

    /**
     * Sets only the display name, message, time and count strings. Every other field stays null,
     * isLike stays 0 and the image list stays empty.
     */
    public Prospects() {
        strDisplayName = "display_name";
        strMessage = "no message to display";
        strTimeNDate = "Tue, May 19, 1:26 PM";
        strMessagesNum = "20";
    }

    /**
     * Because "image_list" is read first, a response without that array leaves every scalar field
     * null.
     */
    public Prospects(JSONObject jsonObject) {
        try {
            JSONArray imagesArray = jsonObject.getJSONArray("image_list");
            for (int j = 0; j < imagesArray.length(); j++) {
                // Each element must have "user_image_id" and "image_name"; an element missing
                // either aborts the loop and the rest of the constructor.
                UserProfileImages profileImage = new UserProfileImages(imagesArray.getJSONObject(j).getString("user_image_id"), imagesArray.getJSONObject(j).getString("image_name"));
                this.strImagesArray.add(profileImage);
            }

            this.strGender = jsonObject.getString("gender");
            this.strUserId = jsonObject.getString("user_id");
            this.strAge = jsonObject.getString("age");
            this.strDisplayName = jsonObject.getString("display_name");
            this.strHeight = jsonObject.getString("height");
            this.imgProfile = jsonObject.getString("profile_image");
            this.strWeight = jsonObject.getString("weight");
            this.strCityId = jsonObject.getString("city_id");
            this.strStateId = jsonObject.getString("state_id");
            this.strCountryId = jsonObject.getString("country_id");
            this.strNationalityId = jsonObject.getString("nationality_id");
            this.strReligionId = jsonObject.getString("religion_id");
            this.strCastId = jsonObject.getString("cast_id");
            this.strProfessionId = jsonObject.getString("profession_id");
            this.strjabberId = jsonObject.getString("jabber_id");
            this.strCountry = jsonObject.getString("country");
            this.strState = jsonObject.getString("state");
            this.strCity = jsonObject.getString("city");
            this.strInterests = jsonObject.getString("interests");
            this.strCastName = jsonObject.getString("cast_name");
            this.strNationalityName = jsonObject.getString("nationality_name");
            this.strReligionName = jsonObject.getString("religion_name");
            // Only the string "0" means not blocked; any other value, such as "1" or "", sets
            // isBlocked true.
            if (jsonObject.getString("isblock").equalsIgnoreCase("0")) {
                this.isBlocked = false;
            } else {
                this.isBlocked = true;
            }

            this.rating = jsonObject.getString("user_rating");
            this.strMutualFriends = jsonObject.getString("numberof_mutualfriends");
            // "0" maps to 0 and "1" to 1; anything else, e.g. "2" or "", maps to 2.
            if (jsonObject.getString("islike").equalsIgnoreCase("0")) {
                this.isLike = 0;
            } else if (jsonObject.getString("islike").equalsIgnoreCase("1")) {
                this.isLike = 1;
            } else {
                this.isLike = 2;
            }
            this.strAre_FB_Friends = jsonObject.getString("are_afb_friends");

        } catch (JSONException exception) {
            exception.printStackTrace();
        }


    }


}
