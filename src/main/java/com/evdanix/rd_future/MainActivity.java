/*
 * Hosts a navigation drawer whose items swap screens in one fragment container, and routes coded
 * messages from other code to the UI through a static main-thread Handler. Static fields carry the
 * shared state: mAct, the current fragment, frgmnt_id, rd_url and the drawer view, which the
 * handler and the static helpers read. onCreate must run first, because those helpers use mAct as
 * their Context. ShowFragment installs a screen and then calls bind_Btns, which either starts the
 * player or syncs the toolbar button. PlayerStateChange maps ExoPlayer states to play, stop or
 * hourglass icons through change_play_btn.
 */
package com.evdanix.rd_future;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	Boolean bOnline =false;
	public ProgressDialog dialog;
	final static int STORAGE_PERMISSIONS = 1234;
	public static Boolean get_file_task_bck = false,  get_file_task_rd= false;
	public static int tot_dwn_file=0;
	public static int get_img_loop_timer = 0;
	/**
	 * web_frgm is set when ShowFragment installs a web-type screen; OnGetBlogDataEnd forwards code
	 * 4 to the fragment only while it is true.
	 */
	static Boolean  keep_dwn_loop = true,web_frgm = false;
	static Animation rotation,rotation2,rot3;

	static NavigationView navigationView ;
	public static String rd_url="";
	private static CountDownTimer ad_Timer = null;


	/**
	 * Static handle on the live activity, assigned in onCreate; the handler and static helpers use
	 * it as the Context for preferences and web calls.
	 */
	static MainActivity mAct;
	/**
	 * Drawer item id of the screen being shown, with 0 meaning the start screen; back handling and
	 * the play-button layout both branch on it.
	 */
	public static int frgmnt_id = 1;
	public static String pckg_nm ="pckg";
	public static String sHtml="";

	protected PowerManager.WakeLock mWakeLock;

	private PendingIntent pendingIntent;

	static boolean active = true;
	static String TAG = "mn_actvy_";

	/**
	 * Filled in parallel with submn by addMenuItemInNavMenuDrawer; only indexes 0 to 4 are ever
	 * used.
	 */
	static String[] sub_menu_url = new String[10];
	static int[] submn = new int[] { R.id.nav_sub1,  R.id.nav_sub2, R.id.nav_sub3,  R.id.nav_sub4, R.id.nav_sub5};
	public static String DB_NAME = "ydev_app.db";
	/**
	 * The casts to FrgStart or FrgWeb elsewhere rely on this matching the screen that frgmnt_id
	 * names; a mismatch throws and is caught and logged.
	 */
	public static Fragment fragment;
	public MenuItem playMenu;
	String lng="en",Cntry="";
	String submenu_url="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so that static calls made later in onCreate have a Context.
		mAct = this;

		setContentView(R.layout.activity_main);
		if(savedInstanceState==null) Log.d(TAG , "onCreate: savedInstanceState == null");
		else Log.d(TAG , "onCreate: savedInstanceState <> null");

    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// Keeps the screen dimmed but on for as long as the activity lives; onDestroy releases it.
    	this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mata1");
        mWakeLock.acquire();

        dialog =  new ProgressDialog(MainActivity.this);
        
		// Cancelling the progress dialog only raises dcancel; any code that watches the flag must
		// poll it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dcancel = true;
			}
		});
		try{
			
		 // Takes the third dot-separated segment, e.g. "com.evdanix.rd_future" gives "rd_future".
		 // Fewer than three segments throws, is caught, and pckg_nm stays "pckg".
		 pckg_nm = this.getPackageName().split("\\.")[2];
			
		} catch (Exception e) { 
			}
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
	    // All three spinners repeat forever, so whoever starts one must also stop it.
	    rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
	    rotation.setRepeatCount(Animation.INFINITE);

	    rotation2 = AnimationUtils.loadAnimation(this, R.anim.rotate_rev2);
	    rotation2.setRepeatCount(Animation.INFINITE);

	    rot3 = AnimationUtils.loadAnimation(this, R.anim.rotate_rev);
	    rot3.setRepeatCount(Animation.INFINITE);

	    glb_anim.IntAnim(this);

		navigationView = findViewById(R.id.nav_view);
		navigationView.getMenu();
				
		navigationView.setNavigationItemSelectedListener(this);    			
		rd_url = Globalvar.GetPref(mAct, "radio_url");
		// With no stored stream URL, web data is fetched in mode 1 before anything can play.
		if(rd_url.equalsIgnoreCase("")) glb_getWdata.call_getWeb(mAct,1, "", "");

		// Runs before onCreateOptionsMenu, so playMenu is still null; ShowFragment and
		// change_play_btn catch the failures that follow.
		ShowFragment(0);

        setNav_txt1("");
				
	}
	public void setNav_txt1(String okk){
	    try{
	        final NavigationView navigationView2 = findViewById(R.id.nav_view);
	        final View headerView = navigationView2.getHeaderView(0);
	        TextView nav_txt1 = headerView.findViewById(R.id.nav_txt1);
	        nav_txt1.setText(getString(R.string.app_name) + " - " + Globalvar.getSoftwareVersion(this));
        } catch (Exception e) { Log.e("setNav_txt1",e.toString() ); }
	}

	/**
	 * Hands a View click to the current fragment, assuming it is FrgStart; on any other screen the
	 * cast fails and is only logged.
	 */
	public void Cardclick(View view){
		Log.d(TAG , "Cardclick: "+view.getId() );
		try{
			((FrgStart) fragment).Cardclick(view);
		} catch (Exception e) { Log.e(TAG, "  Error:," + e.toString()); }
	}
	public void do_vibrate(int timems) {
        Vibrator v = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(timems);
    }
    @Override
	public void onResume() {
		Log.d("dbg14", "bind_Btns: ");
		super.onResume();

	}
	public Boolean dcancel = false;
	/**
	 * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
	 * Each code is tested by its own if, and the activity is reached only through mAct.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        String tg = "mHandler";
		@Override
		public void handleMessage(Message msg) {

			if(msg.what==57300){
				try{
					 Log.d(tg+" 57300",msg.toString());
				} catch (Exception e) { Log.e(tg+"  Error:"+msg.what, ""+e.toString()); }
			}

			// Re-fetches web data only while a connection is available.
			if(msg.what == 58100){
				Log.d(tg +" 58100",msg.toString());
				if(Globalvar.isOnline(MainActivity.mAct)){
					glb_getWdata.call_getWeb(MainActivity.mAct,1, "", "");
					MainActivity.change_images();
				}
			}

			if(msg.what==7000){ OnGetBlogDataEnd(msg.arg1,msg.arg2); }

			if(msg.what==72000){ DownloadFile_update();}
		}
	};

	/**
	 * Code 5 rereads rd_url from the radio_url preference whatever arg1 is, rebuilds the drawer
	 * submenu and starts the stream. Code 6 goes to FrgWeb only while the about screen is shown.
	 * Code 4 goes only while a web screen is active.
	 */
	private static void OnGetBlogDataEnd(int arg1, int code) {
		Log.d(TAG+" OnGetBlogDataEnd","prm1:"+arg1 +","+code );
		try {
			if(code ==5){
				if(arg1 == 1){ rd_url = Globalvar.GetPref(mAct, "radio_url"); }
				else rd_url = Globalvar.GetPref(mAct, "radio_url");
				addMenuItemInNavMenuDrawer();
				glb_exoplay.play_stream(rd_url);
			}
			if(code ==6){
				Globalvar.ivar2 = 5;
				if(frgmnt_id== R.id.nav_about){
					Log.d(TAG, "OnGetBlogDataEnd prm1:" + arg1 + "," + code);
					((FrgWeb) fragment).processFinish(code);
				}
			}
			if(code ==4) {
				Globalvar.ivar2 = 4;
				if (web_frgm){
					// An arg1 of -1 or -2 first reloads sHtml from the cached file named after
					// pst_pg_id, for example page 12 gives "12.txt".
					if (arg1 == -1 || arg1 == -2) sHtml = glb_getWdata.ReadTxt(mAct, Globalvar.pst_pg_id+".txt");
					((FrgWeb) fragment).dispaly_html(arg1);
				}
			}
		} catch (Exception e) { Log.e(TAG, "  OnGetBlogDataEnd Error:," + e.toString()); }
	}



	/**
	 * On first use it initializes the player and queues 58100 to fetch data. Otherwise it syncs
	 * the toolbar button with the player's current playback state.
	 */
	public void bind_Btns() {

		if(glb_exoplay.ply_rdy == false){
			glb_exoplay.IntiPlayer(this);
			Snd_mHandlerMsg(58100, 0, 0);
		}else{
			PlayerStateChange(glb_exoplay.md_player.getPlaybackState());
			Snd_mHandlerMsg(57400, 0, 0);
		}
		update_txt();
		Log.d("play_type  "," :"+ glb_exoplay.play_type);
		Log.d("play_type  ", "frgmnt_id:"+frgmnt_id+","  );
	}
	private void update_txt() {	
		int play_type = glb_exoplay.play_type;
	}
	public void show_snakText(String msg) {
		CoordinatorLayout coordinatorLayout = findViewById(R.id.cnst_top);
		Snackbar.make(coordinatorLayout,msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
	}
	/**
	 * For each slot i from 0 to 4, the item is shown only when preference "submenu{i}_vs" equals
	 * "1". It then takes its title from "_nm" and its URL from "_url", so slot 2 drives nav_sub3.
	 * A hidden slot keeps any URL it held before.
	 */
	private static void addMenuItemInNavMenuDrawer() {
		Menu menu =  navigationView.getMenu();

		for (int i=0;i<5;i++){
			MenuItem mi = menu.findItem(submn[i]);
			mi.setVisible(false);
			if(Globalvar.GetPref(mAct, "submenu"+i+"_vs").equalsIgnoreCase("1")){
				mi.setVisible(true);
				mi.setTitle(Globalvar.GetPref(mAct, "submenu"+i+"_nm"));
				sub_menu_url[i] = Globalvar.GetPref(mAct, "submenu"+i+"_url");
			}else mi.setVisible(false);
		}
		
	}
	/**
	 * Icon 0 means play, 1 means stop and 2 means hourglass, and the player screen uses the "_lib"
	 * layouts. Each call replaces the action view, so the click listener is attached afresh to the
	 * new view.
	 */
	private void change_play_btn(final int icon) {
		Log.d(TAG, "change_play_btn: "+icon+",glb_exoplay.play_type:"+glb_exoplay.play_type+",frgmnt_id:"+frgmnt_id);
		try{
			if(icon == 0) {
				if (frgmnt_id == R.id.nav_player)  { playMenu.setActionView(R.layout.imageview_paly_lib); }
				else
				playMenu.setActionView(R.layout.imageview_paly);
			}

			if(icon == 1){
				if (frgmnt_id == R.id.nav_player)  { playMenu.setActionView(R.layout.imageview_stop_lib); }
				else
				playMenu.setActionView(R.layout.imageview_stop);
			}
			if(icon == 2)
				playMenu.setActionView(R.layout.imageview_hglass);

			// The listener captures the icon that was set, so a click acts on that state rather
			// than on the player's current one.
			playMenu.getActionView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick: icon:"+icon+",MainActivity.rd_url : "+rd_url);
					if(icon == 0) change_images();
					rd_url = Globalvar.GetPref(mAct, "radio_url");
					glb_exoplay.play_stop_audio(glb_exoplay.play_type);
					Log.d(TAG, "onClick: ");

				}
			});

			// When the stop icon appears on the start screen while play_type is nonzero, playback
			// is switched to type 0 and ply_w_rdy is raised.
			if(icon==1 && frgmnt_id==0){
				if(glb_exoplay.play_type!=0) {
					glb_exoplay.play_stop_audio(0);
					glb_exoplay.ply_w_rdy = true;
				}
			}
		} catch (Exception e) { Log.e("change_play_btn err ", ""+e.toString()); }
	}

	public void PlayerErr(){
	}
	/**
	 * STATE_ENDED matches no branch, so the button keeps whatever it last showed.
	 */
	public void PlayerStateChange(int state){
			Log.d(TAG, "PlayerStateChange: "+state);
			if (state == Player.STATE_READY) { 	change_play_btn(1); }
			else
			if (state == Player.STATE_BUFFERING){ change_play_btn(2); }
			else
			if (state == Player.STATE_IDLE)  { change_play_btn(0);}

	}
	
	@Override
	public void onDestroy() {
	    mWakeLock.release();
	    super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed frgmnt_id: "+ frgmnt_id);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
	    // An open drawer consumes the back press; only a closed drawer reaches screen navigation.
	    if(drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
	    else btnExitClick(0);
	}

	private void extDialoge() {
	    new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.s_end) )
	        .setMessage(getString(R.string.s_cnfrm_ext))
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {

	            	// Stops the stream before finishing, then System.exit ends the whole process.
	            	glb_exoplay.md_player.stop();

	            	MainActivity.this.finish();
	            	System.exit(0);
	            }
	    })
	    .setNegativeButton("No", null)
	    .show();
	}
	/**
	 * A nonzero v, as the drawer's end item passes, forces _id to 0 and goes straight to the exit
	 * dialog. Web screens first ask FrgWeb whether it consumed the back press, and return to start
	 * only when it reports true. Details go back to the library; the library and privacy screens
	 * go back to start. Any other id, the submenu screens among them, asks to exit.
	 */
	public void btnExitClick(int v) {
		int _id = MainActivity.frgmnt_id;
		if(v!=0 ) _id = 0;
		Log.d(TAG , "btnExitClick frgmnt_id:"+_id+", R.id.nav_web:"+R.id.nav_web);
		if( _id== R.id.nav_about  || _id== R.id.nav_web || _id== R.id.nav_face || _id== R.id.nav_cprg) {
			Log.d(TAG , "nav_web:");
			if(((FrgWeb) fragment).bck_pressed()) ShowFragment(0);
		}
		else
		if(_id== R.id.nav_dtl) ShowFragment(R.id.nav_lib);
		else if( _id== R.id.nav_lib || _id== R.id.nav_prv ) ShowFragment(0);
		else extDialoge();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu: " );
		getMenuInflater().inflate(R.menu.main, menu);
		// playMenu exists only from this point on; it shows the hourglass until the player reports
		// a state.
		playMenu =  menu.findItem(R.id.action_play);
        change_play_btn(2);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
		public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		

		if (id == R.id.nav_about) {
			Globalvar.web_url ="https://news.example/2021/11/post.html";
			ShowFragment(id);

		} else if (id == R.id.nav_back) {
			ShowFragment(0);
		
		} else if (id == R.id.nav_prv) {
			ShowFragment(id);
		
		} else if (id == R.id.nav_web) {
			Globalvar.web_url ="https://news.example/2021/11/post.html";
			ShowFragment(id);
				
		} else if (id == R.id.nav_face || id == R.id.nav_sub1 || id == R.id.nav_sub2 || id == R.id.nav_sub3 || id == R.id.nav_sub4 || id == R.id.nav_sub5) {
			ShowFragment(id);
			
		}
		else if (id == R.id.nav_share) {
			Globalvar.share_ap(this);
						
		}else if (id == R.id.nav_end) {
		    btnExitClick(1);			    
		}


		else if (id == R.id.nav_more_app) {
			Globalvar.show_google_play_apps(this);
										
		}else if (id == R.id.nav_rate) {
			Globalvar.rate_app(this);

		}else if (id == R.id.nav_lib) {
			ShowFragment(id);

		}
		
		// The drawer closes after any item, including ones no branch handles.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * For web-type ids, and for 0 and nav_back, it frees the old FrgWeb's resources and builds a
	 * new FrgWeb. Ids 0 and nav_back then switch to FrgStart. About and cprg set ivar2 to 5 and 6
	 * and clear sHtml, and submenu ids take their URL from sub_menu_url. For any other id the
	 * block is skipped.
	 */
	public void ShowFragment(final int id) {

		try{ playMenu.setVisible(true);
		} catch (Exception e) { Log.d("ShowFragment ", "loadAd err:" + e.toString());}

		// Assigned before the fragment is built, so bind_Btns and change_play_btn see the new
		// screen.
		frgmnt_id = id;
		Log.d(TAG, "ShowFragment id:" + id+" ,frgmnt_id: "+frgmnt_id);
		if( id== R.id.nav_about  || id== R.id.nav_web || id== R.id.nav_face || id== R.id.nav_cprg || id == 0 || id == R.id.nav_back || id == R.id.nav_prv
				|| id== R.id.nav_sub1 || id== R.id.nav_sub2 || id== R.id.nav_sub3 || id== R.id.nav_sub4 || id== R.id.nav_sub5 ) {
			try {
				if(fragment!=null)
				((FrgWeb) fragment).free_res();
			} catch (Exception  e) { Log.d("FrgWeb free_res", "loadAd err:" + e.toString()); }

			fragment = new FrgWeb();
			web_frgm = true;
				if (id == R.id.nav_about){ Globalvar.ivar2 = 5; sHtml= "";	}
				  else
					if (id == R.id.nav_cprg){ Globalvar.ivar2 = 6; sHtml= "";	}
				    else
			            if (id == R.id.nav_web) {
							Globalvar.web_url ="https://news.example/2021/11/post.html";
			            }
			            else
			            	if (id == R.id.nav_prv) {
			            		Globalvar.web_url ="http://apps.example/privacy/privacy.html";
			            	}else
				            	if (id == R.id.nav_face) {
									Globalvar.web_url ="https://www.facebook.com/example.radio/";
				            	}
				            	else
								if(id!= R.id.nav_sub1 && id!= R.id.nav_sub2 && id!= R.id.nav_sub3 && id!= R.id.nav_sub4 && id!= R.id.nav_sub5){
									if(id == 0 || id == R.id.nav_back)  { fragment =  new FrgStart();	}
				            	}else {
									for (int i=0;i<5;i++){
											if (id == submn[i])
												Globalvar.web_url = sub_menu_url[i];
									}
				            	}
		}
		try {
			FragmentTransaction transection = getSupportFragmentManager().beginTransaction();

			transection.setCustomAnimations(R.anim.fragment_slide_in_from_bottom, R.anim.fragment_slide_out_to_right);
			// This call replaces the animations set on the line above.
			transection.setCustomAnimations(R.anim.enter,
					R.anim.exit,
					R.anim.pop_enter,
					R.anim.pop_exit);

			transection.replace(R.id.container1, fragment);

			transection.commit();

		} catch (Exception e) { Log.e("SelectScreen err ", "" +e.getMessage()); }		


		bind_Btns();
		
	}

	private static void change_images() {
		Log.e("change_images", "frgmnt_id: "+frgmnt_id);
	}
	/**
	 * Counts finished files and logs progress out of 20; the third call logs "15.00".
	 */
	public static void DownloadFile_update() {
		try {
			tot_dwn_file++;
			Double dbl = tot_dwn_file*100.0/20.0;
			Log.d("DownloadFile_update", String.format("%.2f", dbl)+", "+30 );
		} catch (Exception  e) {
			Log.e("DownloadFile_update", "e: "+e.getMessage());
		}
	}
	/**
	 * Always queues the message, even on the main thread, so handling happens later. For example,
	 * (7000, -1, 4) reaches OnGetBlogDataEnd(-1, 4), which reloads the cached page text.
	 */
	public static void Snd_mHandlerMsg(int unq_stat, int data1, int data2) {
		Log.d("mHandler", "Snd_mHandlerMsg:"+unq_stat+","+data2);
		Message msg = mHandler.obtainMessage();
		msg.what = unq_stat;
		msg.arg1 = data1;
		msg.arg2 = data2;
		mHandler.sendMessage(msg);
		
		
	}
}
