/*
 * Static values and helpers shared by the screens and the fetcher: web_url and pst_pg_id link the
 * web screen to its cached page, string preferences live in one private file named rd_prf,
 * isOnline reports connectivity, and three methods start app-store intents for sharing, more apps
 * and rating.
 */
package com.evdanix.rd_future;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class Globalvar {
	/**
	 * FrgWeb loads this address and uses its hashCode as pst_pg_id, which names the cached copy; a
	 * negative hash gives a name such as "-123.txt".
	 */
	public static String web_url = "";
	public static int ivar2 = 0;
	public static int pst_pg_id = 0;
	static String store = "https://play.google.com/store/apps/";

	public static String GetPref(Context ctx, String key) {
		// A missing key gives "" rather than null.
		return ctx.getSharedPreferences("rd_prf", Context.MODE_PRIVATE).getString(key, "");
	}
	public static void SetPref(Context ctx, String key, String val) {
		ctx.getSharedPreferences("rd_prf", Context.MODE_PRIVATE).edit().putString(key, val).apply();
	}
	public static boolean isOnline(Context ctx) {
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return ni != null && ni.isConnected();
	}
	public static String getSoftwareVersion(Context ctx) {
		try {
			// On any failure the error is logged and "" is returned.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) { Log.e("getSoftwareVersion", e.toString()); return ""; }
	}
	public static void share_ap(Activity act) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_TEXT, store + "details?id=" + act.getPackageName());
		act.startActivity(Intent.createChooser(i, act.getString(R.string.app_name)));
	}
	public static void show_google_play_apps(Activity act) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + "developer?id=evdanix")));
	}
	public static void rate_app(Activity act) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + "details?id=" + act.getPackageName())));
	}
}
