/*
 * Home screen that wires a navigation drawer, two fixed shortcut buttons and a four-column grid of
 * web apps, each opened through the app's ad flow. onCreate builds the toolbar and drawer first,
 * then the shortcut buttons, then the grid. The passcode switch and its drawer item both read
 * PinManager to decide whether PinCodeActivity is asked to turn the lock on or off, and onResume
 * resyncs the switch. Grid taps reach showWeb, which lays a WebViewFragment over the drawer
 * layout. Back presses unwind the drawer, then the fragment back stack, then a two-press exit held
 * in isExit.
 */
package com.nordedex.facebooklite.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.facebooklite.App;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.ads.Callback;
import com.nordedex.facebooklite.ads.MyAdmobController;
import com.nordedex.facebooklite.facebook.MainActivity;
import com.nordedex.facebooklite.passcode.PinCodeActivity;
import com.nordedex.facebooklite.passcode.PinManager;
import com.nordedex.facebooklite.splash.ExitActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigation;
    /**
     * Set by the first back press on the bare home screen and cleared by a delayed runnable 3 s
     * later; only while it is true does a back press exit.
     */
    private Boolean isExit = false;
    private Switch passCode;
    private ArrayList<SocialApp> socialApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A throw from the orientation request is swallowed so onCreate still finishes; the screen
        // then keeps its default orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_home);
        // setupToolbar assigns mDrawerLayout and passCode, which onResume and onBackPressed
        // dereference, so it must stay in onCreate.
        setupToolbar();
        initFM();
        initRcv();
        App.get().sendTracker(getClass());
    }

    private void initRcv() {
        // The same list object is handed to the adapter, so positions the adapter reports index
        // this list.
        socialApps = SocialAppManager.get.getAllApp();
        RecyclerView rcvApps = findViewById(R.id.rcv);
        // Four columns fit the adapter's cells of screen width / 4.7, for example 4 × 229 px = 916
        // px on a 1080 px screen, which leaves spare width between cells.
        rcvApps.setLayoutManager(new GridLayoutManager(this, 4));
        rcvApps.setHasFixedSize(true);
        rcvApps.setNestedScrollingEnabled(false);
        rcvApps.setAdapter(new SocialAppAdapter(socialApps, this) {
            @Override
            public void OnItemClick(final SocialApp app) {
                // The web view opens only inside the callback, so it appears only if showAds
                // invokes it; the tapped app is captured as final for that later call.
                App.get().showAds(new Callback() {
                    @Override
                    public void callBack(Object o, int type) {
                        showWeb(app.getTitle(), app.getUrl());
                    }
                });
            }
        });
    }

    private void initFM() {
        findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.get().showAds(new Callback() {
                    @Override
                    public void callBack(Object o, int type) {
                        startActivity(new Intent(HomeActivity.this, MainActivity.class));
                    }
                });
            }
        });
        // Starts the same MainActivity as the first button, but passes a messages page URL as the
        // intent data, where the first button passes no data.
        findViewById(com.ezl.messenger.videocall.R.id.btnMessenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.get().showAds(new Callback() {
                    @Override
                    public void callBack(Object o, int type) {
                        startActivity(new Intent(HomeActivity.this, MainActivity.class).setData(Uri.parse("https://touch.facebook.com/messages/")));
                    }
                });
            }
        });
    }

    private void setupToolbar() {

        mDrawerLayout = findViewById(R.id.drawer_layout);

        final Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setTitle(R.string.app_name);

        // Both content-description strings reuse app_name; the toggle uses them when announcing
        // the drawer opening and closing.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout,
                mToolBar, R.string.app_name, R.string.app_name
        );

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState makes the toolbar's toggle indicator match whether the drawer is open right
        // now.
        mDrawerToggle.syncState();
        mNavigation = findViewById(R.id.nav_view);
        mNavigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                onNavigationItemClick(menuItem);
                // Returning true marks the item as handled and lets the view show it as selected.
                return true;
            }
        });
        // The switch is the menu item's action view; a tap on it starts PinCodeActivity rather
        // than acting on the toggled state.
        passCode = (Switch) mNavigation.getMenu().findItem(R.id.passCode).getActionView();
        passCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, PinCodeActivity.class);
                // The action is the opposite of the stored state: "off" when the lock is on, "on"
                // when it is off.
                intent.setAction(PinManager.get.isOn() ? "off" : "on");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that, after PinCodeActivity returns, the switch shows
        // PinManager's state whatever the tap itself toggled.
        passCode.setChecked(PinManager.get.isOn());
        MyAdmobController.showQCBanner(this);
    }

    /**
     * Ids not matched below do nothing; the home item only closes the drawer if it is open.
     */
    private void onNavigationItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                if (mDrawerLayout.isDrawerOpen(android.view.Gravity.START)) {
                    mDrawerLayout.closeDrawer(android.view.Gravity.START);
                }
                break;
            case R.id.passCode:
                Intent intent = new Intent(this, PinCodeActivity.class);
                intent.setAction(PinManager.get.isOn() ? "off" : "on");
                startActivity(intent);
                break;

            case R.id.rate:
                StoreUtils.goToStore(this, "com.ezl.messenger.videocall");
                break;

            case R.id.share:
                StoreUtils.ShareApp(this, "com.ezl.messenger.videocall");
                break;

            case R.id.feedback:
                StoreUtils.Feedback(this, "abc");
                break;
        }
    }

    public void showWeb(String title, String url) {

        // Only one web app pane at a time: if a fragment with this tag is attached, a second tap
        // is ignored. Otherwise it is added over the drawer layout and pushed on the back stack,
        // so one back press removes it.
        Fragment fragmentExtendWithTag = getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
        if (fragmentExtendWithTag != null) {
            return;
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved; in
        // that case the added fragment may not be restored.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(WebViewFragment.class.getSimpleName())
                .setCustomAnimations(R.anim.anim_in, R.anim.anim_out, R.anim.anim_in, R.anim.anim_out)
                .add(R.id.drawer_layout, WebViewFragment.newInstance(title, url),
                        WebViewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyAdmobController.removeCallBack();
    }


    /**
     * An open drawer is closed first, then an open web app. Otherwise the first press arms exit
     * and a second press within 3 s exits.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(android.view.Gravity.START)) {
            mDrawerLayout.closeDrawer(android.view.Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // An open WebViewFragment is closed first.
            super.onBackPressed();
        } else {
            // Second press inside the window: ExitActivity is started and this activity finished
            // only from the full-screen ad callback, so exit waits on that callback.
            if (isExit) {
                MyAdmobController.showAdsFullNow(HomeActivity.this, new Callback() {
                    @Override
                    public void callBack(Object o, int type) {
                        startActivity(new Intent(HomeActivity.this, ExitActivity.class));
                        finish();
                    }
                });
            } else {
                Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
                isExit = true;
                // The Handler posts to this thread's looper and clears isExit after 3000 ms. For
                // example, two presses 2 s apart exit, while presses 4 s apart only show the toast
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3 * 1000);
            }
        }
    }
}
