/*
 * Drives PushActivity under Robolectric against a CompanyBackend that is started before and
 * stopped after each test; its requests list records each form the activity sends. push builds the
 * intent for a given ntypes and open starts the activity. action, review, signPad and
 * clickForToast click through the dialogs as a user would, idling the main looper until the toast
 * that ends each round trip. The tests cover the texts and buttons for each type, the upgrade
 * check and download, version comparison, the fields each action sends, validation messages, and
 * failures that keep the dialog open.
 */
package com.peldatix.team.push.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldatix.team.R;
import com.peldatix.team.backend.CompanyBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    private CompanyBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new CompanyBackend("1.9.8", "http://127.0.0.1/team.apk");
        backend.pointApi();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static Intent push(String ntypes) {
        // title and content include ntypes so each type's screen can be told apart; keyword,
        // puserno, pusername and admin reappear as request fields below, for example billno=K1 and
        // userno=1001.
        return new Intent(RuntimeEnvironment.getApplication(), PushActivity.class).putExtra("ntypes", ntypes)
                .putExtra("title", "标题" + ntypes).putExtra("name", "王五").putExtra("time", "09:00")
                .putExtra("content", "内容" + ntypes).putExtra("keyword", "K1").putExtra("puserno", "1001")
                .putExtra("pusername", "张三").putExtra("admin", "9");
    }

    private static PushActivity open(Intent push) {
        return Robolectric.buildActivity(PushActivity.class, push).setup().get();
    }

    /** Clicks btn_02 and returns the dialog it shows. */
    private static Dialog action(PushActivity activity) {
        activity.findViewById(R.id.btn_02).performClick();
        // btn_02 shows its dialog during the click, so the latest dialog is that one; for ntypes 6
        // and 7 it is an AlertDialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view, then waits for the toast that follows and returns its text. */
    private static String clickForToast(View view) throws InterruptedException {
        // Reset first so that a toast from an earlier step is not mistaken for this one.
        ShadowToast.reset();
        view.performClick();
        // Results are posted to the main looper, which Robolectric runs only when it is idled, so
        // the loop idles it every 10 ms, up to 500 times, until a toast appears.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the review dialog, fills it in (signing on the pad when sign is set) and submits. */
    private static Dialog review(PushActivity activity, boolean reject, String reason, boolean sign) throws Exception {
        Dialog dialog = action(activity);
        if (reject) {
            // Pass is left as the dialog's default, which reviewReopenedAfterRejectStartsAtPass
            // checks.
            dialog.findViewById(R.id.rb_c_nopass).performClick();
        }
        ((EditText) dialog.findViewById(R.id.et_contra_reason)).setText(reason);
        if (sign) {
            // With a stroke drawn, 确定 on the pad shows no toast, so null is expected.
            assertEquals(null, signPad(dialog, true));
        }
        // The toast waited for is either the backend's answer or a validation message.
        clickForToast(dialog.findViewById(R.id.btn_con_02));
        return dialog;
    }

    /** Opens the signature pad from the review dialog, draws a stroke or not and presses 确定; returns the toast. */
    private static String signPad(Dialog review, boolean stroke) throws Exception {
        ShadowToast.reset();
        review.findViewById(R.id.ll_con_sign).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        if (stroke) {
            // The pad view is child 0 of write_pad.
            View view = ((ViewGroup) pad.findViewById(R.id.write_pad)).getChildAt(0);
            long now = SystemClock.uptimeMillis();
            // DOWN at (10,10), MOVE to (120,60), then UP: the move draws one line, which is enough
            // for the pad to count as signed.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 60, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 60, 0));
        }
        pad.findViewById(R.id.btn_pad_ok).performClick();
        // The pad closes on 确定 whether or not anything was drawn.
        assertFalse(pad.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * expected is written like a query string, for example "a=checkreimbur&billno=K1". Each listed
     * key must map to exactly that value in the request, and unlisted keys are not checked. Values
     * cannot contain = or &, since the string is split on them.
     */
    private static void assertFields(String expected, Map<String, String> request) {
        for (String field : expected.split("&")) {
            String[] kv = field.split("=");
            assertEquals(kv[0], kv[1], request.get(kv[0]));
        }
    }

    @Test
    public void pushShowsItsMessageAndButton() {
        // The index is ntypes; type 0 has no label because it shows btn_01 instead of btn_02.
        String[] labels = {"", "版本升级", "合同审核", "报销审核", "注册审核", "送货审核", "送货接单", "收货接单"};
        for (int type = 0; type < labels.length; type++) {
            PushActivity activity = open(push(String.valueOf(type)));
            assertEquals("标题" + type, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            // The name line is the name and the time joined by |.
            assertEquals("王五|09:00", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("内容" + type, ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
            Button btn02 = activity.findViewById(R.id.btn_02);
            assertEquals(type == 0, activity.findViewById(R.id.btn_01).getVisibility() == View.VISIBLE);
            assertEquals(type != 0, btn02.getVisibility() == View.VISIBLE);
            if (type != 0) {
                assertEquals(labels[type], btn02.getText().toString());
            }
        }

        PushActivity first = open(push("0"));
        // btn_01 and the back arrow both finish the activity.
        first.findViewById(R.id.btn_01).performClick();
        assertTrue(first.isFinishing());
        PushActivity second = open(push("2"));
        second.findViewById(R.id.iv_back).performClick();
        assertTrue(second.isFinishing());

        ActivityController<PushActivity> controller = Robolectric.buildActivity(PushActivity.class, push("0")).setup();
        // A push delivered through newIntent to the running activity replaces its texts and
        // buttons; here type 0 becomes type 3.
        controller.newIntent(push("3"));
        PushActivity shown = controller.get();
        assertEquals("标题3", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("报销审核", ((Button) shown.findViewById(R.id.btn_02)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.btn_01).getVisibility());
    }

    @Test
    public void upgradeDownloadsOnlyANewerVersion() throws Exception {
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Backend version 1.9.8 leads to one DownloadManager request for the APK, while 1.9.7
        // below gives 已经是最新版本了 and no further request. So the running app compares at least 1.9.7
        // and below 1.9.8.
        clickForToast(open(push("1")).findViewById(R.id.btn_02));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://127.0.0.1/team.apk", shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

        // The old backend is stopped before the new one starts, and pointApi is called again for
        // the replacement.
        backend.stop();
        backend = new CompanyBackend("1.9.7", "http://127.0.0.1/team.apk");
        backend.pointApi();
        assertEquals("已经是最新版本了", clickForToast(open(push("1")).findViewById(R.id.btn_02)));
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void compareVersionComparesNumbersPartByPart() {
        assertEquals(0, PushActivity.compareVersion("1.9.7", "1.9.7"));
        assertEquals(0, PushActivity.compareVersion("1.9.7.0", "1.9.7"));
        assertEquals(1, PushActivity.compareVersion("1.9.7.1", "1.9.7"));
        assertEquals(-1, PushActivity.compareVersion("1.9.7", "1.9.7.1"));
        assertEquals(1, PushActivity.compareVersion("1.10", "1.9"));
        assertEquals(-1, PushActivity.compareVersion("1.9.7", "2.0"));
    }

    @Test
    public void reviewsSendTheDecision() throws Exception {
        // Each row holds the ntypes, the fields sent either way, the field for pass and the field
        // for reject; for example, a rejected contract sends isok=-1 while a rejected
        // reimbursement sends flag=3.
        String[][] reviews = {
                {"2", "a=checkcontract&billno=K1&userno=1001&reason=同意&flag=3", "isok=1", "isok=-1"},
                {"3", "a=checkreimbur&billno=K1&userno=1001&reason=同意", "flag=2", "flag=3"},
                {"4", "a=sethzzreg&hzzregman=1001&certuid=K1&reason=同意", "status=1", "status=-1"},
                {"5", "a=set_team_sendware&certuid=K1&admin=1001&answer=同意", "key=1", "key=-1"}};
        for (String[] row : reviews) {
            for (boolean reject : new boolean[]{false, true}) {
                // Only contracts (2) and reimbursements (3) need a signature.
                boolean signed = row[0].equals("2") || row[0].equals("3");
                PushActivity activity = open(push(row[0]));
                Dialog dialog = review(activity, reject, "同意", signed);
                // The last recorded request is the one this review just sent.
                Map<String, String> request = backend.requests.get(backend.requests.size() - 1);
                assertFields(row[1], request);
                assertFields(reject ? row[3] : row[2], request);
                if (signed) {
                    // The signature arrives Base64-encoded as bosssign; a JPEG starts with the
                    // bytes FF D8, so this checks that the pad was saved as JPEG.
                    byte[] jpeg = Base64.decode(request.get("bosssign"), Base64.DEFAULT);
                    assertEquals((byte) 0xFF, jpeg[0]);
                    assertEquals((byte) 0xD8, jpeg[1]);
                }
                assertFalse(dialog.isShowing());
                // A successful action hides btn_02.
                assertEquals(View.GONE, activity.findViewById(R.id.btn_02).getVisibility());
            }
        }
        // Four types, each passed once and rejected once, make 8 requests, so no action was sent
        // twice.
        assertEquals(8, backend.requests.size());
    }

    @Test
    public void reviewReopenedAfterRejectStartsAtPass() throws Exception {
        for (String[] row : new String[][]{{"2", "isok=1"}, {"3", "flag=2"}, {"4", "status=1"}}) {
            PushActivity activity = open(push(row[0]));
            Dialog first = action(activity);
            first.findViewById(R.id.rb_c_nopass).performClick();
            // btn_con_01 closes the dialog without sending; the dialog reopened by review must
            // start back at pass, so the pass field is what gets checked.
            first.findViewById(R.id.btn_con_01).performClick();
            // Type 4 needs no signature.
            review(activity, false, "同意", !row[0].equals("4"));
            assertFields(row[1], backend.requests.get(backend.requests.size() - 1));
        }
    }

    @Test
    public void reviewNeedsReasonAndSignature() throws Exception {
        for (String type : new String[]{"2", "3", "4", "5"}) {
            Dialog dialog = action(open(push(type)));
            // For every type, an empty reason is refused first and the dialog stays open.
            assertEquals("请输入理由!", clickForToast(dialog.findViewById(R.id.btn_con_02)));
            assertTrue(dialog.isShowing());
        }
        for (String type : new String[]{"2", "3"}) {
            Dialog dialog = action(open(push(type)));
            ((EditText) dialog.findViewById(R.id.et_contra_reason)).setText("同意");
            assertEquals("请签名!", clickForToast(dialog.findViewById(R.id.btn_con_02)));
            // 确定 on an empty pad gives 签名不可为空!, and the review still refuses afterwards with 请签名!.
            assertEquals("签名不可为空!", signPad(dialog, false));
            assertEquals("请签名!", clickForToast(dialog.findViewById(R.id.btn_con_02)));
        }
        // None of the refused attempts reached the backend.
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void ordersAreAcceptedOrCancelled() throws Exception {
        for (String[] row : new String[][]{{"6", "0"}, {"7", "1"}}) {
            PushActivity activity = open(push(row[0]));
            AlertDialog confirm = (AlertDialog) action(activity);
            // Orders are confirmed through the AlertDialog's positive button. ntypes 6 sends key=0
            // and 7 sends key=1. admin comes from the admin extra, and userno and username come
            // from puserno and pusername.
            clickForToast(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
            assertFields("a=set_send_aftersale&certuid=K1&admin=9&userno=1001&username=张三&key=" + row[1],
                    backend.requests.get(backend.requests.size() - 1));
            assertEquals(View.GONE, activity.findViewById(R.id.btn_02).getVisibility());

            AlertDialog cancel = (AlertDialog) action(open(push(row[0])));
            // The negative button sends nothing and shows 取消.
            assertEquals("取消", clickForToast(cancel.getButton(DialogInterface.BUTTON_NEGATIVE)));
        }
        // Only the two confirmations reached the backend.
        assertEquals(2, backend.requests.size());
    }

    @Test
    public void failuresShowTheirMessageAndKeepTheDialog() throws Exception {
        // An empty keyword makes the backend answer 缺少certuid, which is shown unchanged; unlike
        // after a success, the dialog and btn_02 stay.
        PushActivity activity = open(push("4").putExtra("keyword", ""));
        Dialog dialog = review(activity, false, "同意", false);
        assertEquals("缺少certuid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_02).getVisibility());

        // With the backend stopped, the connection fails and the exception's message, beginning
        // "Failed to connect", becomes the toast.
        backend.stop();
        activity = open(push("5"));
        dialog = review(activity, false, "同意", false);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        assertTrue(dialog.isShowing());
    }
}
