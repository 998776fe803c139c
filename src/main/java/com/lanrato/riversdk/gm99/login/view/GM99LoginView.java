/*
 * Login screen that fills the account and password fields from LoginDao's saved values, lists
 * saved accounts, and routes button clicks to GM99LoginManager's login or register calls or to the
 * find-password web page. All login attempts share one callback. On success it shows the welcome
 * dialog, takes the LOGIN callback through SDKCallbackInstance.unregister, passes the result to it
 * and finishes the activity. A ban code shows the ban dialog, and other failures show a toast. Ban
 * info passed in the launch bundle is shown in onCreate, and activity results are forwarded to the
 * manager.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.AccountCredentials;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.webparams.WebViewLauncher;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GM99 登录页：账号登录、注册、游客登录、Facebook 登录、已保存账号列表、忘记密码。
 * 登录结果交给 LOGIN 类型的已注册回调，成功后关闭登录页。
 */
public class GM99LoginView extends IView implements View.OnClickListener {

    private Activity activity;
    private String banInfo;
    private EditText accountEdit;
    private EditText passwordEdit;
    private ListView accountList;
    /**
     * The same list object is given to the adapter, so the positions in the delete and click
     * callbacks index into it.
     */
    private ArrayList<AccountCredentials> accounts;

    /**
     * Shared by login, register, guest and Facebook attempts.
     */
    private final ResultCallback<Map<String, String>> loginCallback = new ResultCallback<Map<String, String>>() {
        @Override
        public void onSuccess(int code, Map<String, String> data) {
            GM99LoginManager.getInstance().showWelcomeDialog(activity);
            SDKCallback2 callback = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
            // With no registered LOGIN callback the result is dropped, but the welcome dialog and
            // finish still happen.
            if (callback != null) {
                callback.onResult(code, data);
            }
            activity.finish();
        }

        @Override
        public void onFailure(int code, String msg) {
            // For a ban, msg carries the ban JSON, which showBanInfo parses.
            if (code == GM99LoginManager.ACCOUNT_BAN_CODE) {
                showBanInfo(msg);
            } else {
                ToastUtil.toastByData(activity, msg);
            }
        }

        @Override
        public void onError(int code, String msg) {
            ToastUtil.toastByData(activity, msg);
        }
    };

    public GM99LoginView(final Activity activity, Bundle params) {
        super(activity);
        this.activity = activity;
        // Optional ban info from the launcher; it is shown in onCreate, not in the constructor.
        banInfo = params.getString("ACCOUNT_BAN_INFO");
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_login_view"), this);
        accountEdit = (EditText) findViewById(getViewId("et_account"));
        passwordEdit = (EditText) findViewById(getViewId("et_password"));
        accountList = (ListView) findViewById(getViewId("lv_accounts"));
        // All five controls share this onClick, which tells them apart by resource id.
        for (String name : new String[]{"btn_login", "btn_register", "btn_guest", "btn_facebook", "tv_forgot_pwd"}) {
            findViewById(getViewId(name)).setOnClickListener(this);
        }

        // Prefills the last saved username and password.
        accountEdit.setText(LoginDao.getInstance().getUsername(activity));
        passwordEdit.setText(LoginDao.getInstance().getPwd(activity));
        accounts = LoginDao.getInstance().getAccounts(activity);
        accountList.setAdapter(new AccountListAdapter(activity, accounts, new AccountListAdapter.AccountDeleteListener() {
            @Override
            public void delete(int position) {
                // Removes the saved account by its name from storage; the position indexes the
                // shared accounts list.
                LoginDao.getInstance().removeAccount(activity, accounts.get(position).getAccountName());
            }

            @Override
            public void empty() {
                // Hides the list once the adapter reports that no accounts are left.
                accountList.setVisibility(View.GONE);
            }
        }));
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved account fills both fields; the stored token goes into the
                // password field and is sent as the password on login.
                accountEdit.setText(accounts.get(position).getAccountName());
                passwordEdit.setText(accounts.get(position).getAccountToken());
            }
        });
    }

    /**
     * Ids are resolved by resource name at run time, so the layout must define these names.
     */
    private int getViewId(String name) {
        return ResourceUtils.getResourceId(activity, name);
    }

    @Override
    public void onCreate(Activity activity) {
        // The ban notice appears only when the launcher passed non-empty ban info.
        if (StringUtils.isNotEmpty(banInfo)) {
            showBanInfo(banInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before it is handled.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        int id = v.getId();
        // Inputs are trimmed, so a field that holds only spaces counts as empty.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Login and register share the empty-field check; guest and Facebook login need no input.
        if (id == getViewId("btn_login") || id == getViewId("btn_register")) {
            if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
                ToastUtil.toastByResName(activity, "a1_login_input_empty");
            } else if (id == getViewId("btn_login")) {
                GM99LoginManager.getInstance().login(activity, false, UserType.NORMAL_TYPE, account, password, loginCallback);
            } else {
                GM99LoginManager.getInstance().register(activity, account, password, loginCallback);
            }
        } else if (id == getViewId("btn_guest")) {
            // Guest login sends an empty account and password.
            GM99LoginManager.getInstance().login(activity, false, UserType.ANYNOMOUS_TYPE, "", "", loginCallback);
        } else if (id == getViewId("btn_facebook")) {
            GM99LoginManager.getInstance().login(activity, false, UserType.FACEBOOK_TYPE, "", "", loginCallback);
        } else if (id == getViewId("tv_forgot_pwd")) {
            WebViewLauncher.openWebViewByType(activity, WebViewUtil.WebType.FIND_PWD, new Bundle());
        }
    }

    /**
     * 显示封号信息（JSON：BAN_START_DATE、BAN_REASON、LOGIN_ACCOUNT、msg）
     */
    private void showBanInfo(String info) {
        try {
            // Only BAN_START_DATE is used; when the key is missing, optString gives an empty date.
            new AccountWarnDialog(activity, new JSONObject(info).optString("BAN_START_DATE")).show();
        } catch (JSONException e) {
            // Info that is not JSON is shown as a plain toast.
            ToastUtil.toastByData(activity, info);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarded so that flows returning through another activity, such as Facebook login, can
        // complete.
        GM99LoginManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }
}
