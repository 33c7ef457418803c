package com.evdanix.rd_future;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.*;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.material.snackbar.Snackbar;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Each test launches MainActivity as the host does; stubs/www is served on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static HttpServer srv;
	MainActivity act;
	ActivityController<MainActivity> ctl;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back later through
		// getAddress().getPort().
		srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			byte[] b = Files.readAllBytes(Paths.get("stubs/www" + p));
			if (p.endsWith(".wav")) { // a live stream: its samples again and again, until the player hangs up
				// Puts Integer.MAX_VALUE into the little-endian data-size field at byte 40 of the
				// standard 44-byte WAV header, so the player takes the body as nearly endless.
				ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(40, Integer.MAX_VALUE);
				// A length of 0 makes HttpServer send a chunked body of unknown length.
				ex.sendResponseHeaders(200, 0);
				try {
					ex.getResponseBody().write(b);
					// After the whole file, only the samples past the 44-byte header are repeated,
					// 1000 times; the IOException raised when the player closes the connection
					// ends the loop.
					for (int i = 0; i < 1000; i++) ex.getResponseBody().write(b, 44, b.length - 44);
				} catch (IOException e) {}
			} else {
				// Addresses in text files name port 8000 and are rewritten to the real port, so a
				// radio_url ending in :8000/stream.wav reaches this server.
				b = new String(b, UTF_8).replace(":8000/", ":" + srv.getAddress().getPort() + "/").getBytes(UTF_8);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			}
			ex.close();
		});
		// With a thread pool, a long stream response runs while other requests are still served.
		srv.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		srv.start();
	}

	@Before
	public void reset() {
		// srv_url is static and one test changes it, so each test sets it again.
		glb_getWdata.srv_url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/";
		// Releases the player left by an earlier test and clears ply_rdy before the next activity
		// starts.
		if (glb_exoplay.md_player != null) glb_exoplay.md_player.release();
		glb_exoplay.ply_rdy = false;
	}

	void launch(boolean online) {
		ctl = Robolectric.buildActivity(MainActivity.class);
		// The network is removed before setup, so the activity is offline from its first lifecycle
		// call.
		if (!online) offline(ctl.get());
		act = ctl.setup().get();
		// Runs the messages posted during startup.
		shadowOf(getMainLooper()).idle();
	}

	static void offline(Context ctx) {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Runs up to 300 rounds of 10 ms real sleep plus 50 ms of looper time, about 3 s real and 15 s
	 * simulated, then fails if the condition still does not hold.
	 */
	void wait_for(BooleanSupplier ok) throws Exception {
		for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(ok.getAsBoolean());
	}

	/**
	 * Text of the toolbar play button, such as Wait, Stop or Play.
	 */
	String btn() { return ((TextView) act.playMenu.getActionView()).getText().toString(); }

	Menu menu() { return MainActivity.navigationView.getMenu(); }

	void open(int id) { act.onNavigationItemSelected(menu().findItem(id)); shadowOf(getMainLooper()).idle(); }

	ShadowWebView.LoadDataWithBaseURL shown() {
		// Null once the web fragment has freed its WebView; otherwise it gives the last HTML and
		// base URL loaded into it.
		return ((FrgWeb) MainActivity.fragment).web == null ? null : shadowOf(((FrgWeb) MainActivity.fragment).web).getLastLoadDataWithBaseURL();
	}

	@Test
	public void startShowsHeaderStartScreenAndWait() {
		launch(true);
		TextView hdr = MainActivity.navigationView.getHeaderView(0).findViewById(R.id.nav_txt1);
		assertEquals("RD Future - 1.0", hdr.getText().toString());
		assertTrue(MainActivity.fragment instanceof FrgStart && MainActivity.fragment.isAdded());
		assertEquals("Wait", btn());
		// A wake lock is held while the activity lives and released when it is destroyed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ctl.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void settingsAreStoredAndShowTheMarkedSlots() throws Exception {
		launch(true);
		// The slot becomes visible only after the fetched settings have been handled.
		wait_for(() -> menu().findItem(R.id.nav_sub1).isVisible());
		assertTrue(Globalvar.GetPref(act, "radio_url").endsWith("/stream.wav"));
		assertEquals("Programme", menu().findItem(R.id.nav_sub3).getTitle());
		// The served settings mark only sub1 and sub3 of the submenu slots as visible.
		for (int i : MainActivity.submn) assertEquals(i == R.id.nav_sub1 || i == R.id.nav_sub3, menu().findItem(i).isVisible());
	}

	@Test
	public void streamPlaysAndToolbarButtonStopsAndPlaysIt() throws Exception {
		launch(true);
		// Stop shows once playback starts, and the player must be READY, not just buffering.
		wait_for(() -> btn().equals("Stop") && glb_exoplay.md_player.getPlaybackState() == Player.STATE_READY);
		act.playMenu.getActionView().performClick();
		// A click while playing stops the stream; the next click plays it again from the stored
		// address.
		wait_for(() -> btn().equals("Play"));
		act.playMenu.getActionView().performClick();
		wait_for(() -> btn().equals("Stop"));
	}

	@Test
	public void failedSettingsFetchShowsNoSlot() throws Exception {
		// Port 1 refuses the connection, so the settings fetch fails at once.
		glb_getWdata.srv_url = "http://127.0.0.1:1/";
		launch(true);
		// The error log shows the failure path ran; the idle that follows handles its message.
		wait_for(() -> ShadowLog.getLogsForTag("glb_getWdata").size() > 0);
		shadowOf(getMainLooper()).idle();
		for (int i : MainActivity.submn) assertFalse(menu().findItem(i).isVisible());
	}

	@Test
	public void submenuPageShownThenCachedCopyOffline() throws Exception {
		launch(true);
		wait_for(() -> menu().findItem(R.id.nav_sub1).isVisible());
		open(R.id.nav_sub1);
		wait_for(() -> shown() != null && shown().data.contains("Station page"));
		offline(act);
		// With sHtml cleared, the page can only come from the cached file written on the first
		// visit.
		MainActivity.sHtml = "";
		open(R.id.nav_sub1);
		wait_for(() -> shown() != null && shown().data.contains("Station page"));
	}

	@Test
	public void webScreensShowTheirAddressesOfflineAndBackGoesToStart() throws Exception {
		launch(false);
		// Each of these screens shows its address even without a network.
		for (int id : new int[] { R.id.nav_web, R.id.nav_prv, R.id.nav_about, R.id.nav_face }) {
			open(id);
			assertTrue(Globalvar.web_url.startsWith("http"));
			wait_for(() -> shown() != null && shown().baseUrl.equals(Globalvar.web_url));
		}
		// Back from a web screen returns to the start screen instead of exiting.
		act.onBackPressed();
		assertTrue(MainActivity.fragment instanceof FrgStart);
	}

	@Test
	public void cardsRunTheirDrawerEntriesOnlyOnTheStartScreen() {
		launch(false);
		View start = MainActivity.fragment.getView();
		// Card ids equal drawer item ids, so a click runs that entry.
		start.findViewById(R.id.nav_web).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(R.id.nav_web, MainActivity.frgmnt_id);
		// The old start view is no longer shown, so its share card starts nothing.
		start.findViewById(R.id.nav_share).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		act.onBackPressed();
		shadowOf(getMainLooper()).idle();
		// After back, the new start screen's card opens the share chooser.
		MainActivity.fragment.getView().findViewById(R.id.nav_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());
	}

	@Test
	public void shareMoreAppsAndRateStartTheirIntents() {
		launch(false);
		open(R.id.nav_share);
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.evdanix.rd_future"));
		open(R.id.nav_more_app);
		assertTrue(shadowOf(act).getNextStartedActivity().getDataString().contains("developer?id="));
		open(R.id.nav_rate);
		assertTrue(shadowOf(act).getNextStartedActivity().getDataString().endsWith("?id=com.evdanix.rd_future"));
	}

	@Test
	public void backClosesDrawerFirstThenAsksToExit() {
		launch(false);
		DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		// The first back only closes the open drawer.
		act.onBackPressed();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll(); // what a drawn frame does: ends the closing slide
		shadowOf(getMainLooper()).idle();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// No exit question appears yet, because the drawer used up the first back.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		act.onBackPressed();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The negative button closes the dialog and leaves the activity running.
		assertFalse(dlg.isShowing() || act.isFinishing());
		// The exit entry asks the same question.
		open(R.id.nav_end);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void publicCallsLogSnackAndVibrate() {
		launch(false);
		// Resets the download counter so the logged totals start from zero: two messages log 5.00
		// and then 10.00.
		MainActivity.tot_dwn_file = 0;
		MainActivity.Snd_mHandlerMsg(72000, 0, 0);
		MainActivity.Snd_mHandlerMsg(72000, 0, 0);
		act.show_snakText("Hello");
		act.do_vibrate(300);
		shadowOf(getMainLooper()).idle();
		assertEquals("5.00, 30", ShadowLog.getLogsForTag("DownloadFile_update").get(0).msg);
		assertEquals("10.00, 30", ShadowLog.getLogsForTag("DownloadFile_update").get(1).msg);
		ViewGroup top = act.findViewById(R.id.cnst_top);
		// The snackbar is added as the last child of the top layout.
		assertTrue(top.getChildAt(top.getChildCount() - 1) instanceof Snackbar.SnackbarLayout);
		assertEquals(300, shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
