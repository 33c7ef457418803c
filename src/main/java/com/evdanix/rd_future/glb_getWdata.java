/*
 * Each call starts a new thread. Settings text is parsed as Java properties and each key is stored
 * as a preference. A page is fetched only when online, placed in MainActivity.sHtml and copied to
 * a private file named after pg_id. Success is answered as 1; settings answer 0 on failure, while
 * pages answer -1 when offline and -2 when the fetch fails. ReadTxt reads a cached copy back,
 * giving "" on any error.
 */
package com.evdanix.rd_future;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

/**
 * Fetches in the background and answers through MainActivity.Snd_mHandlerMsg(7000, result, code):
 * code 1 is the station settings (answered as code 5), codes 4 and 6 a page.
 */
public class glb_getWdata {
	// The maker's server; the settings are "<srv_url><pckg_nm>.txt".
	public static String srv_url = "http://apps.example/";
	static String TAG = "glb_getWdata";

	public static void call_getWeb(final Context ctx, final int code, final String url, final String pg_id) {
		new Thread(new Runnable() {
			public void run() {
				if (code == 1) get_settings(ctx);
				else get_page(ctx, code, url, pg_id);
			}
		}).start();
	}
	static void get_settings(Context ctx) {
		try {
			Properties prp = new Properties();
			prp.load(new StringReader(get_txt(srv_url + MainActivity.pckg_nm + ".txt")));
			// A line such as radio_url=... becomes the preference radio_url with that value.
			for (String k : prp.stringPropertyNames()) Globalvar.SetPref(ctx, k, prp.getProperty(k));
			MainActivity.Snd_mHandlerMsg(7000, 1, 5);
		} catch (Exception e) {
			Log.e(TAG, "settings fetch failed: " + e);
			MainActivity.Snd_mHandlerMsg(7000, 0, 5);
		}
	}
	static void get_page(Context ctx, int code, String url, String pg_id) {
		if (!Globalvar.isOnline(ctx)) { MainActivity.Snd_mHandlerMsg(7000, -1, code); return; }
		try {
			String html = get_txt(url);
			// sHtml is set before the success message goes out, so the handler finds the page
			// ready.
			MainActivity.sHtml = html;
			FileOutputStream out = ctx.openFileOutput(pg_id + ".txt", Context.MODE_PRIVATE);
			out.write(html.getBytes("UTF-8"));
			out.close();
			MainActivity.Snd_mHandlerMsg(7000, 1, code);
		} catch (Exception e) {
			Log.e(TAG, "page fetch failed: " + e);
			MainActivity.Snd_mHandlerMsg(7000, -2, code);
		}
	}
	static String get_txt(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second limits apply; a timeout ends in the -2 answer.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try { return read_all(con.getInputStream()); } finally { con.disconnect(); }
	}
	public static String ReadTxt(Context ctx, String name) {
		try { return read_all(ctx.openFileInput(name)); } catch (Exception e) { return ""; }
	}
	static String read_all(InputStream in) throws Exception {
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one token; an empty stream gives "".
		Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String s = sc.hasNext() ? sc.next() : "";
		in.close();
		return s;
	}
}
