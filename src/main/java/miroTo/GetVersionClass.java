package miroTo;

import android.app.Activity;
import android.content.pm.PackageManager;

public class GetVersionClass {
	/**
	 * The versionName of the manifest; an empty text when it cannot be read.
	 */
	public static String getVersionName(Activity activity){
		try{
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			return "";
		}
	}
}
