/*
 * Shows a one-off event notice over the current activity as a view added directly to the window
 * manager, at most three times per day. The text comes from the static eventContent, which callers
 * set before calling showEventTip; a shown notice clears it. The notice removes itself after five
 * seconds or when its close button is tapped. Its go button opens FloatingActivity with type 活动
 * and removes it too. Removal is skipped once the activity is finishing or its fragment manager is
 * destroyed.
 */
package com.elnezo.account.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.DateUtil;
import com.elnezo.util.Utils;

import java.lang.ref.WeakReference;

public class EventDialogManager {
    /**
     * Daily cap on shown notices; the count is kept in PreferebceManager and reset when the stored
     * date is no longer today.
     */
    private static final int TOAST_TIMES = 3;
    private Context mContext;
    /**
     * Held weakly so that the pending five-second removal does not keep the activity alive;
     * removal is skipped once the activity has been collected.
     */
    private WeakReference<Activity> mWeakReference;
    private PreferebceManager preferebceManager;
    private WindowManager mWdm;
    private View eventView;
    public static String eventContent;
    /**
     * If the activity is null, finishing or has a destroyed fragment manager, every field stays
     * null and showEventTip returns at once.
     */
    private EventDialogManager (Activity a){
        if(a == null || a.isFinishing() || a.getFragmentManager() == null
                || a.getFragmentManager().isDestroyed())
            return;
        mContext = a.getApplicationContext();
        mWeakReference = new WeakReference<>(a);
        preferebceManager = new PreferebceManager(mContext);
        mWdm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
    }
    /**
     * Builds a new manager on each call, so the view a manager removes is only the one that same
     * manager added.
     */
    public static EventDialogManager getInstance(Activity a){
        return new EventDialogManager(a);
    }

    public void showEventTip() {
        if(mContext == null || TextUtils.isEmpty(eventContent))
            return;
        // First call on a new day: reset the counter to 0 and stamp today's date, so the check
        // below passes with toastTime 0.
        if(!DateUtil.isToday(preferebceManager.getEventToastDate())){
            preferebceManager.setEventToastTimes(0);
            preferebceManager.setEventToastDate();
        }
        final int toastTime = preferebceManager.getEventToastTimes();
        // Example: with two notices already shown today, toastTime is 2, so this one shows and the
        // count becomes 3. A fourth call skips this block and leaves eventContent unchanged.
        if(DateUtil.isToday(preferebceManager.getEventToastDate()) && toastTime < TOAST_TIMES){
            Configuration configuration=mContext.getResources().getConfiguration();
            if(configuration.orientation==Configuration.ORIENTATION_LANDSCAPE){
                eventView = LayoutInflater.from(mContext).inflate(Utils.getLayout(mContext, "layout_event_landscape"),
                        null);
            }else if(configuration.orientation==Configuration.ORIENTATION_PORTRAIT){
                eventView = LayoutInflater.from(mContext).inflate(Utils.getLayout(mContext, "layout_event_portrait"),
                        null);
            }
            TextView tv_go = ((TextView) eventView.findViewById(Utils.getId(mContext, "btn_notice")));
            ImageView ivClose = (ImageView) eventView.findViewById(Utils.getId(mContext ,
                    "btn_notice_close"));
            TextView tvContent = (TextView) eventView.findViewById(Utils.getId(mContext,"tv_notice_title"));
            tvContent.setText(eventContent);
            ivClose.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    removeFloatView();
                }
            });
            tv_go.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FloatingActivity.class);
                    intent.putExtra("type", "活动");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    removeFloatView();
                }
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so the activity keeps key focus and touches
            // outside the notice still reach it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // Centered at the top, 40 dp below it, spanning the full width.
            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            params.y = Utils.dip2px(mContext,40);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (mWdm != null) {
                mWdm.addView(eventView, params);
                // Counted only when the view was actually added.
                preferebceManager.setEventToastTimes(toastTime + 1);
                eventView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeFloatView();
                    }
                }, 5 * 1000);
            }
            // Cleared even when mWdm was null, so the same text is not offered again.
            eventContent = "";
        }
    }

    private void removeFloatView(){
        if(mWeakReference == null)
            return;
        Activity mActivity = mWeakReference.get();
        if(mActivity == null || mActivity.isFinishing() || mActivity.getFragmentManager() == null
                || mActivity.getFragmentManager().isDestroyed()|| mWdm == null || eventView == null)
            return;
        // removeViewImmediate detaches synchronously. Nulling eventView makes the second caller
        // return early, whether the close tap or the five-second timer comes first.
        mWdm.removeViewImmediate(eventView);
        eventView = null;
    }

}
