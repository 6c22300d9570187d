package cn.talbevan.dmlocator.account;

import android.support.design.widget.TabLayout;

import java.util.Arrays;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;

/** Steps the account tests share. */
final class AccountSteps {

    /**
     * A backend account signed in once on the stand-in with the phone's code (loginType 2 unless
     * login gives other name/value pairs, e.g. a social id to bind); returns its user id.
     */
    static int account(AppRun run, String phone, String... login) throws Exception {
        run.server.call(0, "user/sendcode", "phone", phone);
        String[] p = {"loginType", "2", "identifier", phone, "phone", phone, "messageCode", run.server.lastCode(phone)};
        p = Arrays.copyOf(p, p.length + login.length);
        System.arraycopy(login, 0, p, 8, login.length);
        return run.server.call(0, "user/login", p).getJSONObject("items").getInt("userid");
    }

    /** Taps the home page's 我的 tab. */
    static void openAccountTab(AppRun run) {
        TabLayout tabs = run.top().findViewById(R.id.home_tabLayout);
        tabs.getTabAt(3).getCustomView().findViewById(R.id.rlTab).performClick();
        run.settle();
    }
}
