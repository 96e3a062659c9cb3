/*
 * Holds one entry of a selectable list (country, state, city, religion, caste, profession,
 * interest or nationality) and fills itself from a server JSON object through that list's parse
 * method. Each parse method sets itemName plus the ids that list carries. A JSONException is
 * caught and printed, so a missing key stops the parse at that key and keeps whatever was assigned
 * before it.
 */
package com.jalbedor.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * POJO class to include drop down item
 ***********************************************************/

public class DropDownItem implements Serializable {

    public String itemName;
    /**
     * These id fields start as empty strings, so an item never parsed for that list reads ""
     * rather than null. castId and itemName have no initial value and stay null until set.
     */
    public String countryId = "";
    public String stateId="";
    public String cityId="";
    public String religionId="";
    public String professionId="";
    public String interestId="";
    public String nationalityId="";
    public String castId;
    /**
     * Selection flags that no parse method touches; callers set them.
     */
    public boolean isChecked;
    public boolean isSelected;

    /**********************************************************
     * This methos is used to parse country list item
     ***********************************************************/
    public void parseCountryList(JSONObject jsonObject) {
        try {
            // countryId is read before the name, so an object without "country" leaves countryId
            // filled and itemName null.
            countryId = jsonObject.getString("country_id");
            itemName = jsonObject.getString("country");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse state list item
     ***********************************************************/
    public void parseStateList(JSONObject jsonObject) {
        // A state row also carries its country id. For example, a missing "state_id" leaves
        // itemName and countryId set and stateId at "".
        try {
            itemName = jsonObject.getString("state_name");
            countryId = jsonObject.getString("state_country_id");
            stateId = jsonObject.getString("state_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse city list item
     ***********************************************************/

    public void parseCityList(JSONObject jsonObject) {
        // City rows fill countryId, stateId and cityId, in that order, from the "city_"-prefixed
        // keys, after the name.
        try {
            itemName = jsonObject.getString("city_name");
            countryId = jsonObject.getString("city_country_id");
            stateId = jsonObject.getString("city_state_id");
            cityId = jsonObject.getString("city_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse religion list item
     ***********************************************************/

    public void parseReligionLIst(JSONObject jsonObject) {
        try {
            religionId = jsonObject.getString("religion_id");
            itemName = jsonObject.getString("religion_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse caste item
     ***********************************************************/

    public void parseCastList(JSONObject jsonObject) {
        try {
            castId = jsonObject.getString("caste_id");
            itemName = jsonObject.getString("cast_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse profession list item
     ***********************************************************/

    public void parseProfessionList(JSONObject jsonObject) {
        try {
            // Profession, interest, nationality and religion parsing each read the id key before
            // the name key, so a missing name leaves the id set and itemName null.
            professionId = jsonObject.getString("profession_id");
            itemName = jsonObject.getString("profession_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse interest list item
     ***********************************************************/

    public void parseInterestList(JSONObject jsonObject) {
        try {
            interestId = jsonObject.getString("interest_id");
            itemName = jsonObject.getString("interest_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * This methos is used to parse nationality list item
     ***********************************************************/

    public void parseNationalityList(JSONObject jsonObject) {
        try {
            nationalityId = jsonObject.getString("nationality_id");
            itemName = jsonObject.getString("nationality_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
