/*
 * Shows one pushed message whose text, type and ids come from intent extras, and turns the second
 * button into the action for that message type. The action can be an app update check, a review of
 * a contract, reimbursement, registration or delivery (a reason is always required and a drawn
 * signature sometimes), or accepting an after-sale order. getdata stores the type and ids in
 * fields and sets the labels. The btn_02 handler switches on the stored type only when clicked, so
 * a later onNewIntent changes which action runs. Each review dialog's radio listener writes the
 * decision into a per-type field, and its submit handler sends that value with the ids through
 * OkHttpUtils. A reply status of "0" hides btn_02, and other statuses only show the server
 * message.
 */
package com.peldatix.team.push.huawei;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldatix.team.R;
import com.peldatix.team.push.huawei.bean.ReCallBean;
import com.peldatix.team.push.huawei.bean.Version;
import com.peldatix.team.upgrade.UpdateDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 推送消息详情页，按消息类型提供升级、审核、接单等操作
 */
public class PushActivity extends AppCompatActivity {
    private ImageView mIv;
    /**
     * Shared by the contract and reimbursement dialogs. It is cleared each time either dialog
     * opens, and both submit handlers refuse to send while it is null.
     */
    private Bitmap boss_mSignBitmap; //签名
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_content;
    private Button btn_01;
    private Button btn_02;
    private Message msg;
    /**
     * Message type from the "ntypes" extra, "0" to "7". It chooses the button labels in getdata
     * and the branch taken when btn_02 is clicked.
     */
    private String newtype;
    /**
     * Contract decision, sent as "isok": "1" to approve, "-1" to reject. Each new dialog resets it
     * to "1" by re-checking the pass button.
     */
    private String iok = "1";
    /**
     * Reimbursement decision, sent as "flag": "2" for pass, "3" for fail.
     */
    private String iok2 = "2";
    /**
     * Registration decision, sent as "status": "1" or "-1".
     */
    private String iok3 = "1";
    /**
     * Delivery decision, sent as "key": "1" or "-1".
     */
    private String iok4 = "1";

    /**
     * keyword is the record number sent with every review and accept request. It appears as billno
     * for contracts and reimbursements and as certuid for the other types.
     */
    private String keyword;
    /**
     * The acting user's number. It is sent as userno, hzzregman or admin depending on the type.
     */
    private String puserno;
    /**
     * pusername and admin are read from the intent but only the after-sale accept requests of
     * types 6 and 7 send them.
     */
    private String pusername;
    private String admin;

    /**
     * Binds the views and registers every click handler before getdata fills the fields. The
     * handlers read newtype, keyword and the user ids only at click time, not when they are
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        tv_title = findViewById(R.id.tv_title);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        btn_01 = findViewById(R.id.btn_01);
        btn_02 = findViewById(R.id.btn_02);
        mIv = findViewById(R.id.iv_back);
        // The back icon and btn_01 both just close this screen.
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushActivity.this.finish();
            }
        });

        btn_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushActivity.this.finish();
            }
        });

        // The action button. Every successful server reply hides it, and it stays hidden until a
        // new intent shows it again through getdata.
        btn_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch reads the fields filled by getdata. A type outside the listed cases
                // falls through the switch and does nothing.
                switch (newtype) {
                    // Type "0" has no action, and getdata hides this button for it.
                    case "0":
                        break;
                    case "1":   // app版本升级
                        // Fetches the latest version info from update_app. goUppdate then decides
                        // between downloading and reporting that the app is current.
                        OkHttpUtils.getAppAsync(Api.update_app, null, new OkHttpUtils.ResultCallback<Version>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // Concatenating with "" turns a null exception message into the
                                // text "null".
                                Toast.makeText(PushActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(Version response) {
                                Log.d("HQH", getVerName(PushActivity.this));

                                Toast.makeText(PushActivity.this, "正在下载中", Toast.LENGTH_LONG).show();
                                goUppdate(response);
                            }
                        });
                        break;
                    case "2":   // 合同审核

                        // Builds the review form from the shared contra_select_item layout. Types
                        // 2 to 5 each inflate their own copy, so their views and listeners never
                        // mix.
                        View v = LayoutInflater.from(PushActivity.this).inflate(R.layout.contra_select_item, null); //组件转View
                        final TextView tv_cont_ftitle = v.findViewById(R.id.tv_cont_ftitle);
                        final RadioGroup group = v.findViewById(R.id.constatus);
                        final RadioButton rb_pass = v.findViewById(R.id.rb_c_pass);
                        final RadioButton rb_nopass = v.findViewById(R.id.rb_c_nopass);
                        final EditText et_contra_reason = v.findViewById(R.id.et_contra_reason);
                        final Button btn_cancel = v.findViewById(R.id.btn_con_01);
                        final Button btn_submit = v.findViewById(R.id.btn_con_02);

                        // Signature row. Tapping it opens the drawing pad, and the preview image
                        // replaces the hint text once a signature exists.
                        final LinearLayout layout = v.findViewById(R.id.ll_con_sign);
                        final TextView tv_con_sign = v.findViewById(R.id.tv_con_sign);
                        final ImageView iv_con_sing = v.findViewById(R.id.iv_con_sing);

                        tv_cont_ftitle.setText("合同审核");

                        // Maps the checked radio button into iok, the value later sent as isok.
                        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {

                                switch (checkedId) {
                                    case R.id.rb_c_pass: // 同意
                                        iok = "1";
                                        break;

                                    case R.id.rb_c_nopass: // 拒绝
                                        iok = "-1";
                                        break;
                                }
                            }
                        });
                        // The listener is registered first, so checking the default here fires it
                        // and resets iok to "1". Without that, a new dialog could silently reuse a
                        // "-1" left by an earlier reject.
                        rb_pass.setChecked(true);
                        boss_mSignBitmap = null; // 新打开的对话框尚未签名

                        AlertDialog.Builder builder = new AlertDialog.Builder(PushActivity.this);

                        // With cancel disabled, neither an outside tap nor the back key closes the
                        // form. Only the cancel button or a successful submit can dismiss it.
                        builder.setCancelable(false); // 设置点击屏幕Dialog不消失

                        //AlertDialog.Builder.setView(View)  设置自定义的布局  取代AlertDialog自带的对话框的内容区域
                        builder.setView(v);
                        // show() returns the dialog, kept final so the cancel and submit handlers
                        // can dismiss it.
                        final AlertDialog dialog = builder.show();

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The pad reports its result through refreshActivity. The object
                                // is cast to Bitmap, and null means nothing usable was drawn.
                                WritePadDialog writeDialog = new WritePadDialog(
                                        PushActivity.this, new DialogListener() {
                                    @Override
                                    public void refreshActivity(Object object) {
                                        boss_mSignBitmap = (Bitmap) object;
                                        // A null result leaves boss_mSignBitmap null, so the next
                                        // submit asks for a signature again.
                                        if (boss_mSignBitmap != null) {
                                            iv_con_sing.setImageBitmap(boss_mSignBitmap);
                                            iv_con_sing.setVisibility(View.VISIBLE);
                                            tv_con_sign.setVisibility(View.GONE);
                                        } else {
                                            Toast.makeText(PushActivity.this, "签名不可为空!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                writeDialog.show();
                            }
                        });

                        // Cancel discards the form. Nothing is sent and the action button stays
                        // visible for another attempt.
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Checks run in a fixed order: an empty reason is reported first,
                                // then a missing signature. The request is built only when both
                                // are present.
                                if (et_contra_reason.getText().toString() != null
                                        && !"".equals(et_contra_reason.getText().toString())) {
                                    if (boss_mSignBitmap == null) {
                                        Toast.makeText(PushActivity.this, "请签名!", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // The signature is sent as JPEG bytes encoded in Base64 inside
                                    // the JSON body.
                                    String base64_Sign = bitmapToBase64(boss_mSignBitmap);
                                    Log.w("UU", base64_Sign);

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("billno", keyword);
                                    map.put("userno", puserno);
                                    map.put("reason", et_contra_reason.getText().toString());
                                    map.put("bosssign", base64_Sign);
                                    map.put("flag", "3"); // 审核合同
                                    // Carries the radio choice. For example, choosing reject and
                                    // submitting sends "isok":"-1" together with "flag":"3".
                                    map.put("isok", iok);

                                    // The map is serialized with Gson and posted as the JSON body
                                    // to checkcontract.
                                    String jm1 = new Gson().toJson(map);

                                    OkHttpUtils.postJsonDataAsync(Api.checkcontract, jm1, new OkHttpUtils.ResultCallback<ReCallBean>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Toast.makeText(PushActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(ReCallBean response) {
                                            // The server message is shown for every reply, whether
                                            // or not it succeeded.
                                            Toast.makeText(PushActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                                            // Only status "0" counts as success: the dialog closes
                                            // and btn_02 is hidden. Any other status keeps the
                                            // dialog open with its input for another try.
                                            if ("0".equals(response.getStatus())) {
                                                dialog.dismiss();
                                                btn_02.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(PushActivity.this, "请输入理由!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        break;

                    case "3": // 报销审核

                        // Reimbursement review. It follows the contract flow with its own copies
                        // of the views and its own decision field.
                        View v2 = LayoutInflater.from(PushActivity.this).inflate(R.layout.contra_select_item, null); //组件转View
                        final TextView tv_cont_ftitle2 = v2.findViewById(R.id.tv_cont_ftitle);
                        final RadioGroup group2 = v2.findViewById(R.id.constatus);
                        final RadioButton rb_pass2 = v2.findViewById(R.id.rb_c_pass);
                        final RadioButton rb_nopass2 = v2.findViewById(R.id.rb_c_nopass);
                        final EditText et_contra_reason2 = v2.findViewById(R.id.et_contra_reason);
                        final Button btn_cancel2 = v2.findViewById(R.id.btn_con_01);
                        final Button btn_submit2 = v2.findViewById(R.id.btn_con_02);

                        final LinearLayout layout2 = v2.findViewById(R.id.ll_con_sign);
                        final TextView tv_con_sign2 = v2.findViewById(R.id.tv_con_sign);
                        final ImageView iv_con_sing2 = v2.findViewById(R.id.iv_con_sing);

                        tv_cont_ftitle2.setText("报销审核");

                        // Maps the checked radio button into iok2, which is sent as flag.
                        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {

                                switch (checkedId) {
                                    case R.id.rb_c_pass: // 审核通过
                                        iok2 = "2";
                                        break;

                                    case R.id.rb_c_nopass: // 审核不通过
                                        iok2 = "3";
                                        break;
                                }
                            }
                        });
                        // Fires the listener above, so iok2 starts at "2" (pass) for every new
                        // dialog.
                        rb_pass2.setChecked(true);
                        boss_mSignBitmap = null; // 新打开的对话框尚未签名

                        AlertDialog.Builder builder3 = new AlertDialog.Builder(PushActivity.this);

                        builder3.setCancelable(false); // 设置点击屏幕Dialog不消失

                        //AlertDialog.Builder.setView(View)  设置自定义的布局  取代AlertDialog自带的对话框的内容区域
                        builder3.setView(v2);
                        final AlertDialog dialog3 = builder3.show();

                        // Same signature pad as the contract case. It writes into the same shared
                        // bitmap field, which was just cleared for this dialog.
                        layout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WritePadDialog writeDialog = new WritePadDialog(
                                        PushActivity.this, new DialogListener() {
                                    @Override
                                    public void refreshActivity(Object object) {
                                        boss_mSignBitmap = (Bitmap) object;

                                        if (boss_mSignBitmap != null) {
                                            iv_con_sing2.setImageBitmap(boss_mSignBitmap);
                                            iv_con_sing2.setVisibility(View.VISIBLE);
                                            tv_con_sign2.setVisibility(View.GONE);
                                        } else {
                                            Toast.makeText(PushActivity.this, "签名不可为空!", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });
                                writeDialog.show();
                            }
                        });

                        btn_cancel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog3.dismiss();
                            }
                        });

                        btn_submit2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The reason is checked first, then the signature, exactly as in
                                // the contract case.
                                if (et_contra_reason2.getText().toString() != null
                                        && !"".equals(et_contra_reason2.getText().toString())) {
                                    if (boss_mSignBitmap == null) {
                                        Toast.makeText(PushActivity.this, "请签名!", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    String base64_Sign = bitmapToBase64(boss_mSignBitmap);

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("billno", keyword);
                                    map.put("userno", puserno);
                                    map.put("reason", et_contra_reason2.getText().toString());
                                    map.put("bosssign", base64_Sign);
                                    // Unlike the contract request there is no isok key. The
                                    // decision itself goes into flag, so a rejection sends
                                    // "flag":"3".
                                    map.put("flag", iok2); // 审核报销

                                    String jm2 = new Gson().toJson(map);

                                    // Posted as JSON to checkreimbur. Success closes the dialog
                                    // and hides btn_02.
                                    OkHttpUtils.postJsonDataAsync(Api.checkreimbur, jm2, new OkHttpUtils.ResultCallback<ReCallBean>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Toast.makeText(PushActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();

                                        }

                                        @Override
                                        public void onResponse(ReCallBean response) {
                                            Toast.makeText(PushActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                                            if ("0".equals(response.getStatus())) {
                                                dialog3.dismiss();
                                                btn_02.setVisibility(View.GONE);
                                            }

                                        }
                                    });

                                } else {
                                    Toast.makeText(PushActivity.this, "请输入理由!", Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                        break;

                    case "4":   // 注册审核

                        // Registration review. It uses the same form, but no signature is
                        // collected.
                        View v4 = LayoutInflater.from(PushActivity.this).inflate(R.layout.contra_select_item, null); //组件转View
                        final TextView tv_cont_ftitle4 = v4.findViewById(R.id.tv_cont_ftitle);
                        final RadioGroup group4 = v4.findViewById(R.id.constatus);
                        final RadioButton rb_pass4 = v4.findViewById(R.id.rb_c_pass);
                        final RadioButton rb_nopass4 = v4.findViewById(R.id.rb_c_nopass);
                        final EditText et_contra_reason4 = v4.findViewById(R.id.et_contra_reason);
                        final Button btn_cancel4 = v4.findViewById(R.id.btn_con_01);
                        final Button btn_submit4 = v4.findViewById(R.id.btn_con_02);

                        LinearLayout layout4 = v4.findViewById(R.id.ll_con_sign);
                        final TextView tv_con_sign4 = v4.findViewById(R.id.tv_con_sign);
                        final ImageView iv_con_sing4 = v4.findViewById(R.id.iv_con_sing);

                        tv_cont_ftitle4.setText("注册审核");

                        // Maps the checked radio button into iok3, which is sent as status.
                        group4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {

                                switch (checkedId) {
                                    case R.id.rb_c_pass: // 同意
                                        iok3 = "1"; //审核通过
                                        break;

                                    case R.id.rb_c_nopass: // 拒绝
                                        iok3 = "-1"; //审核不通过
                                        break;
                                }
                            }
                        });
                        // Fires the listener, so iok3 starts at "1" for each new dialog.
                        rb_pass4.setChecked(true);

                        AlertDialog.Builder builder4 = new AlertDialog.Builder(PushActivity.this);

                        builder4.setCancelable(false); // 设置点击屏幕Dialog不消失

                        //AlertDialog.Builder.setView(View)  设置自定义的布局  取代AlertDialog自带的对话框的内容区域
                        builder4.setView(v4);
                        final AlertDialog dialog4 = builder4.show();

                        // The signature row is hidden after the dialog is shown, so this form
                        // needs only a decision and a reason.
                        layout4.setVisibility(View.GONE);

                        btn_cancel4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog4.dismiss();
                            }
                        });

                        btn_submit4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the reason is required here, because no signature check
                                // exists for this type.
                                if (et_contra_reason4.getText().toString() != null
                                        && !"".equals(et_contra_reason4.getText().toString())) {

                                    // Passed as a string map to getDataAsync rather than posted as
                                    // JSON. For example, rejecting with the reason "x" sends
                                    // status "-1" and reason "x" along with the two ids.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("hzzregman", puserno); // 用户编号
                                    map.put("certuid", keyword);   // 注册证号
                                    map.put("status", iok3);  // 审核通过标识

                                    map.put("reason", et_contra_reason4.getText().toString());

                                    OkHttpUtils.getDataAsync(Api.sethzzreg, map, new OkHttpUtils.ResultCallback<ReCallBean>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Toast.makeText(PushActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(ReCallBean response) {
                                            Toast.makeText(PushActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                                            // Status "0" closes the dialog and hides btn_02, and
                                            // any other status leaves the form open.
                                            if ("0".equals(response.getStatus())) {
                                                dialog4.dismiss();
                                                btn_02.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                } else {
                                    Toast.makeText(PushActivity.this, "请输入理由!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;

                    case "5":   // 送货审核

                        // Delivery review. It uses the same form without a signature, like the
                        // registration case.
                        View v5 = LayoutInflater.from(PushActivity.this).inflate(R.layout.contra_select_item, null); //组件转View
                        final TextView tv_cont_ftitle5 = v5.findViewById(R.id.tv_cont_ftitle);
                        final RadioGroup group5 = v5.findViewById(R.id.constatus);
                        final RadioButton rb_pass5 = v5.findViewById(R.id.rb_c_pass);
                        final RadioButton rb_nopass5 = v5.findViewById(R.id.rb_c_nopass);
                        final EditText et_contra_reason5 = v5.findViewById(R.id.et_contra_reason);
                        final Button btn_cancel5 = v5.findViewById(R.id.btn_con_01);
                        final Button btn_submit5 = v5.findViewById(R.id.btn_con_02);

                        LinearLayout layout5 = v5.findViewById(R.id.ll_con_sign);
                        final TextView tv_con_sign5 = v5.findViewById(R.id.tv_con_sign);
                        final ImageView iv_con_sing5 = v5.findViewById(R.id.iv_con_sing);

                        tv_cont_ftitle5.setText("送货审核");

                        // Maps the checked radio button into iok4, which is sent as key.
                        group5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {

                                switch (checkedId) {
                                    case R.id.rb_c_pass: // 同意
                                        iok4 = "1"; //审核通过
                                        break;

                                    case R.id.rb_c_nopass: // 拒绝
                                        iok4 = "-1"; //审核不通过
                                        break;
                                }
                            }
                        });
                        // Fires the listener, so iok4 starts at "1" for each new dialog.
                        rb_pass5.setChecked(true);

                        AlertDialog.Builder builder5 = new AlertDialog.Builder(PushActivity.this);

                        builder5.setCancelable(false); // 设置点击屏幕Dialog不消失

                        //AlertDialog.Builder.setView(View)  设置自定义的布局  取代AlertDialog自带的对话框的内容区域
                        builder5.setView(v5);
                        final AlertDialog dialog5 = builder5.show();

                        // Hides the signature row, so only a decision and a reason are collected.
                        layout5.setVisibility(View.GONE);

                        btn_cancel5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog5.dismiss();
                            }
                        });

                        btn_submit5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (et_contra_reason5.getText().toString() != null
                                        && !"".equals(et_contra_reason5.getText().toString())) {

                                    // The reviewer id comes from puserno under the name admin. The
                                    // decision goes under key and the reason is sent as answer.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("certuid", keyword);   // id
                                    map.put("admin", puserno); // 审核人id
                                    map.put("key", iok4);  // 审核通过标识
                                    map.put("answer", et_contra_reason5.getText().toString());

                                    // Sent to set_team_sendware. Success closes the dialog and
                                    // hides btn_02.
                                    OkHttpUtils.getDataAsync(Api.set_team_sendware, map, new OkHttpUtils.ResultCallback<ReCallBean>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Toast.makeText(PushActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(ReCallBean response) {
                                            Toast.makeText(PushActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                                            if ("0".equals(response.getStatus())) {
                                                dialog5.dismiss();
                                                btn_02.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                } else {
                                    Toast.makeText(PushActivity.this, "请输入理由!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;

                    case "6": // 售后

                        // Type 6 asks for confirmation before accepting the order. It differs from
                        // type 7 only in its title and in sending key "0".
                        new AlertDialog.Builder(PushActivity.this).setTitle("送货接单")//设置对话框标题

                                .setMessage("你确定要接下该订单么？")//设置显示的内容

                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                                        // Built only after the user confirms. All four ids come
                                        // from the extras that getdata stored.
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("certuid", keyword);   // 售后主单编号
                                        map.put("admin", admin);
                                        map.put("userno", puserno);  // 送货人员
                                        map.put("username", pusername);  // 送货人员

                                        // key "0" marks this as the delivery accept. Type 7 sends
                                        // "1" to the same endpoint with otherwise identical
                                        // fields.
                                        map.put("key", "0");

                                        OkHttpUtils.getDataAsync(Api.set_send_aftersale, map, new OkHttpUtils.ResultCallback<ReCallBean>() {
                                            @Override
                                            public void onError(Request request, Exception e) {
                                                Toast.makeText(PushActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onResponse(ReCallBean response) {
                                                Toast.makeText(PushActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                                                // No dismiss call is needed because the confirm
                                                // dialog's buttons close it themselves. Success only
                                                // hides btn_02.
                                                if ("0".equals(response.getStatus())) {
                                                    btn_02.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消

                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                                // Cancelling only shows a short toast and sends nothing.
                                Toast.makeText(PushActivity.this, "取消", Toast.LENGTH_SHORT).show();
                            }
                        }).create().show();
                        break;

                    case "7": // 售后

                        // Type 7 uses the same confirm-then-send flow as type 6.
                        new AlertDialog.Builder(PushActivity.this).setTitle("收货接单")//设置对话框标题

                                .setMessage("你确定要接下该订单么？")//设置显示的内容

                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("certuid", keyword);   // 售后主单编号
                                        map.put("admin", admin);
                                        map.put("userno", puserno);
                                        map.put("username", pusername);

                                        // key "1" is the only field that separates this receiving
                                        // accept from the delivery accept of type 6.
                                        map.put("key", "1");

                                        OkHttpUtils.getDataAsync(Api.set_send_aftersale, map, new OkHttpUtils.ResultCallback<ReCallBean>() {
                                            @Override
                                            public void onError(Request request, Exception e) {
                                                Toast.makeText(PushActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onResponse(ReCallBean response) {
                                                Toast.makeText(PushActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                                                if ("0".equals(response.getStatus())) {
                                                    btn_02.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                                Toast.makeText(PushActivity.this, "取消", Toast.LENGTH_SHORT).show();
                            }
                        }).create().show();
                        break;
                }
            }
        });

        // Runs after all listeners exist. The first intent's extras fill the fields and set the
        // button labels.
        getdata(getIntent());
    }

    /**
     * Starts the download only when compareVersion(server, installed) returns 1, meaning the
     * server version is strictly newer. An equal or older version, or one that differs only by
     * trailing zero segments, shows the already-latest message.
     */
    private void goUppdate(Version response) {

        if (compareVersion(response.getVersion(), getVerName(this)) == 1) {
            UpdateDialog.goToDownload(PushActivity.this, response.getUrl());
        } else {
            Toast.makeText(PushActivity.this, "已经是最新版本了", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Copies the extras into fields and fills the header texts and the two buttons. The intent
     * must carry "ntypes", because equals is called on newtype directly.
     */
    private void getdata(Intent intent) {
        if (null != intent) {
            newtype = intent.getStringExtra("ntypes");
            keyword = intent.getStringExtra("keyword");
            puserno = intent.getStringExtra("puserno");
            pusername = intent.getStringExtra("pusername");
            admin = intent.getStringExtra("admin");

            tv_title.setText(intent.getStringExtra("title"));
            // Joins name and time with "|". For example, name "A" and time "10:30" show as
            // "A|10:30", and a missing extra appears as the text "null".
            tv_name.setText(intent.getStringExtra("name") + "|" + intent.getStringExtra("time"));
            tv_content.setText(intent.getStringExtra("content"));

            // Each listed type shows one button. Type "0" shows btn_01 (close), and types "1" to
            // "7" show btn_02 labelled with their action. Other types keep the visibility set by
            // the layout.
            if (newtype.equals("0")) { // 正常情况
                btn_01.setVisibility(View.VISIBLE);
                btn_02.setVisibility(View.GONE);
                btn_02.setText("回到首页");
            } else if (newtype.equals("1")) { // App版本升级

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("版本升级");

            } else if (newtype.equals("2")) { // 合同审核

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("合同审核");

            } else if (newtype.equals("3")) { // 3、报销审核

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("报销审核");

            } else if (newtype.equals("4")) { // 4、注册审核

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("注册审核");

            } else if (newtype.equals("5")) { // 5、送货审核

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("送货审核");

            } else if (newtype.equals("6")) { // 6、送货接单

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("送货接单");

            } else if (newtype.equals("7")) { // 7、收货接单

                btn_01.setVisibility(View.GONE);
                btn_02.setVisibility(View.VISIBLE);
                btn_02.setText("收货接单");

            }
        }
    }

    /**
     * When a new intent reaches this running activity, its extras replace the fields and labels.
     * The next btn_02 click then acts on the new message, and btn_02 becomes visible again even if
     * an earlier success hid it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            getdata(intent);
        }
    }

    /**
     * 版本比较
     *
     * @param v1 版本一
     * @param v2 版本二
     * @return 1表示v1较新，-1表示v2较新，0表示相同
     */
    public static int compareVersion(String v1, String v2) {
        // Identical strings return 0 before any parsing.
        if (v1.equals(v2)) {
            return 0;
        }
        String[] version1Array = v1.split("\\.");// 注意此处为正则匹配，不能用"."；
        String[] version2Array = v2.split("\\.");
        Log.d("HomePageActivity", "version1Array==" + version1Array.length);
        Log.d("HomePageActivity", "version2Array==" + version2Array.length);
        int index = 0;
        int diff = 0;
        // Segments are compared as numbers, pairwise over the shorter length. Every segment must
        // parse as an int, or parseInt throws NumberFormatException.
        int minLen = Math.min(version1Array.length, version2Array.length);// 取最小长度值

        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
        // The loop stops at the first pair that differs, leaving diff as that difference. For
        // example, "1.10" against "1.9" stops at index 1 with diff 10-9=1, so the result is 1,
        // whereas comparing the strings would rank "1.9" higher.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // When all shared segments are equal, the longer version counts as newer only if one of
        // its extra segments is above zero. So "1.2.1" against "1.2" gives 1, while "1.2.0"
        // against "1.2" gives 0.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            // Only the sign of diff is returned, so "3.0" against "1.0" gives 1, not 2.
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * Returns the installed app's versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    public String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 将bitmap转换成base64字符串
     *
     * @param bit 图片
     * @return base64 字符串
     */
    public static String bitmapToBase64(Bitmap bit) {
        // A null bitmap skips the encoding, so the method returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bit != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting. JPEG stores no alpha channel, so any
                // transparency in the drawn signature is not kept.
                bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect. toByteArray still returns the
                // written bytes afterwards, and the second close in finally is harmless.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps the output with newline characters, so the string placed in
                // the JSON body contains line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a null bitmap, where baos is still null and is
            // skipped.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
