/*
 * Stores the signed-in user's profile, credentials, chat settings, device token and cached app
 * data in the private SharedPreferences file PREF_NAME, through one process-wide instance. Each
 * setter writes one key and commits immediately. Getters return a default when the key is absent:
 * an empty string, "Male", false or 0. clearAll wipes the file but keeps six values that must
 * survive it.
 */
package com.jalbedor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDetails
{
	public static final String PREF_NAME = "jalbedor_user_data";

	/**
	 * Created on the first getInstance call; the Context from that call is the only one ever used.
	 */
	private static UserDetails instance = null;

	/**
	 * sh reads values. edit is a single editor kept for the object's life and reused by every
	 * setter, each of which commits right away.
	 */
	private SharedPreferences sh;
	private SharedPreferences.Editor edit;


	/**
	 * synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized UserDetails getInstance(Context mContext)
	{
		if (instance == null)
		{
			instance = new UserDetails(mContext);
		}
		return instance;
	}

	private UserDetails()
	{

	}

	private UserDetails(Context mContext)
	{
		sh = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		edit = sh.edit();
	}

	public void setEmailId(String emailId)
	{
		// commit writes to disk synchronously on the calling thread, and its success result is not
		// checked.
		edit.putString("emailId", emailId).commit();
	}

	public String getEmailId()
	{
		return sh.getString("emailId", "");
	}

	public void setPassword(String password)
	{
		edit.putString("password", password).commit();
	}

	public String getPassword()
	{
		return sh.getString("password", "");
	}

	public void setUserId(String userId)
	{
		edit.putString("userId", userId).commit();
	}

	public String getUserId()
	{
		return sh.getString("userId", "");
	}

	public void setAccessToken(String accessToken)
	{
		edit.putString("accessToken", accessToken).commit();
	}

	public String getAccessToken()
	{
		return sh.getString("accessToken", "");
	}

	public void setGender(String gender)
	{
		edit.putString("gender", gender).commit();
	}

	public String getGender()
	{
		// Gender is the one string that doesn't default to empty: it reads "Male" when it was
		// never set.
		return sh.getString("gender", "Male");
	}

	public void setSubscriptionExpiry(String subscription_expiry)
	{
		edit.putString("subscriptionExpiry", subscription_expiry).commit();
	}

	/**
	 * Reads the key subscriptionExpiry, the same key that setSubscriptionExpiry writes.
	 */
	public String getSubsciptionExpiry()
	{
		return sh.getString("subscriptionExpiry", "");
	}

	public void setUserJabberId(String jabberId)
	{
		edit.putString("jabberId", jabberId).commit();
	}

	public String getUserJabberId()
	{
		return sh.getString("jabberId", "");
	}

	public void setSmackResource(String smackResource)
	{
		edit.putString("smackResource", smackResource).commit();
	}

	public String getSmackResource()
	{
		return sh.getString("smackResource", "");
	}

	public void setJabberPassword(String jabberPassword)
	{
		edit.putString("jabberPassword", jabberPassword).commit();
	}

	public String getJabberPassword()
	{
		return sh.getString("jabberPassword", "");
	}

	public void setDeviceToken(String deviceToken)
	{
		// Keys are case-sensitive; this one is "DeviceToken" with a capital D and must match
		// exactly in the getter and the setter.
		edit.putString("DeviceToken", deviceToken).commit();
	}

	public String getDeviceToken()
	{
		return sh.getString("DeviceToken", "");
	}

	public void setPushNotificationOn(boolean pushNotification)
	{
		edit.putBoolean("pushNotificationOn", pushNotification).commit();
	}

	public boolean isPushNotificationOn()
	{
		return sh.getBoolean("pushNotificationOn", false);
	}

	public void setProfileImage(String profileImage)
	{
		edit.putString("profileImage", profileImage).commit();
	}

	public String getProfileImage()
	{
		return sh.getString("profileImage", "");
	}

	public void setFirstName(String firstName)
	{
		edit.putString("FirstName", firstName).commit();
	}

	public String getFirstName()
	{
		return sh.getString("FirstName", "");
	}

	public void setLastName(String lastName)
	{
		edit.putString("LastName", lastName).commit();
	}

	public String getLastName()
	{
		return sh.getString("LastName", "");
	}

	public void setAppVersion(int appVersion)
	{
		edit.putInt("appVersion", appVersion).commit();
	}

	public int getAppVersion()
	{
		return sh.getInt("appVersion", 0);
	}

	public String getDropDownData()
	{
		return sh.getString("dropdown_data", "");
	}

	public void setDropDownData(String dropDownData)
	{
		edit.putString("dropdown_data", dropDownData).commit();
	}

	public void setDisplayName(String displayName)
	{
		edit.putString("DisplayName", displayName).commit();
	}

	public String getDisplayName()
	{
		return sh.getString("DisplayName", "");
	}

	public void setUpdateTime(long timeInMillis)
	{
		edit.putLong("update_time", timeInMillis).commit();
	}

	public long getUpdateTime()
	{
		return sh.getLong("update_time", 0);
	}

	public void setIsFacebookLogin(boolean facebookLogin)
	{
		edit.putBoolean("isFacebookLogin", facebookLogin).commit();
	}

	public boolean getIsFacebookLogin()
	{
		return sh.getBoolean("isFacebookLogin", false);
	}

	public void setUserStatus(String user_status)
	{
		edit.putString("userStatus", user_status).commit();
	}

	public String getUserStatus()
	{
		return sh.getString("userStatus", "");
	}

	public void setIsProfileCompleted(String IsProfileCompleted)
	{
		edit.putString("IsProfileCompleted", IsProfileCompleted).commit();
	}

	public String getIsProfileCompleted()
	{
		return sh.getString("IsProfileCompleted", "");
	}

	public void setFacebookId(String fb_id)
	{
		edit.putString("facebook_id", fb_id).commit();
	}

	public String getFacebookId()
	{
		return sh.getString("facebook_id", "");
	}

	public void setFbBirthday(String fb_birthday)
	{
		edit.putString("fb_birthday", fb_birthday).commit();
	}

	public String getFbBirthday()
	{
		return sh.getString("fb_birthday", "");
	}

	/**
	 * Wipes every stored key except device token, app version, update time, drop-down data, email
	 * and password, which are read first and written back. A kept value that was never set comes
	 * back as its default, so afterwards that key holds an empty string or 0.
	 */
	public void clearAll(Context mContext)
	{
		String deviceToken = getDeviceToken();
		int appVersion = getAppVersion();
		long updateTime = getUpdateTime();
		String dropdownData = getDropDownData();
		String emailId = getEmailId();
		String password = getPassword();
		// clear plus commit removes every key in PREF_NAME, including any that this class didn't
		// write.
		edit.clear().commit();
		// sh and edit are fetched again from the Context passed in before the kept values are
		// restored.
		sh = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		edit = sh.edit();
		// Each setter commits on its own, so the restore takes six separate disk writes.
		setDeviceToken(deviceToken);
		setAppVersion(appVersion);
		setUpdateTime(updateTime);
		setDropDownData(dropdownData);
		setPassword(password);
		setEmailId(emailId);
	}
}
