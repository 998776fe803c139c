/*
 * Builds one clickable row for each entry of ITEMS at runtime, finding layouts and ids by resource
 * name, and maps each click to one flow. The award share goes through FacebookManager, while
 * invite and friends go through SocialShareManager. All three report a message that showResult
 * puts into the result text on the UI thread. The request config reaches FacebookManager in
 * onCreate, before any row can be clicked, and activity results are forwarded to both managers.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemView;
import com.lanrato.riversdk.core.share.AwardShareBase;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook social center: rows to share for the award, invite friends and list the friends who
 * play. The picked row is marked and the result message shows below the rows.
 * Extras: PARAMS_BUNDLE {serverId, roleId, roleName, appId}, REQUEST_BUNDLE {FBSOCIAL_APP_HOST, SECRETKEY}.
 */
public class FacebookSocialActivity extends BaseActivity {
    /**
     * The order here is the order of the rows on screen. Each name also builds the row's resource
     * names: "share" gives "i1_sdk_fb_social_share" and the id "fb_social_share".
     */
    private static final String[] ITEMS = {"share", "invite", "friends"};
    /**
     * The center's share belongs to no game achievement; the server knows it by this id.
     */
    private static final String AWARD_ID = "fb_social_share";
    /**
     * Kept so that a click can mark the picked row and unmark the others.
     */
    private final List<SocialItemView> itemViews = new ArrayList<>();
    private TextView tvResult;
    /**
     * Read in onCreate and used by the share row for serverId, roleId and roleName.
     */
    private Bundle params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_activity"));
        params = getIntent().getBundleExtra("PARAMS_BUNDLE");
        // The config goes into the FacebookManager singleton, so it stays set after this activity
        // closes.
        FacebookManager.getInstance().setConfig(getIntent().getBundleExtra("REQUEST_BUNDLE"));
        tvResult = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_fb_social_result"));
        LinearLayout items = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "ll_fb_social_items"));
        // The loop variable is final so that each row's listener captures its own item name.
        for (final String item : ITEMS) {
            // Icon and title use the same resource name, and every row starts unselected with no
            // red dot.
            final SocialItemView itemView = new SocialItemView(this,
                    new SocialItemParams("i1_sdk_fb_social_" + item, "i1_sdk_fb_social_" + item, false, false));
            itemView.setId(ResourceUtils.getResourceId(this, "fb_social_" + item));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks all rows so that only the clicked one shows as picked, compared by
                    // identity.
                    for (SocialItemView view : itemViews) {
                        view.changeDisplayItemView(view == itemView);
                    }
                    run(item);
                }
            });
            items.addView(itemView);
            itemViews.add(itemView);
        }
        findViewById(ResourceUtils.getResourceId(this, "tv_fb_social_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void run(String item) {
        // One callback serves both invite and friends.
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                // Only the msg entry is shown; the status code is ignored.
                showResult(result.get("msg"));
            }
        };
        if ("share".equals(item)) {
            // Server and role fields come from the launch extras, and the award id is fixed for
            // this center.
            ShareAwardInfo info = new ShareAwardInfo(params.getString("serverId"), params.getString("roleId"),
                    params.getString("roleName"), AWARD_ID);
            // The empty imageUrl lets FacebookManager use the server's thumbnail.
            FacebookManager.getInstance().shareAward(this, info, "", new AwardShareBase.OnFinishedCallback() {
                @Override
                public void onFinished(int code, String msg) {
                    showResult(msg);
                }
            });
        } else if ("invite".equals(item)) {
            // The title and message are localized strings from resources.
            SocialShareManager.getInstance().shareFacebookWithFriends(this,
                    ResourceUtils.getString(this, "i1_sdk_fb_social_invite_title"),
                    ResourceUtils.getString(this, "i1_sdk_fb_social_invite_message"), callback);
        } else {
            // Any item other than share and invite lands here, so the friends row goes through
            // loginFacebook with the shared callback.
            SocialShareManager.getInstance().loginFacebook(this, callback);
        }
    }

    private void showResult(final String msg) {
        // Callbacks may arrive on other threads, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResult.setText(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both managers in turn, SocialShareManager first.
        SocialShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
