/*
 * Walks the phone login screen through three refusals in order, all without a sign-in. First a
 * ten-digit number is refused before any code is sent. Then a correct code with the agreement
 * unticked raises a ConfirmDialog. Last, a wrong code with the box ticked shows an error toast and
 * leaves the screen and the issued code as they were.
 */
package cn.talbevan.dmlocator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.dialog.ConfirmDialog;
import cn.talbevan.dmlocator.model.data.DataCenter;

/** Job 1's checked mistakes: a malformed number, an unticked agreement, a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInMistakesTest {

    @Test
    public void refusesMalformedNumberUntickedAgreementAndWrongCode() throws Exception {
        AppRun run = new AppRun();
        Activity login = run.launch();
        EditText phone = login.findViewById(R.id.phone);
        // Ten digits, one short of the eleven-digit numbers used elsewhere. The null lastCode
        // proves the refusal happened before any request reached the server.
        phone.setText("1380013800");
        run.click(R.id.acp_verifi);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(run.server.lastCode("1380013800"));

        String number = "13900139000";
        phone.setText(number);
        run.click(R.id.acp_verifi);
        run.await(() -> run.server.lastCode(number) != null);
        String code = run.server.lastCode(number);
        ((EditText) login.findViewById(R.id.verification)).setText(code);
        // Here the code is right but the checkbox is still unticked. The latest dialog must be a
        // showing ConfirmDialog, and run.describe() is used both as the assertion message and as
        // the text that must contain the prompt.
        run.click(R.id.login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertTrue(run.describe(), run.describe().contains("请阅读并勾选用户协议"));
        dialog.dismiss();

        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Chooses a six-digit code that differs from the real one for sure. If the server sent
        // 000000, "111111" is used, otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.verification)).setText(wrong);
        run.click(R.id.login);
        run.await(() -> ShadowToast.showedToast("验证码错误"));
        assertEquals(LoginRegisterActivity.class, run.top().getClass());
        // A loginType of at most 1 shows the wrong code changed nothing about the current user.
        assertTrue(DataCenter.getCurrentUserInfo().loginType <= 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed attempt must not use up or replace the issued code, so lastCode still equals
        // the first code.
        assertEquals(code, run.server.lastCode(number));
    }
}
