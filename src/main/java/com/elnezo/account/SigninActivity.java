/*
 * Hosts the sign-in dialog. onCreate takes the game id from the launching intent's extras, or uses
 * a fixed default, saves it through PreferebceManager, shows MainDialogFragment and registers with
 * EventBus. CloseEvent and MainDialogCloseEvent posted on the bus end the activity. Each call to
 * finish() first wakes one thread waiting on UserClient.sLock, so a caller blocked there resumes
 * when the sign-in UI closes.
 */
package com.elnezo.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.account.model.event.MainDialogCloseEvent;
import com.elnezo.util.Utils;
import com.drareria.user.UserClient;

import de.greenrobot.event.EventBus;

public class SigninActivity extends FragmentActivity {

    private MainDialogFragment fragment;
    private Bundle bundle;
    private String gameID;
    private boolean isBindShow = false;
    /**
     * Shows msg.obj as a long toast on the main looper, so a message can be sent from any thread;
     * obj must be a String or the cast fails.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(getApplicationContext(),(String)msg.obj, Toast.LENGTH_LONG).show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("janan","oncreate");
        this.setContentView(Utils.getLayout(getApplicationContext(), "activity_main_landscape"));

        Intent intent = getIntent();
        fragment = new MainDialogFragment();

        bundle = intent.getExtras();
        // Launched without extras: the fragment gets a new bundle holding the default game id
        // game2345.
        if(bundle == null){
            bundle = new Bundle();
            bundle.putString("gameid", "game2345");
            fragment.setArguments(bundle);
            gameID = "game2345";
        }else {
            // The fragment receives a shallow copy, so its arguments are a separate Bundle from
            // the bundle field.
            fragment.setArguments((Bundle)bundle.clone());
            gameID = bundle.getString("gameid");
        }
        PreferebceManager preferebceManager = new PreferebceManager(this);
        preferebceManager.setGameId(gameID);
        fragment.show(getSupportFragmentManager(),"dialog");
        // Undone by unregister in onDestroy; both onEventMainThread handlers below are delivered
        // on the main thread.
        EventBus.getDefault().register(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("fuc", "signInonDestroy");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static, so it outlives each instance of this activity; it is set only on the first
     * CloseEvent and never reset here.
     */
    static long lastTime;
    public void onEventMainThread(CloseEvent event) {
        Log.i("janan",""+lastTime);
        // The first CloseEvent finishes the activity; a later one within 1000 ms of that first
        // timestamp is ignored. For example, an event 600 ms after it returns, and one 1500 ms
        // after it finishes.
        if (lastTime <= 0) {
            lastTime = System.currentTimeMillis();
        } else {
            Log.i("janan",""+(System.currentTimeMillis() - lastTime));
            if (System.currentTimeMillis() - lastTime < 1000l) {
                return;
            }
        }
        finish();
    }
    public void onEventMainThread(MainDialogCloseEvent event) {
        // Finishes only while isBindShow is false.
        if (!isBindShow) {
            finish();
        }
    }

    /**
     * The event handlers above reach super.finish() through this override, so they also wake the
     * waiting caller.
     */
    @Override
    public void finish() {
        notifyCaller();
        super.finish();
    }

    private void notifyCaller() {
        // notify() must run while holding sLock; it wakes one waiting thread, and any exception is
        // swallowed so finish still proceeds.
        synchronized (UserClient.sLock) {
            try {
                UserClient.sLock.notify();
            } catch (Exception e) {
            }
        }
    }



}
