package com.evdanix.rd_future;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/** Shows Globalvar.web_url: its page is fetched when the view is made and arrives in MainActivity.sHtml. */
public class FrgWeb extends Fragment {
	WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		web = (WebView) inflater.inflate(R.layout.frg_web, container, false);
		Globalvar.pst_pg_id = Globalvar.web_url.hashCode();
		int code = MainActivity.frgmnt_id == R.id.nav_about ? 6 : 4;
		glb_getWdata.call_getWeb(getActivity(), code, Globalvar.web_url, "" + Globalvar.pst_pg_id);
		return web;
	}
	public void dispaly_html(int res) { show_html(); }
	public void processFinish(int code) { show_html(); }
	void show_html() {
		if (web != null) web.loadDataWithBaseURL(Globalvar.web_url, MainActivity.sHtml, "text/html", "UTF-8", null);
	}
	/** Goes back in the page and returns false, or returns true when there is no page to go back to. */
	public boolean bck_pressed() {
		if (web != null && web.canGoBack()) { web.goBack(); return false; }
		return true;
	}
	public void free_res() {
		if (web != null) web.destroy();
		web = null;
	}
}
