/*
 * One activity serves several floating-menu pages, chosen in onCreate by the intent's "type"
 * extra, and finishes at once for any other or missing type. Pages read the account from Account's
 * numbered slots: 2 for the name, 3 for the phone and 11 for the coin count. They call the server
 * through controllers that report a success flag and a message, shown as a toast or in tv_result.
 * While the activity lives, a ChargeSuccessEvent refreshes the current page's coin label. The bind
 * page's step is held in oldPhoneCode.
 */
package com.elnezo.account.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.BaseController;
import com.elnezo.account.floating.http.AuthenticationController;
import com.elnezo.account.floating.http.ChangePasswordController;
import com.elnezo.account.floating.http.EventInfo;
import com.elnezo.account.floating.http.GetEventController;
import com.elnezo.account.floating.http.GiftController;
import com.elnezo.account.floating.http.GiftInfo;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.ChargeSuccessEvent;
import com.elnezo.http.DataUtils;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The floating menu's pages, one for each extra "type": 个人中心, bindPhone, 礼包, 代金券, 活动.
 */
public class FloatingActivity extends Activity {
    private TextView coinView;
    /**
     * The prefix shown before the coin count; each page with a coin display sets it together with
     * coinView.
     */
    private String coinLabel;
    /** The old phone's code once it passed checkVerifyCode; null before. */
    private String oldPhoneCode;

    /** Shows the server's message to the player. */
    private BaseController.SigninCallBack toastCallBack = new BaseController.SigninCallBack() {
        @Override
        public void callback(boolean isSuccess, String msg) {
            toast(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any page is built and unregistered in onDestroy, so events in between
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
        String type = getIntent().getStringExtra("type");
        if ("个人中心".equals(type)) {
            showCenter();
        } else if ("bindPhone".equals(type)) {
            showBindPhone();
        } else if ("礼包".equals(type)) {
            showGift();
        } else if ("代金券".equals(type)) {
            showList("代金券");
            // On the voucher page the title view doubles as the coin display, so the 代金券 title is
            // at once replaced by the balance line.
            coinView = (TextView) view("tv_title");
            coinLabel = "代金券余额：";
            showCoinNum();
        } else if ("活动".equals(type)) {
            showEvent();
        } else {
            // A null or unknown type shows nothing.
            finish();
        }
    }

    private void showCenter() {
        setContentView(Utils.getLayout(this, "floating_center"));
        ((TextView) view("tv_name")).setText("账号：" + Account.getExistedInstance().getUserInfo(2, this));
        coinView = (TextView) view("tv_coin");
        coinLabel = "代金券：";
        showCoinNum();
        view("btn_change_password").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // text() trims both password fields, so leading and trailing spaces never reach
                // the server.
                new ChangePasswordController().changePassword(FloatingActivity.this,
                        text("et_old_password"), text("et_new_password"), toastCallBack);
            }
        });
        view("btn_authentication").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and id number are passed to DataUtils.getData under the keys name and
                // idCard; the reply message is toasted whatever the outcome.
                new AuthenticationController().authentication(FloatingActivity.this,
                        DataUtils.getData(FloatingActivity.this, "name", text("et_real_name"),
                                "idCard", text("et_id_number")),
                        new AuthenticationController.AuthenCallback() {
                            @Override
                            public void authenCallback(boolean isSuccess, String msg) {
                                toast(msg);
                            }
                        });
            }
        });
        view("btn_bind_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a second instance of this activity for the bind page, leaving the center
                // page underneath.
                Intent intent = new Intent(FloatingActivity.this, FloatingActivity.class);
                intent.putExtra("type", "bindPhone");
                startActivity(intent);
            }
        });
    }

    /**
     * With no phone bound: phone, code, bind. With one bound: a code to the old phone first, then
     * the new phone and its code.
     */
    private void showBindPhone() {
        setContentView(Utils.getLayout(this, "floating_bind_phone"));
        final BindTelController controller = new BindTelController(this);
        final String boundPhone = Account.getExistedInstance().getUserInfo(3, this);
        // Any non-empty stored phone means edit mode, which starts by verifying the old phone.
        final boolean isEdit = !TextUtils.isEmpty(boundPhone);
        ((TextView) view("tv_bind_title")).setText(isEdit ? "验证原手机 " + boundPhone : "绑定手机");
        view("et_phone").setVisibility(isEdit ? View.GONE : View.VISIBLE);
        final BaseController.SigninCallBack boundCallBack = new BaseController.SigninCallBack() {
            @Override
            public void callback(boolean isSuccess, String msg) {
                toast(msg);
                if (isSuccess) {
                    // The stored phone is taken from et_phone when the reply arrives, and finish
                    // closes only this bind page.
                    Account.getExistedInstance().setUserInfo(3, text("et_phone"), FloatingActivity.this);
                    finish();
                }
            }
        };
        view("btn_send_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states pick the code request: a new binding, verification of the old
                // phone, or, once oldPhoneCode is set, a code for the new phone sent along with
                // the verified old code.
                if (!isEdit) {
                    controller.sendBindCode(text("et_phone"), toastCallBack);
                } else if (oldPhoneCode == null) {
                    controller.sendVerifyCode(toastCallBack);
                } else {
                    controller.sendEditCode(text("et_phone"), oldPhoneCode, toastCallBack);
                }
            }
        });
        view("btn_bind").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three states: bind directly, edit to the new phone once the old code
                // has passed, or check the old phone's code first.
                final String code = text("et_code");
                if (!isEdit) {
                    controller.bindTel(text("et_phone"), code, boundCallBack);
                } else if (oldPhoneCode != null) {
                    controller.editTel(text("et_phone"), code, boundCallBack);
                } else {
                    controller.checkVerifyCode(code, new BaseController.SigninCallBack() {
                        @Override
                        public void callback(boolean isSuccess, String msg) {
                            toast(msg);
                            if (isSuccess) {
                                // Keeping the code moves the page to its second step: both buttons
                                // now take the new-phone branch, the phone field appears and the
                                // code field is cleared for the new code.
                                oldPhoneCode = code;
                                ((TextView) view("tv_bind_title")).setText("绑定新手机");
                                view("et_phone").setVisibility(View.VISIBLE);
                                ((TextView) view("et_code")).setText("");
                            }
                        }
                    });
                }
            }
        });
    }

    private void showGift() {
        showList("礼包");
        final GiftController controller = new GiftController();
        // Each gift becomes a button showing what is left, giftTotal minus giftSend, e.g. 100
        // total and 30 sent shows 剩余70.
        controller.getGift(this, DataUtils.getData(this), new GiftController.GiftCallback() {
            @Override
            public void giftResult(boolean isSuccess, String msg, List<GiftInfo> infos) {
                if (!isSuccess) {
                    showResult(msg);
                    return;
                }
                for (final GiftInfo info : infos) {
                    Button button = new Button(FloatingActivity.this);
                    button.setText(info.name + "：" + info.content + "（剩余" + (info.giftTotal - info.giftSend) + "）");
                    // The list callback also handles claim replies, so a button click ends in
                    // refreshGiftResult.
                    final GiftController.GiftCallback callback = this;
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.refreshGift(FloatingActivity.this,
                                    DataUtils.getData(FloatingActivity.this, "giftId", info.id), callback);
                        }
                    });
                    ((LinearLayout) view("ll_list")).addView(button);
                }
            }

            @Override
            public void refreshGiftResult(int errcode, String msg, String giftcode, int giftsend, int gifttotal) {
                // errcode 0 shows the claimed code with what is left over the total, e.g.
                // 剩余70/100; any other errcode shows the server's message.
                showResult(errcode == 0 ? "礼包码：" + giftcode + "，剩余" + (gifttotal - giftsend) + "/" + gifttotal : msg);
            }
        });
    }

    private void showEvent() {
        showList("活动");
        new GetEventController().getEvent(this, DataUtils.getData(this), new GetEventController.GetEventCallback() {
            @Override
            public void getResult(boolean isSuccess, String msg, EventInfo eventInfo) {
                if (!isSuccess) {
                    showResult(msg);
                    return;
                }
                // Each event adds a plain TextView with its title above its content; an empty list
                // leaves only the page title.
                for (EventInfo.Event event : eventInfo.events) {
                    TextView textView = new TextView(FloatingActivity.this);
                    textView.setText(event.title + "\n" + event.content);
                    ((LinearLayout) view("ll_list")).addView(textView);
                }
            }
        });
    }

    /**
     * The gift, voucher and event pages share this list layout; rows go into ll_list and messages
     * into tv_result.
     */
    private void showList(String title) {
        setContentView(Utils.getLayout(this, "floating_list"));
        ((TextView) view("tv_title")).setText(title);
    }

    private void showResult(String msg) {
        ((TextView) view("tv_result")).setText(msg);
    }

    private void showCoinNum() {
        // Re-reads slot 11 from Account on each call instead of keeping it.
        coinView.setText(coinLabel + Account.getExistedInstance().getUserInfo(11, this));
    }

    public void onEventMainThread(ChargeSuccessEvent event) {
        // Pages without a coin display leave coinView null and ignore the event; EventBus calls
        // onEventMainThread on the main thread, so views can be set directly.
        if (coinView != null) {
            showCoinNum();
        }
    }

    private View view(String id) {
        return findViewById(Utils.getId(this, id));
    }

    private String text(String id) {
        // The id must exist in the current layout; otherwise view returns null and this throws.
        return ((TextView) view(id)).getText().toString().trim();
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
