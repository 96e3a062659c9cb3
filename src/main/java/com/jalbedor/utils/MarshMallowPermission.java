/*
 * Checks and requests Android runtime permissions for the one Activity given at construction. Each
 * check compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED and shows no prompt.
 * Each request goes through ActivityCompat.requestPermissions with a fixed request code. The
 * user's answer comes back in the activity's onRequestPermissionsResult, which has to recognise
 * these codes.
 */
package com.jalbedor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MarshMallowPermission
{

	Activity activity;

	public MarshMallowPermission(Activity activity)
	{
		this.activity = activity;
	}

	public boolean checkPermissionForRecord()
	{
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPermissionForExternalStorage()
	{
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPermissionForCamera()
	{
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPermissionForLocation()
	{
		// Only coarse location is checked, although the matching request asks for both fine and
		// coarse.
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPermissionForTelephone()
	{
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissionForRecord()
	{
		// When the system says a rationale should be shown, this shows a long Toast instead of
		// requesting, so no permission prompt appears in that case.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO))
		{
			Toast.makeText(activity, "Microphone permission needed for recording. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
		} else
		{
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
		}
	}

	public void requestPermissionForExternalStorage()
	{
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
	}

	public void requestPermissionForCamera()
	{
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 103);
	}

	public void requestPermissionForLocation()
	{
		// Both location permissions are asked for in one prompt under code 105; the result arrays
		// hold one entry per permission in this order.
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 105);
	}

	public void requestPermissionForTelephone()
	{
		// Telephone uses code 104 and location uses 105, so the codes don't follow the method
		// order.
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 104);
	}

}
