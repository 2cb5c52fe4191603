/*
 * Drives the battery home screen. A BatteryReceiver is registered in onCreate and kept until
 * onDestroy. On each battery broadcast it switches between a charge panel (time-to-full estimate,
 * stage icons and one spinning stage icon) and a discharge panel (level icon, percent, time-left
 * estimate and an optimize hint). onResume starts the header spinner, refreshes the charge-mode
 * icons when plugged, preloads a gift ad and may open the usage-access dialog while a watcher
 * waits for the grant. The drawer buttons open other screens, share the app, open the store page,
 * or run an update check that compares the server's version number with the installed versionCode.
 */
package com.fast.charge.pro.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dr.battery.R;
import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charge.pro.bean.VersionBean;
import com.google.gson.Gson;

import common.AdLoader;
import common.AppContextHolder;
import common.BackgroundUtil;
import common.BatteryConfig;
import common.GiftAdManager;
import common.HttpUtil;
import common.LogUtil;
import common.PowerUtil;
import common.ScreenUtil;
import common.SettingsManager;
import common.ThreadPool;
import common.UpdateDialog;
import common.UsageAccessDialog;
import common.UsagePermissionWatcher;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends ColorBarActivity implements UsagePermissionWatcher.OnPermissionListener {

    private RelativeLayout topLayout;
    private RelativeLayout cleanButton;
    private LinearLayout drawerToggle;
    private DrawerLayout drawer;

    /**
     * Header icon turned by spinAnimator between onResume and onPause.
     */
    private ImageView spinIcon;

    /**
     * Overlay whose touch listener swallows every event.
     */
    private LinearLayout touchBlocker;

    private RelativeLayout headerPanel;

    private LinearLayout rateButton;
    private LinearLayout shareButton;
    private LinearLayout powerSettingButton;
    private LinearLayout feedbackButton;
    private LinearLayout updateButton;
    private LinearLayout termsButton;
    private LinearLayout batteryInfoButton;
    private LinearLayout fastChargeModeButton;

    private RelativeLayout chargePanel;
    private RelativeLayout dischargePanel;

    private ImageView statusIcon;
    private TextView statusTitle;

    private ImageView batteryIcon;

    private TextView percentText;
    private TextView dischargeHours;
    private TextView dischargeMinutes;
    private TextView chargeHours;
    private TextView chargeMinutes;
    private ImageView chargeIcon1;
    private ImageView chargeIcon2;
    private ImageView chargeIcon3;
    private ImageView chargeIcon4;
    private ImageView chargeIcon5;
    private TextView dischargeHint;
    /**
     * Stage spinners for the charging panel; at most one is visible at a time, chosen by the
     * percent range in BatteryReceiver.
     */
    private ImageView lowSpinIcon, midSpinIcon, fullSpinIcon;
    /**
     * Each receiver branch ends all three before building its own, so at most one of these is
     * running at a time.
     */
    private ValueAnimator lowSpinAnimator, midSpinAnimator, fullSpinAnimator;
    /**
     * Null whenever the header spinner is stopped; stopSpin resets it so startSpin always builds a
     * fresh animator.
     */
    private ValueAnimator spinAnimator;
    private GifImageView giftImage;
    /**
     * Charging state from the last broadcast the receiver handled, forwarded to CleanActivity; it
     * stays false until the receiver first runs.
     */
    private boolean plugged;

    private LinearLayout advanceButton;
    private BatteryReceiver receiver;
    /**
     * Both the charge and discharge estimates write these two fields, so they hold the last
     * estimate computed.
     */
    private int chargeHoursValue; //剩余小时数
    private int chargeMinutesValue; //  剩余分钟数
    /**
     * Filled by showUpdateDialog from PackageManager; if that lookup fails it keeps its previous
     * value, 0 on the first check.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews can find views, and the views must exist
        // before bindListeners and before the receiver, whose handler writes into them.
        super.onCreate(savedInstanceState);
        MyApp.logEvent("home_page_show", null, null);
        setContentView(R.layout.a8);
        initViews();
        bindListeners();
        registerBatteryReceiver();
        loadAds();

    }

    private void loadAds() {
        // 预加载首页插屏
        int adWidth = ScreenUtil.getScreenWidth();
        // Preloads two ads so they are ready when shown later: the home entrance ad sized to the
        // full screen width with a height value of 4 * 60 + 10 = 250, and the back_int ad with
        // default size.
        AdLoader.getInstance(this).load(this, new AdLoader.AdRequest.Builder(this, "home_entrance")
                .setSize(adWidth, 4 * 60 + 10).build(), null);

        // 预加载退出页面
        AdLoader.getInstance(this).load(this, new AdLoader.AdRequest.Builder(this, "back_int").build(), null);
    }

    @Override
    protected void onResume() {
        // The spinner runs only while the screen is in the foreground; onPause ends it.
        super.onResume();
        //  启动动画
        startSpin();

        // Applies the same mode-to-icon mapping as the receiver on each resume, so the icons
        // follow the current charge mode setting without waiting for the next battery broadcast.
        if (PowerUtil.isPlugged()) {
            int chargeMode = SettingsManager.getInstance().getChargeMode();
            // Modes 2, 3 and 5 each pick their own battery and status icon pair; any other value
            // falls back to the default pair. This mapping must stay in step with the one in
            // BatteryReceiver.
            if (chargeMode == 2) {
                batteryIcon.setImageResource(R.drawable.jg);
                statusIcon.setImageResource(R.drawable.je);
            } else if (chargeMode == 3) {
                batteryIcon.setImageResource(R.drawable.jj);
                statusIcon.setImageResource(R.drawable.jh);
            } else if (chargeMode == 5) {
                batteryIcon.setImageResource(R.drawable.jm);
                statusIcon.setImageResource(R.drawable.jk);
            } else {
                batteryIcon.setImageResource(R.drawable.hh);
                statusIcon.setImageResource(R.drawable.hi);
            }
        }

        // Loads the ad that the gift image click later shows under the same "gift_ad" key.
        GiftAdManager.getInstance().load("gift_ad");
        // The listener is attached before watching starts, so a grant seen right away still
        // reaches onPermissionChanged. The dialog opens again on each resume for as long as
        // shouldShow returns true.
        if(UsageAccessDialog.shouldShow()) {
            UsagePermissionWatcher.getInstance(AppContextHolder.getContext()).setListener(this);
            UsagePermissionWatcher.getInstance(AppContextHolder.getContext()).startWatching();
            UsageAccessDialog usageDialog = new UsageAccessDialog(this);
            usageDialog.show();
        }
    }

    /**
     * 动画
     */
    @Override
    protected void onPause() {
        // stopSpin ends and drops the animator, so startSpin in the next onResume starts a new
        // turn from angle 0.
        super.onPause();
        //  停止动画
        stopSpin();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreate to onDestroy, so the screen keeps updating while
        // paused. The stage animators it starts end here with it.
        unregisterBatteryReceiver();
        // end() jumps each animator to its final value and stops repeats; the null and isRunning
        // checks skip stages never built or already ended.
        if (lowSpinAnimator != null && lowSpinAnimator.isRunning()) {
            lowSpinAnimator.end();
        }
        if (midSpinAnimator != null && midSpinAnimator.isRunning()) {
            midSpinAnimator.end();
        }
        if (fullSpinAnimator != null && fullSpinAnimator.isRunning()) {
            fullSpinAnimator.end();
        }
    }


    /**
     * 初始化view
     */
    private void initViews() {
        topLayout = findViewById(R.id.d6);
        cleanButton = findViewById(R.id.f9);
        // Both the top layout and the drawer header take their backgrounds from BackgroundUtil
        // rather than from the layout.
        topLayout.setBackgroundDrawable(BackgroundUtil.getMainBackground());
        drawerToggle = findViewById(R.id.f7);

        drawer = findViewById(R.id.f6);
        // Pushes the drawer down by the status bar height so its top edge sits under the bar. The
        // cast assumes the drawer's parent is a RelativeLayout; any other parent would throw
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawer.getLayoutParams();
        params.topMargin = ScreenUtil.getStatusBarHeight();
        drawer.setLayoutParams(params);

        spinIcon = findViewById(R.id.f_);

        statusIcon = findViewById(R.id.fa);
        statusTitle = findViewById(R.id.fc);
        batteryIcon = findViewById(R.id.fb);
        percentText = findViewById(R.id.ff);
        dischargeHours = findViewById(R.id.fg);
        dischargeMinutes = findViewById(R.id.fh);
        touchBlocker = findViewById(R.id.g1);
        headerPanel = findViewById(R.id.g2);
        headerPanel.setBackgroundDrawable(BackgroundUtil.getHeaderBackground());
        advanceButton = findViewById(R.id.g4);
        shareButton = findViewById(R.id.g5);
        feedbackButton = findViewById(R.id.g6);
        rateButton = findViewById(R.id.g7);
        updateButton = findViewById(R.id.g_);
        termsButton = findViewById(R.id.ga);
        batteryInfoButton = findViewById(R.id.fy);
        powerSettingButton = findViewById(R.id.fz);
        fastChargeModeButton = findViewById(R.id.g0);
        dischargePanel = findViewById(R.id.fd);
        chargePanel = findViewById(R.id.fi);
        chargeHours = findViewById(R.id.fk);
        chargeMinutes = findViewById(R.id.fl);
        chargeIcon1 = findViewById(R.id.fn);
        chargeIcon2 = findViewById(R.id.fp);
        chargeIcon3 = findViewById(R.id.fq);
        chargeIcon4 = findViewById(R.id.fs);
        chargeIcon5 = findViewById(R.id.ft);
        dischargeHint = findViewById(R.id.fe);
        lowSpinIcon = findViewById(R.id.fo);
        midSpinIcon = findViewById(R.id.fr);
        fullSpinIcon = findViewById(R.id.fu);
        // Tapping the gift image shows the preloaded "gift_ad". The color is built by prefixing
        // the R.string.e1 text with "#", so that resource must be a hex color body or
        // Color.parseColor throws IllegalArgumentException.
        giftImage = findViewById(R.id.f8);
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftAdManager.getInstance().show("gift_ad",
                        Color.parseColor("#" + getString(R.string.e1)), 2000L);
            }
        });

    }

    private void bindListeners() {
        // Opens the clean screen with the "isPlugged" extra set from the plugged field, that is,
        // the charging state from the last broadcast the receiver handled.
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyApp.logEvent("home_button_click", null, null);
                Intent intent = new Intent(MainActivity.this, CleanActivity.class);
                intent.putExtra("isPlugged", plugged);
                startActivity(intent);
            }
        });


        batteryInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyApp.logEvent("home_info_click", null, null);
                startActivity(new Intent(MainActivity.this, BatteryInformationActivity.class));
            }
        });

        powerSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyApp.logEvent("home_power_click", null, null);
                Intent intent = new Intent(MainActivity.this, PowerSettingActivity.class);
                startActivity(intent);
            }
        });

        // Logs the mode button event with a "status" label and value 0 before opening the charge
        // mode screen.
        fastChargeModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyApp.logEvent("mode_button_click", "status", 0L);
                Intent intent = new Intent(MainActivity.this, FastChargeModeActivity.class);
                startActivity(intent);
            }
        });
        drawerToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A single button toggles the left drawer: it closes when open and opens from the
                // left edge when closed.
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Returning true consumes every touch, so no event passes through the overlay to the views
        // beneath it.
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }

        });

        advanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AdvanceSettingActivity.class);
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStore();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpdate();
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, TermsActivity.class));
            }
        });
    }

    /**
     * Sends a plain-text ACTION_SEND whose body names the app twice (R.string.as) and ends with a
     * store link built from the package name. The chooser asks the user to pick the target app
     * each time.
     */
    private void shareApp() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");//纯文本
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "Checkout "
                        + getResources().getString(R.string.as)
                        + ", the free app for save your battery with "
                        + getResources().getString(R.string.as)
                        + ". https://play.google.com/store/apps/details?id="
                        + getPackageName());
        startActivity(Intent.createChooser(intent,
                "share " + getResources().getString(R.string.as)));
    }

    /**
     * Tries the market: scheme first. If no installed activity handles it,
     * ActivityNotFoundException triggers the fallback to the same page over http.
     */
    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

    /**
     * The request is started from a ThreadPool task, not from the UI thread that ran the click.
     * Its query string carries the fixed channel "GP" and this app's package name.
     */
    private void checkUpdate() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.getInstance().get("http://update.example/apps/update?chl="
                        //渠道
                        + "GP" + "&pack=" + getPackageName(), new HttpUtil.Callback() {
                    @Override
                    public void onResponse(int errorCode, String result) {
                        // A response with errorCode 0 or an empty body shows the R.string.er
                        // snackbar and skips parsing; any other code with a body goes on to
                        // parsing.
                        if (errorCode == 0|| TextUtils.isEmpty(result)) {
                            Snackbar.make(getContentLayout(), getResources().getString(R.string.er), Snackbar.LENGTH_SHORT).show();
                        } else {
                            // An exception in parsing or in showUpdateDialog, for example
                            // malformed JSON or a null bean, shows the same error snackbar.
                            try {
                                LogUtil.d(result + "version");
                                // Gson maps the body onto VersionBean: ret is the status and msg
                                // the server's version number as an int.
                                VersionBean bean = new Gson().fromJson(result, VersionBean.class);
                                // Any ret other than 200 shows the same error text, here white and
                                // centered, and returns before any version comparison.
                                if (bean.ret !=  200) {
                                    // 说明查询失败
                                    LogUtil.d("versionret:" + bean.ret);
                                    final Snackbar snackBar = Snackbar.make(getContentLayout(), getResources().getString(R.string.er), Snackbar.LENGTH_SHORT);
                                    View snackbarView = snackBar.getView();
                                    // snackbar_text is the message view id inside the support
                                    // design library's Snackbar layout.
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text); // 这里使用的是support包中的Snackbar
                                    textView.setTextColor(Color.WHITE);
                                    textView.setGravity(Gravity.CENTER);
                                    snackBar.show();
                                    return;
                                }

                                LogUtil.d("version", "bean.msg:" + bean.msg);

                                int serverVersion = bean.msg;
                                showUpdateDialog(serverVersion);
                            } catch (Exception e) {
                                Snackbar.make(getContentLayout(), getResources().getString(R.string.er), Snackbar.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Compares the installed versionCode with serverVersion. If the installed code is the same or
     * newer, for example 12 against 12, the R.string.hx snackbar is shown; if the server's is
     * higher, for example 13, the update dialog opens.
     */
    private void showUpdateDialog(int serverVersion) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            // When getPackageInfo throws NameNotFoundException, versionCode keeps its old value,
            // so the comparison below still runs.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("version", "versionCode:" + versionCode);
        LogUtil.d("version", "serverVersion:" + serverVersion);
        if (versionCode >= serverVersion) {
            LogUtil.d("version", "versionCode1:" + versionCode);
            LogUtil.d("version", "serverVersion1:" + serverVersion);
            final Snackbar snackBar = Snackbar.make(getContentLayout(), getResources().getString(R.string.hx), Snackbar.LENGTH_SHORT);
            View snackbarView = snackBar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text); // 这里使用的是support包中的Snackbar
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);// 更改文字对齐方式
            snackBar.show();
        } else {
            LogUtil.d("version", "versionCode2:" + versionCode);
            LogUtil.d("version", "serverVersion2:" + serverVersion);
            // Update dismisses the dialog and then opens the store page; cancel only dismisses it.
            final UpdateDialog dialog = new UpdateDialog(MainActivity.this);
            dialog.setOnUpdateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openStore();
                }
            });
            dialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            // Sizes the dialog window to 306 by 176 dp, converted to pixels.
            dialog.getWindow().setLayout(ScreenUtil.dpToPx(306), ScreenUtil.dpToPx(176));
            dialog.show();

        }
    }

    /**
     * Listens for ACTION_BATTERY_CHANGED. The receiver field is assigned before registerReceiver,
     * so it is non-null even when registration throws; the failure is only logged.
     */
    private void registerBatteryReceiver() {
        try {
            LogUtil.i("  注册电量变化广播 ");
            receiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(receiver, filter);

        } catch (Exception e) {
            LogUtil.i("  注册电量变化广播 失败了 " + e.getMessage());
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     * Catching it lets onDestroy go on to end the stage animators.
     */
    private void unregisterBatteryReceiver() {
        try {
            LogUtil.i("  取消电量广播 ");
            unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtil.i("  取消电量广播 失败了" + e.getMessage());
        }
    }

    /**
     * A running spinner is ended first, so two animators never write the header icon's rotation at
     * once.
     */
    private void startSpin() {
        if (spinAnimator != null && spinAnimator.isRunning()) {
            stopSpin();
        }

        // Goes from 0 to 360 degrees in 4000 ms with linear timing and infinite repeats, which
        // gives one full turn every 4 seconds.
        spinAnimator = ValueAnimator.ofInt(0, 360).setDuration(4000);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int angle = (Integer) animation.getAnimatedValue();
                spinIcon.setRotation(angle);
            }
        });

        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.start();
    }

    /**
     * Ending and then nulling the animator lets startSpin's null check tell a stopped spinner from
     * a running one.
     */
    private void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.end();
            spinAnimator = null;
        }
    }

    /**
     * 电池电量广播接收器
     */
    class BatteryReceiver extends BroadcastReceiver {
        /**
         * The private constructor means only MainActivity can create the receiver, in
         * registerBatteryReceiver.
         */
        private BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The charging state comes from PowerUtil, not from this intent's extras; only level
            // and scale are read from the broadcast.
            boolean isPlugged = PowerUtil.isPlugged();
            LogUtil.i("dev 电量变化广播来了");
            Bundle statusExtra = intent.getExtras();
            int level = statusExtra.getInt("level");
            // Scales level to 0 to 100 and truncates: level 57 of scale 100 gives 57, and level 3
            // of scale 5 gives 60. A missing scale extra reads as 0, so the float division gives
            // infinity, cast to Integer.MAX_VALUE, or NaN for level 0, cast to 0.
            int percent = (int) ((float) level / statusExtra.getInt("scale") * 100);
            if (isPlugged) {
                // plugged is set here in the charging branch and cleared at the end of the
                // discharge branch.
                plugged = true;
                int chargeMode = SettingsManager.getInstance().getChargeMode();
                if (chargeMode == 2) {
                    batteryIcon.setImageResource(R.drawable.jg);
                    statusIcon.setImageResource(R.drawable.je);
                } else if (chargeMode == 3) {
                    batteryIcon.setImageResource(R.drawable.jj);
                    statusIcon.setImageResource(R.drawable.jh);
                } else if (chargeMode == 5) {
                    batteryIcon.setImageResource(R.drawable.jm);
                    statusIcon.setImageResource(R.drawable.jk);
                } else {
                    batteryIcon.setImageResource(R.drawable.hh);
                    statusIcon.setImageResource(R.drawable.hi);
                }

                dischargePanel.setVisibility(View.GONE);
                chargePanel.setVisibility(View.VISIBLE);
                // The charging title is a literal string, while the discharge title comes from
                // R.string.f0.
                statusTitle.setText("Fast Charger");

                // Estimated time to full is the remaining percent times
                // BatteryConfig.chargeMinutesPerPercent, truncated. At 20 percent and 1.5 per
                // percent this is 80 * 1.5 = 120 minutes, shown as 02:00.
                int minutes = (int) ((100 - percent) * BatteryConfig.chargeMinutesPerPercent);
                // Under an hour the hours show "00" and minutes get a leading zero below 10, so 45
                // shows as 00:45 and 7 as 00:07.
                if (minutes < 60) {
                    chargeHours.setText("00");
                    if (minutes < 10) {
                        chargeMinutes.setText("0" + minutes);
                    } else {
                        chargeMinutes.setText(minutes + "");
                    }
                    chargeHoursValue = 0;
                    chargeMinutesValue = minutes;
                } else {
                    // Splits into hours and remaining minutes, and the hours always get one
                    // leading "0": 125 minutes gives 2 and 5, shown as 02:05.
                    int hours = minutes / 60;
                    int realMinutes = minutes % 60;
                    chargeHours.setText("0" + hours);
                    if (realMinutes < 10) {
                        chargeMinutes.setText("0" + realMinutes);
                    } else {
                        chargeMinutes.setText(realMinutes + "");
                    }
                    chargeHoursValue = hours;
                    chargeMinutesValue = realMinutes;
                }

                // Three stages by percent: below 80 shows the low spinner, 80 to 98 the mid
                // spinner, and 99 or more the full spinner, each with its own set of five step
                // icons.
                if (percent < 80) {
                    chargeIcon1.setImageResource(R.drawable.j9);
                    chargeIcon2.setImageResource(R.drawable.iq);
                    chargeIcon3.setImageResource(R.drawable.j8);
                    chargeIcon4.setImageResource(R.drawable.ir);
                    chargeIcon5.setImageResource(R.drawable.ja);
                    lowSpinIcon.setVisibility(View.VISIBLE);
                    midSpinIcon.setVisibility(View.GONE);
                    fullSpinIcon.setVisibility(View.GONE);

                    // All three stage animators are ended before the low one is rebuilt, so each
                    // broadcast restarts the visible spinner from 0 degrees.
                    if (lowSpinAnimator != null && lowSpinAnimator.isRunning()) {
                        lowSpinAnimator.end();
                    }
                    if (midSpinAnimator != null && midSpinAnimator.isRunning()) {
                        midSpinAnimator.end();
                    }

                    if (fullSpinAnimator != null && fullSpinAnimator.isRunning()) {
                        fullSpinAnimator.end();
                    }
                    // Stage spinners turn once every 1000 ms, with linear timing and infinite
                    // repeats.
                    lowSpinAnimator = ValueAnimator.ofInt(0, 360)
                            .setDuration(1000);
                    lowSpinAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int angle = (Integer) animation
                                            .getAnimatedValue();
                                    lowSpinIcon.setRotation(angle);
                                }
                            });

                    lowSpinAnimator.setInterpolator(new LinearInterpolator());
                    lowSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    lowSpinAnimator.start();
                } else if (percent < 99) {
                    chargeIcon1.setImageResource(R.drawable.j9);
                    chargeIcon2.setImageResource(R.drawable.iq);
                    chargeIcon3.setImageResource(R.drawable.j7);
                    chargeIcon4.setImageResource(R.drawable.iq);
                    chargeIcon5.setImageResource(R.drawable.ja);

                    // Same pattern as the low stage: show only the mid spinner, end all three
                    // animators, then start a new one-second turn for midSpinIcon.
                    lowSpinIcon.setVisibility(View.GONE);
                    midSpinIcon.setVisibility(View.VISIBLE);
                    fullSpinIcon.setVisibility(View.GONE);

                    if (lowSpinAnimator != null && lowSpinAnimator.isRunning()) {
                        lowSpinAnimator.end();
                    }

                    if (midSpinAnimator != null && midSpinAnimator.isRunning()) {
                        midSpinAnimator.end();
                    }

                    if (fullSpinAnimator != null && fullSpinAnimator.isRunning()) {
                        fullSpinAnimator.end();
                    }
                    midSpinAnimator = ValueAnimator.ofInt(0, 360)
                            .setDuration(1000);
                    midSpinAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int angle = (Integer) animation
                                            .getAnimatedValue();
                                    midSpinIcon.setRotation(angle);
                                }
                            });

                    midSpinAnimator.setInterpolator(new LinearInterpolator());
                    midSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    midSpinAnimator.start();
                } else {
                    chargeIcon1.setImageResource(R.drawable.j9);
                    chargeIcon2.setImageResource(R.drawable.iq);
                    chargeIcon3.setImageResource(R.drawable.j7);
                    chargeIcon4.setImageResource(R.drawable.iq);
                    chargeIcon5.setImageResource(R.drawable.j_);

                    // At 99 percent or more only the full spinner shows; it is restarted the same
                    // way as the other two stages.
                    lowSpinIcon.setVisibility(View.GONE);
                    midSpinIcon.setVisibility(View.GONE);
                    fullSpinIcon.setVisibility(View.VISIBLE);

                    if (lowSpinAnimator != null && lowSpinAnimator.isRunning()) {
                        lowSpinAnimator.end();
                    }

                    if (midSpinAnimator != null && midSpinAnimator.isRunning()) {
                        midSpinAnimator.end();
                    }

                    if (fullSpinAnimator != null && fullSpinAnimator.isRunning()) {
                        fullSpinAnimator.end();
                    }
                    fullSpinAnimator = ValueAnimator.ofInt(0, 360)
                            .setDuration(1000);
                    fullSpinAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int angle = (Integer) animation
                                            .getAnimatedValue();
                                    fullSpinIcon.setRotation(angle);
                                }
                            });

                    fullSpinAnimator.setInterpolator(new LinearInterpolator());
                    fullSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    fullSpinAnimator.start();
                }
            } else {
                // Unplugged: every stage spinner is hidden and its animator ended, so nothing
                // keeps turning behind the discharge panel.
                lowSpinIcon.setVisibility(View.GONE);
                midSpinIcon.setVisibility(View.GONE);
                fullSpinIcon.setVisibility(View.GONE);

                if (lowSpinAnimator != null && lowSpinAnimator.isRunning()) {
                    lowSpinAnimator.end();
                }
                if (midSpinAnimator != null && midSpinAnimator.isRunning()) {
                    midSpinAnimator.end();
                }
                if (fullSpinAnimator != null && fullSpinAnimator.isRunning()) {
                    fullSpinAnimator.end();
                }
                // Level icon buckets: 0 to 25, 26 to 50, 51 to 75, and 76 and above.
                if (percent <= 25) {
                    batteryIcon.setImageResource(R.drawable.ge);
                } else if (percent <= 50) {
                    batteryIcon.setImageResource(R.drawable.gc);
                } else if (percent <= 75) {
                    batteryIcon.setImageResource(R.drawable.gd);
                } else {
                    batteryIcon.setImageResource(R.drawable.gb);
                }

                statusIcon.setImageResource(R.drawable.k7);
                dischargePanel.setVisibility(View.VISIBLE);
                chargePanel.setVisibility(View.GONE);
                statusTitle.setText(getString(R.string.f0));
                // The percent text is updated only in this discharge branch; while charging it
                // keeps its last discharge value.
                percentText.setText(percent + "");

                // 5 * 60 * 1000 is 300000 ms, or five minutes. If the last optimize was more than
                // five minutes ago, the R.string.ds hint is shown; if it was two minutes ago,
                // R.string.dt is shown.
                if (System.currentTimeMillis() - SettingsManager.getInstance().getLastOptimizeTime() > 5 * 60 * 1000) {
                    dischargeHint.setText(getString(R.string.ds));
                } else {
                    dischargeHint.setText(getString(R.string.dt));
                }

                // Estimated time left is percent times BatteryConfig.dischargeMinutesPerPercent,
                // truncated. Unlike the charge panel, these numbers are not zero-padded, so 5
                // minutes shows as "5". Both estimates write to chargeHoursValue and
                // chargeMinutesValue, so those fields hold whichever estimate ran last.
                int minutes = (int) (percent * BatteryConfig.dischargeMinutesPerPercent);
                // Under an hour the hours field reads "00". Otherwise the total is split, for
                // example 95 minutes gives "1" and "35".
                if (minutes < 60) {
                    dischargeHours.setText("00");
                    dischargeMinutes.setText(minutes + "");
                    chargeHoursValue = 0;
                    chargeMinutesValue = minutes;
                } else {
                    int hours = minutes / 60;
                    int realMinutes = minutes % 60;
                    dischargeHours.setText(hours + "");
                    dischargeMinutes.setText(realMinutes + "");
                    chargeHoursValue = hours;
                    chargeMinutesValue = realMinutes;
                }
                // Cleared last, after all discharge views are updated.
                plugged = false;
            }
        }
    }

    @Override
    public void onPermissionChanged(final int state) {
        // 授权回调后停止监听并重新打开首页
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Logs the confirm event before the watcher is stopped and its listener cleared,
                // so this callback does not fire again for the same watch.
                MyApp.logEvent("usage_confirm", "status", 0L);
                // Any failure while stopping the watcher is only logged, so the home screen is
                // still relaunched.
                try {
                    UsagePermissionWatcher.getInstance(AppContextHolder.getContext()).stopWatching();
                    UsagePermissionWatcher.getInstance(AppContextHolder.getContext()).clearListener();

                } catch (Exception e) {
                    LogUtil.d(e);
                }
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in
                // the task when the screen is relaunched after the grant.
                Intent intent = new Intent(AppContextHolder.getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
