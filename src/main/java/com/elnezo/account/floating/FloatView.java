/*
 * A draggable floating ball in an application window. The constructor fills the given LayoutParams
 * for a 48 dp square at the left or right screen edge, taking the side from stored preferences. A
 * move beyond the touch slop becomes a drag that shifts the window and notifies OnMoveListener. On
 * release the ball snaps to the nearer edge, saves that side and schedules a tuck 3 seconds later.
 * Any new touch cancels a pending tuck and brings a tucked ball back.
 */
package com.elnezo.account.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Utils;

/**
 * The floating ball: dragged it moves, released it settles at the nearer side edge and stores
 * that side; a tap without a drag is a click. The timer tucks it half behind its edge.
 */
public class FloatView extends ImageView {
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private PreferebceManager preferebceManager;
    private OnMoveListener onMoveListener;
    private int size;
    private int touchSlop;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean isMoving;
    /**
     * True while the ball sits half off-screen; cancelTimerCount checks it to know whether x must
     * be restored.
     */
    private boolean isTucked;
    private Runnable tuckRunnable = new Runnable() {
        @Override
        public void run() {
            isTucked = true;
            // Shifts half the size past the stored edge, e.g. on a 1080 px screen with size 144:
            // right gives 936 + 72 = 1008, left gives -72.
            params.x = getEdgeX(preferebceManager.isDisplayRight()) + (preferebceManager.isDisplayRight() ? 1 : -1) * size / 2;
            updateLayout();
        }
    };

    public interface OnMoveListener {
        void onMove();
    }

    public FloatView(Context context, WindowManager.LayoutParams params) {
        super(context);
        this.params = params;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        preferebceManager = new PreferebceManager(context.getApplicationContext());
        // 48 dp in pixels, e.g. 144 at density 3; used for width, height and edge offsets.
        size = Utils.dip2px(context, 48);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setImageResource(Utils.getDrawable(context, "float_ball"));
        setScaleType(ScaleType.FIT_XY);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = size;
        params.height = size;
        params.x = getEdgeX(preferebceManager.isDisplayRight());
        // A y the caller already set is kept; only 0 is replaced by a third of the screen height,
        // e.g. 640 on a 1920 px screen.
        if (params.y == 0) {
            params.y = getResources().getDisplayMetrics().heightPixels / 3;
        }
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.onMoveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch on a tucked ball first pulls it back to the edge, so the drag starts
                // from the edge x.
                cancelTimerCount();
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                isMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, the drag stays on even if the finger comes back near the
                // start; x follows the raw offset, e.g. down at 100 and now at 160 moves x by 60.
                if (isMoving || Math.hypot(dx, dy) >= touchSlop) {
                    isMoving = true;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    updateLayout();
                    if (onMoveListener != null) {
                        onMoveListener.onMove();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMoving) {
                    performClick();
                } else {
                    // The ball's center is compared with the screen's midpoint, e.g. size 144 on a
                    // 1080 px screen at x 400 gives center 472, below 540, so the ball goes left
                    // to 0.
                    boolean isRight = params.x + size / 2 > getResources().getDisplayMetrics().widthPixels / 2;
                    preferebceManager.setDisplayRight(isRight);
                    params.x = getEdgeX(isRight);
                    updateLayout();
                    startTimerCount(3000);
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Tucks the ball half behind its edge after millis.
     */
    public void startTimerCount(int millis) {
        // Removing first keeps only one tuck pending, so a second call restarts the delay.
        removeCallbacks(tuckRunnable);
        postDelayed(tuckRunnable, millis);
    }

    /**
     * Cancels the tuck and brings a tucked ball back.
     */
    public void cancelTimerCount() {
        removeCallbacks(tuckRunnable);
        if (isTucked) {
            isTucked = false;
            params.x = getEdgeX(preferebceManager.isDisplayRight());
            updateLayout();
        }
    }

    private int getEdgeX(boolean isRight) {
        return isRight ? getResources().getDisplayMetrics().widthPixels - size : 0;
    }

    private void updateLayout() {
        // Updates only while the view is attached, because updateViewLayout needs a view that has
        // already been added to the window manager.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }
}
