/*
 * Drives the SDK's Facebook features through the game driver: friend info, invites, login and
 * logout, and the social center screen. Each test sends sdk commands and checks the printed
 * answers, the server calls they make and the views on screen. The answer template in the first
 * test is built from the current access token, so it only matches once the SDK holds a Facebook
 * login. Finishing the game activity turns later requests into user-cancel answers. result() and
 * row() read views of the social center by id name.
 */
package com.lanrato.riversdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;

public class FacebookTest extends SocialTestBase {

    @Test
    public void inGameFriendsAndInviteGoThroughFacebook() throws Exception {
        driver.run("idle", "300", "sdk", "sqSDKFBInGameFriendInfo", "-", "idle", "300");
        String id = AccessToken.getCurrentAccessToken().getUserId();
        // Two %s slots: the token, and the friend part, which differs between an empty and a
        // filled friend list.
        String answer = "[sdk] sqSDKFBInGameFriendInfo 1 {accessToken=%s, fb_name=fb_" + id + ", fbid=" + id + ", %s"
                + ", picture=https://graph.facebook.example/" + id + "/picture}";
        assertSeen(String.format(answer, AccessToken.getCurrentAccessToken().getToken(), "msg=没有好友信息"));
        // Adds one friend already in the game and one only invitable; only the in-game friend
        // appears in friendsInfo.
        driver.run("friend", "game", "f7", "Ann", "friend", "invitable", "f8", "Bo", "sdk", "sqSDKFBInGameFriendInfo", "-",
                "sdk", "sqSDKInviteFBFriends", "邀请,一起玩", "idle", "500");
        assertSeen(String.format(answer, AccessToken.getCurrentAccessToken().getToken(), "friendsInfo=[{\"fbid\":\"f7\",\"name\":\"Ann\","
                + "\"picture\":\"https://graph.facebook.example/f7/picture\"}], msg=获取好友信息成功"));
        assertSeen("[sdk] sqSDKInviteFBFriends 1 {msg=分享成功}");
        // The invite is tracked as a Facebook share with status 1.
        assertTrue(logged("raw data={type=facebook, status=1}"));
        // With the game activity finished, both requests answer -1, user cancelled.
        driver.game().finish();
        driver.run("sdk", "sqSDKFBInGameFriendInfo", "-", "sdk", "sqSDKInviteFBFriends", "邀请,一起玩", "idle", "300");
        assertEquals(2, count("[sdk] sqSDKFBInGameFriendInfo -1 {msg=用户取消}") + count("[sdk] sqSDKInviteFBFriends -1 {msg=用户取消}"));
    }

    @Test
    public void facebookLoginSendsItsTokenAndLogoutSignsOut() throws Exception {
        driver.run("idle", "300", "sdk", "sqSDKFacebookLogin", "-", "idle", "1000");
        // Both the success answer and the account toast must show.
        assertTrue(seen("[sdk] sqSDKFacebookLogin 1 {") && seen("[toast] tvAccount="));
        // The token the SDK holds is the one posted to the account service's Facebook route.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(),
                driver.server.callsTo("account-service.example/facebook").get(0).param("accessToken"));
        driver.run("sdk", "sqSDKLogout", "-", "idle", "300");
        // Logout clears the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void socialCenterNeedsLoginThenSharesInvitesAndListsFriends() throws Exception {
        driver.run("idle", "300", "sdk", "sqSDKPresentFacebookSocialCenter", "s1,r1,角色");
        // Before login the center does not open; a toast shows over the game instead.
        assertTrue(driver.top() instanceof AppActivity && seen("[toast] "));
        driver.run("sdk", "sqSDKGuestLogin", "-", "idle", "800", "sdk", "sqSDKPresentFacebookSocialCenter", "s1,r1,角色",
                "click", "fb_social_share", "idle", "1500");
        assertTrue(driver.top() instanceof FacebookSocialActivity);
        // Sharing from the center earns the reward, shown in the result text.
        assertEquals("奖励已发放", result());
        assertEquals("r1", driver.server.callsTo("fbapps.sdk.example/ingame/get_facebook_reward").get(0).param("roleId"));
        // The share row is marked selected: its selector is visible and its text is 0xFF3B5998.
        assertEquals(View.VISIBLE, row("fb_social_share", "iv_item_selector").getVisibility());
        assertEquals(0xFF3B5998, ((TextView) row("fb_social_share", "tv_item_text")).getCurrentTextColor());
        driver.run("click", "fb_social_invite", "idle", "300");
        assertEquals("分享成功", result());
        // Selecting invite moves the selection away from the share row.
        assertEquals(View.INVISIBLE, row("fb_social_share", "iv_item_selector").getVisibility());
        driver.run("click", "fb_social_friends", "idle", "300");
        assertEquals("没有好友信息", result());
        // Closing the center returns to the game activity.
        driver.run("click", "tv_fb_social_close");
        assertTrue(driver.top() instanceof AppActivity);
    }

    @Test
    public void floatMenuOpensTheSocialCenterOnTheSocialHost() throws Exception {
        driver.run("idle", "300", "sdk", "sqSDKGuestLogin", "-", "idle", "800", "sdk", "sqSDKReportServerCode", "s2,r2,角色", "idle", "1000");
        // The float menu item tagged 社区 opens the center for the role reported above.
        driver.game().getWindow().getDecorView().findViewWithTag("社区").performClick();
        driver.run("idle", "300", "click", "fb_social_share", "idle", "1500");
        assertTrue(driver.top() instanceof FacebookSocialActivity);
        assertEquals("奖励已发放", result());
        // The content request goes to the social host's route and carries r2 from the server
        // report.
        assertEquals("r2", driver.server.callsTo("social.example/ingame/get_facebook_content").get(0).param("roleId"));
    }

    private String result() {
        return ((TextView) driver.view("tv_fb_social_result")).getText().toString();
    }

    /**
     * Finds the part view inside a row by resolving its id name at run time with getIdentifier in
     * the row's own package.
     */
    private View row(String row, String part) {
        View view = driver.view(row);
        return view.findViewById(view.getResources().getIdentifier(part, "id", view.getContext().getPackageName()));
    }
}
