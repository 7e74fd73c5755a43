/*
 * Keeps one floating ball (FloatView) over the current activity's window, plus a popup menu that
 * toggles each time the ball is tapped. getFloatManager returns one shared instance rebound to the
 * latest activity; createView adds the ball, removeView takes it off, and destroyFloat also drops
 * the instance. An open menu closes itself after three seconds: a Timer task sends message 0 to
 * handler, which dismisses it and restarts the ball's own 3000 ms timer. Each menu item refreshes
 * the coin count and opens FloatingActivity with a type extra.
 */
package com.elnezo.account.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnezo.account.floating.http.GetCoinNumController;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.ChargeSuccessEvent;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FloatManager {
    /**
     * Cleared only by destroyFloat; the next getFloatManager call then builds a fresh manager.
     */
    private static FloatManager instance;
    /**
     * Latest activity passed to getFloatManager; inflation, popup anchoring, startActivity and
     * window add/remove all use it.
     */
    private Activity context;
    // 此windowParams为应用级
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    /**
     * Guards createView and removeView so the ball is not added twice or removed when absent.
     */
    private boolean isDisplay = false; // 悬浮球是否显示
    private FloatView floatView = null;
    private View.OnClickListener floatViewClick;
    /**
     * Replaced by a new window on each opening tap; dismisPopupWindow also sets it to null.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private PreferebceManager mPreferenceManager;
    private boolean isRight;// 悬浮球靠边，窗口弹出位置

    // ------- 悬浮窗3秒后关闭 计时器 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--------
    private boolean isCancelpopUpWindow;
    /**
     * Timer and task are recreated for each opening and discarded by cancelPopUpWindowTimerCount.
     * isCancelpopUpWindow stops a task that is already running from sending its message.
     */
    private Timer popUpWindowTimer;
    private TimerTask popUpWindowTimerTask;

    // -------- 悬浮窗3秒后关闭 计时器 ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑-------

    private FloatManager(Context appContext) {
        // Only the preferences use the constructor's context; everything else reads the context
        // field, which getFloatManager sets right after construction.
        mPreferenceManager = new PreferebceManager(appContext
                .getApplicationContext());
        floatViewClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 获取悬浮球位置
                isRight = mPreferenceManager.isDisplayRight();
                View detailView = View.inflate(context,
                        Utils.getLayout(context, "float_window_big"), null);
                RelativeLayout center = (RelativeLayout) detailView
                        .findViewById(Utils.getId(context, "center"));
                RelativeLayout gift = (RelativeLayout) detailView
                        .findViewById(Utils.getId(context, "gift"));
                RelativeLayout pay = (RelativeLayout) detailView
                        .findViewById(Utils.getId(context, "pay"));
                RelativeLayout event = (RelativeLayout) detailView
                        .findViewById(Utils.getId(context, "event"));
                ImageView redview = (ImageView) detailView
                        .findViewById(Utils.getId(context, "redview"));
                // A tap while the menu is showing closes it, restarts the ball's 3000 ms timer and
                // stops the popup timer. Otherwise the ball's timer is cancelled and a new menu is
                // built.
                if (FloatManager.this.popupWindow != null
                        && FloatManager.this.popupWindow.isShowing()) {
                    FloatManager.this.popupWindow.dismiss();
                    floatView.startTimerCount(3000);
                    cancelPopUpWindowTimerCount();
                } else {
                    floatView.cancelTimerCount();
                    FloatManager.this.popupWindow = new PopupWindow(detailView,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    // Clipping is off so the menu may extend past the screen edge next to the
                    // ball.
                    FloatManager.this.popupWindow.setClippingEnabled(false);
                    // When isDisplayRight is true the menu uses the right-side background and is
                    // placed with RIGHT gravity, offset by the ball's width.
                    if (isRight) {
                        detailView.setBackgroundResource(Utils.getDrawable(
                                context, "dropzonebg"));
                        final View parentView;
                        final int y;
                        // Above API 27 the menu is anchored to the activity's decor view at the
                        // ball's on-screen y plus 3 dp. If the activity has no window, or on older
                        // versions, it is anchored to the ball itself with a y offset of 0.
                        if (Build.VERSION.SDK_INT > 27) {
                            int[] location = new int[2];
                            floatView.getLocationOnScreen(location);
                            y = location[1];
                            parentView = context.getWindow() != null ? context.getWindow().getDecorView() : null;
                        } else {
                            parentView = null;
                            y = 0;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (parentView != null) {
                                    popupWindow.showAtLocation(parentView, Gravity.RIGHT | Gravity.TOP,
                                        floatView.getWidth(), y + Utils.dip2px(context, 3));
                                } else {
                                    popupWindow.showAtLocation(floatView, Gravity.RIGHT,
                                        floatView.getWidth(), 0);
                                }
                            }
                        }, 50);
                    } else {

                        // Only the left-side layout gets 10 dp of left padding.
                        detailView.setPadding(Utils.dip2px(context, 10), 0, 0, 0);
                        detailView.setBackgroundResource(Utils.getDrawable(
                                context, "dropzonebg_left"));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.showAtLocation(floatView, Gravity.LEFT,
                                    floatView.getWidth(), 0);
                            }
                        }, 50);
                    }
                    SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // The dot is hidden only when userredpoint2345 holds 0; with no stored value
                    // the default 1 makes it visible.
                    boolean read = (Integer.parseInt(sPreferences.getString("userredpoint2345", "1")) == 0);
                    if (!read)
                        redview.setVisibility(View.VISIBLE);
                    else
                        redview.setVisibility(View.GONE);
                    center.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each menu item refreshes the coin count, opens FloatingActivity with
                            // its type label and closes the menu. The popup timer keeps running;
                            // when it fires, dismisPopupWindow finds nothing to close and the
                            // ball's timer restarts.
                            GetCoinNum();
                            Intent intent = new Intent(context,
                                    FloatingActivity.class);
                            intent.putExtra("type", "个人中心");
                            context.startActivity(intent);
                            dismisPopupWindow();
                        }

                    });
                    gift.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GetCoinNum();
                            Intent intent = new Intent(context,
                                    FloatingActivity.class);
                            intent.putExtra("type", "礼包");
                            context.startActivity(intent);
                            dismisPopupWindow();
                        }

                    });
                    pay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GetCoinNum();
                            Intent intent = new Intent(context,
                                    FloatingActivity.class);
                            intent.putExtra("type", "代金券");
                            context.startActivity(intent);
                            dismisPopupWindow();
                        }
                    });
                    event.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GetCoinNum();
                            // Marks the event entry as read, so the next opening hides the red
                            // dot.
                            PreferenceManager.getDefaultSharedPreferences(
                                    context).edit().putString("userredpoint2345", "0").commit();
                            Intent intent = new Intent(context,
                                    FloatingActivity.class);
                            intent.putExtra("type", "活动");
                            context.startActivity(intent);
                            dismisPopupWindow();
                        }
                    });

                    // The menu closes after three seconds unless it is tapped again, the ball is
                    // dragged, or the ball is removed.
                    startPopUpWindowTimerCount();
                }
            }
        };
    }

    /**
     * The instance is created with the first activity, but context is overwritten on every call,
     * so views made afterwards attach to the newest caller.
     */
    public static FloatManager getFloatManager(Activity context) {
        if (instance == null)
            instance = new FloatManager(context);
        instance.context = context;
        return instance;
    }

    /**
     * The same object is handed to each FloatView in createView and passed to addView.
     */
    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    /**
     * 移除悬浮球
     */
    public void removeView() {
        if (!isDisplay)
            return;
        dismisPopupWindow();
        cancelPopUpWindowTimerCount();
        if (floatView != null)
            floatView.cancelTimerCount();
        // Removes the ball through the current context's window manager; isDisplay ensures it was
        // added by createView.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(floatView);
        floatView = null;
        isDisplay = false;
    }

    /**
     * 创建悬浮球
     */
    public void createView() {
        if (isDisplay)
            return;
        // A new FloatView is made for each createView, but windowParams is one object shared by
        // all of them, so a re-created ball starts from whatever values it holds.
        floatView = new FloatView(context, windowParams);
        floatView.setOnClickListener(floatViewClick);
        // 移动回调
        floatView.setOnMoveListener(new FloatView.OnMoveListener() {
            @Override
            public void onMove() {
                // 拖动时，关闭弹窗计时器
                dismisPopupWindow();
                cancelPopUpWindowTimerCount();
            }
        });
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // If the activity is finishing or its fragment manager is destroyed, the ball is built but
        // not added and isDisplay stays false, so the next createView tries again.
        if (context != null && !context.isFinishing() && context.getFragmentManager() != null
                && !context.getFragmentManager().isDestroyed()) {
            wm.addView(floatView, windowParams);
            isDisplay = true;
        }
    }

    public void GetCoinNum() {
        GetCoinNum(context);
    }

    /**
     * On success stores coinNum as text under user info key 11 and posts ChargeSuccessEvent; a
     * failed request changes nothing.
     */
    public static void GetCoinNum(final Context context) {
        GetCoinNumController controller = new GetCoinNumController();
        controller.getCoinNum(context,
                new GetCoinNumController.GetResultCallback() {
                    @Override
                    public void getResult(boolean isSuccess, String msg,
                                          int coinNum) {
                        if (isSuccess) {
                            Account.getExistedInstance().setUserInfo(11, coinNum + "", context);
                            EventBus.getDefault().post(new ChargeSuccessEvent());
                        }

                    }
                });
    }

    /**
     * Setting the field to null makes later calls no-ops until a new menu opens.
     */
    private void dismisPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this FloatManager.
     * Timer tasks send message 0 here so the dismissal runs on that thread instead of the timer
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismisPopupWindow();
                    if (floatView != null)
                        floatView.startTimerCount(3000);
                    break;
            }
        }

        ;
    };

    // ------- 悬浮窗3秒后关闭 计时器 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--------
    public void startPopUpWindowTimerCount() {
        // Cancel first so at most one popup timer is pending.
        cancelPopUpWindowTimerCount();
        isCancelpopUpWindow = false;
        popUpWindowTimer = new Timer();
        popUpWindowTimerTask = new TimerTask() {

            @Override
            public void run() {
                // The flag covers a task that has already started when cancel is called.
                if (!isCancelpopUpWindow)
                    handler.sendEmptyMessage(0);
            }
        };

        // One-shot 3000 ms delay, run on the Timer's own thread.
        popUpWindowTimer.schedule(popUpWindowTimerTask, 3000);
    }

    // 关闭倒数计时器
    public void cancelPopUpWindowTimerCount() {
        isCancelpopUpWindow = true;

        if (popUpWindowTimer != null) {
            popUpWindowTimer.cancel();
            popUpWindowTimer = null;
        }
        if (popUpWindowTimerTask != null) {
            popUpWindowTimerTask.cancel();
            popUpWindowTimerTask = null;
        }
    }

    // -------- 悬浮窗3秒后关闭 计时器 ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑-------

    // 取消悬浮球倒计时
    public void cancelTimerCount() {
        if (floatView != null) {
            floatView.cancelTimerCount();
        }
    }

    /**
     * Unlike removeView, this clears the singleton, even when nothing is displayed, and drops the
     * click listener, so the next getFloatManager builds a new instance.
     */
    public void destroyFloat() {
        if (!isDisplay) {
            instance = null;
            return;
        }
        dismisPopupWindow();
        cancelPopUpWindowTimerCount();
        if (floatView != null)
            floatView.cancelTimerCount();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(floatView);
        floatView = null;
        floatViewClick = null;
        isDisplay = false;
        instance = null;
    }

}
