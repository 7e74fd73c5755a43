/*
 * Robolectric tests of the SDK's floating pages, each a FloatingActivity opened with a type extra,
 * run against a stub server whose accounts, sent codes and stall time the tests set and read.
 * Actions are driven by typing and clicking, then waiting for the toast or text that answers them,
 * since replies arrive asynchronously.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnezo.account.floating.FloatManager;
import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.model.Account;
import com.zenvivel.hgame.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FloatingPagesTest extends SdkTestBase {

    private Activity page(String type) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(FloatingActivity.class,
                new Intent(game, FloatingActivity.class).putExtra("type", type)).setup().get();
    }

    private static String text(Activity page, String view) {
        return ((TextView) page.findViewById(id(view))).getText().toString();
    }

    /** Clicks the control and waits for the toast that answers it. */
    private static void clickFor(Activity page, String view, String toast) throws Exception {
        // Clearing toasts first keeps an earlier toast from satisfying the wait.
        ShadowToast.reset();
        page.findViewById(id(view)).performClick();
        // Waits for any toast, then requires the latest to be the expected text, so a different
        // answer fails rather than being waited past.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void waitForCode(String phone) throws Exception {
        // The stub records each code it sends under its phone, so this waits until the send has
        // reached it.
        waitFor(() -> StubServer.codes.containsKey(phone));
    }

    @Test
    public void centerShowsTheAccountAndChangesPasswordAndRealName() throws Exception {
        String name = signedIn();
        Activity page = page("个人中心");
        assertEquals("账号：" + name, text(page, "tv_name"));
        StubServer.accounts.get(name).coins = 7;
        // A refresh updates the open page's balance text without reopening it.
        FloatManager.GetCoinNum(game);
        waitFor(() -> text(page, "tv_coin").equals("代金券：7"));
        type(page.findViewById(id("et_old_password")), "wrong1");
        type(page.findViewById(id("et_new_password")), "secret2");
        // A wrong old password is refused; the same new password is then retried with the right
        // one.
        clickFor(page, "btn_change_password", "原密码错误");
        type(page.findViewById(id("et_old_password")), "secret1");
        clickFor(page, "btn_change_password", "密码修改成功");
        // After the change the stored cookie, key 15, equals the stub's current cookie for the
        // account.
        assertEquals(StubServer.accounts.get(name).cookie, Account.getExistedInstance().getUserInfo(15, game));
        type(page.findViewById(id("et_real_name")), "张三");
        type(page.findViewById(id("et_id_number")), "1101011990030");
        clickFor(page, "btn_authentication", "请填写正确的姓名和身份证号");
        type(page.findViewById(id("et_id_number")), "110101199003071234");
        clickFor(page, "btn_authentication", "认证成功");
        // The birthday that the id number carries, 19900307, ends up stored as key 17 in the form
        // 1990-03-07.
        assertEquals("1990-03-07", Account.getExistedInstance().getUserInfo(17, game));
        page.findViewById(id("btn_bind_phone")).performClick();
        assertEquals("bindPhone", shadowOf(page).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void bindPhoneBindsAPhoneThenChangesIt() throws Exception {
        String name = signedIn();
        // 138 plus the first 8 digits of nanoTime makes an 11-digit phone that is new on each run,
        // so the stub holds no code or binding for it.
        String phone = "138" + String.valueOf(System.nanoTime()).substring(0, 8);
        Activity page = page("bindPhone");
        type(page.findViewById(id("et_phone")), phone);
        clickFor(page, "btn_send_code", "验证码已发送");
        // A made-up code is refused before the one the stub actually sent is typed.
        type(page.findViewById(id("et_code")), "000000");
        clickFor(page, "btn_bind", "验证码错误");
        type(page.findViewById(id("et_code")), StubServer.codes.get(phone));
        clickFor(page, "btn_bind", "绑定成功");
        assertTrue(page.isFinishing());
        assertEquals(phone, Account.getExistedInstance().getUserInfo(3, game));

        page = page("bindPhone");
        // With a phone already bound the page opens in verify mode: the title names the old phone
        // and the phone field is hidden.
        assertEquals("验证原手机 " + phone, text(page, "tv_bind_title"));
        assertEquals(View.GONE, page.findViewById(id("et_phone")).getVisibility());
        // Dropping the first code means the lookup below can only return the one sent for this
        // verification.
        StubServer.codes.remove(phone);
        clickFor(page, "btn_send_code", "验证码已发送");
        type(page.findViewById(id("et_code")), StubServer.codes.get(phone));
        // Once the old phone is verified, the new number is typed into the phone field.
        clickFor(page, "btn_bind", "验证成功");
        // The same digits behind 139, so it differs from the bound phone.
        String newPhone = "139" + phone.substring(3);
        type(page.findViewById(id("et_phone")), newPhone);
        clickFor(page, "btn_send_code", "验证码已发送");
        type(page.findViewById(id("et_code")), StubServer.codes.get(newPhone));
        clickFor(page, "btn_bind", "修改成功");
        assertEquals(newPhone, Account.getExistedInstance().getUserInfo(3, game));
        // The change is saved both locally under key 3 and on the stub's account.
        assertEquals(newPhone, StubServer.accounts.get(name).phone);
    }

    @Test
    public void aStalledServerTimesOutAsANetworkFailure() throws Exception {
        signedIn();
        Activity page = page("bindPhone");
        type(page.findViewById(id("et_phone")), "13800000000");
        // With every reply held for 8 s, the send must end in the network-failure toast.
        StubServer.stallMillis = 8000;
        clickFor(page, "btn_send_code", "网络连接失败，请重试");
    }

    @Test
    public void giftsListAndTakingOneShowsItsCodeAndWhatIsLeft() throws Exception {
        signedIn();
        Activity page = page("礼包");
        ViewGroup list = page.findViewById(id("ll_list"));
        // The stub's two gifts are listed as one text row each.
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Clicks the row that starts with the beginner gift showing 3 left.
            if (((TextView) list.getChildAt(i)).getText().toString().startsWith("新手礼包：金币x100（剩余3）")) {
                list.getChildAt(i).performClick();
            }
        }
        waitFor(() -> !text(page, "tv_result").isEmpty());
        // The result shows a code of G1- and six digits, and the stock now at 2 of 3.
        assertTrue(text(page, "tv_result").matches("礼包码：G1-\\d{6}，剩余2/3"));
    }

    @Test
    public void coinPageShowsTheBalanceAndRefreshes() throws Exception {
        String name = signedIn();
        Activity page = page("代金券");
        // Opened before any refresh, the balance label has no number.
        assertEquals("代金券余额：", text(page, "tv_title"));
        StubServer.accounts.get(name).coins = 30;
        FloatManager.GetCoinNum(game);
        waitFor(() -> text(page, "tv_title").equals("代金券余额：30"));
    }

    @Test
    public void eventsPageListsTheEvents() throws Exception {
        signedIn();
        Activity page = page("活动");
        ViewGroup list = page.findViewById(id("ll_list"));
        waitFor(() -> list.getChildCount() == 2);
        // The first row starts with the event's title followed by a line break.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("双倍金币\n"));
    }
}
