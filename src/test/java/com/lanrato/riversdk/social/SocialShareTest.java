/*
 * Tests sqSDKShareToSocialAPP and sqSDKFacebookShare by sending share commands and reading the
 * printed answers, the log and the server calls. A plain share passes a type and then three
 * fields, the second a link and the third a picture URL. An award share passes a type, an
 * achievement id, an image path, server, role and role name. Award shares fetch content and claim
 * a reward through server calls, and a second claim of the same award is refused. Kakao and
 * Twitter answer that their jar is not found, and Kakao's failure is still tracked.
 */
package com.lanrato.riversdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gm99.dzg.server.StandInServer.Call;
import com.lanrato.riversdk.core.model.UserInformation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class SocialShareTest extends SocialTestBase {

    /**
     * Common prefix of every share answer; the code and the result map follow.
     */
    private static final String SHARE = "[sdk] sqSDKShareToSocialAPP ";

    @Test
    public void shareToFacebookAndMessengerIsPostedAndTracked() throws Exception {
        // Facebook is shared once by link and once by picture, and Messenger by link.
        driver.run("idle", "300", "sdk", "sqSDKShareToSocialAPP", "FACEBOOK_TYPE,,https://game.example/post,",
                "sdk", "sqSDKShareToSocialAPP", "FACEBOOK_TYPE,,,https://game.example/pic.png",
                "sdk", "sqSDKShareToSocialAPP", "MESSENGER_TYPE,,https://game.example/story,", "idle", "500");
        // All three succeed, each with a postId.
        assertEquals(3, count(SHARE + "1 {msg=success, postId="));
        // The Messenger share is logged with its contentUrl and shareType 2.
        assertTrue(logged("\"contentUrl\":\"https://game.example/story\",\"shareType\":2"));
        assertTrue(logged("raw data={type=messenger, status=1}"));
    }

    @Test
    public void shareWithoutContentOrModuleFailsAndACancelIsReported() throws Exception {
        // Five bad requests: Facebook with only a local image, Messenger with only a picture, Line
        // with nothing, and Kakao and Twitter, whose jars are reported missing.
        driver.run("idle", "300", "sdk", "sqSDKShareToSocialAPP", "FACEBOOK_TYPE,/sdcard/a.png,,",
                "sdk", "sqSDKShareToSocialAPP", "MESSENGER_TYPE,,,https://game.example/pic.png",
                "sdk", "sqSDKShareToSocialAPP", "LINE_TYPE,,,", "sdk", "sqSDKShareToSocialAPP", "KAKAO_TYPE,,token,",
                "sdk", "sqSDKShareToSocialAPP", "TWITTER_TYPE,,,https://game.example/pic.png", "idle", "300");
        // The Facebook and Messenger requests both fail as invalid share parameters.
        assertEquals(2, count(SHARE + "0 {msg=分享参数无效}"));
        // Line with no link gets the empty-link answer.
        assertSeen(SHARE + "0 {msg=分享链接为空}");
        assertSeen(SHARE + "0 {msg=the KAKAO jar is not found!}");
        assertSeen(SHARE + "0 {msg=the TWITTER jar is not found!}");
        driver.game().finish();
        // After finish() the share answers -1, user cancelled.
        driver.run("sdk", "sqSDKShareToSocialAPP", "FACEBOOK_TYPE,,https://game.example/post,", "idle", "300");
        assertSeen(SHARE + "-1 {msg=用户取消}");
        // The Kakao failure is tracked with status 0, and no share in this test logs status 1.
        assertTrue(logged("raw data={type=kakao, status=0}"));
        assertFalse(logged("status=1"));
    }

    @Test
    public void facebookAwardShareGetsContentSharesAndIsRewarded() throws Exception {
        driver.run("idle", "300", "sdk", "sqSDKGuestLogin", "-", "idle", "800",
                "sdk", "sqSDKFacebookShare", "award1,s1,r1,角色,", "idle", "1500");
        assertSeen("[sdk] sqSDKFacebookShare 1 {msg=奖励已发放}");
        Call content = driver.server.callsTo("fbapps.sdk.example/ingame/get_facebook_content").get(0);
        Call reward = driver.server.callsTo("fbapps.sdk.example/ingame/get_facebook_reward").get(0);
        // A single time request serves both the content and the reward call.
        assertEquals(1, driver.server.callsTo("fbapps.sdk.example/common/time").size());
        // The achievement id, role, server and role name arrive in the content request as passed
        // in the command.
        assertEquals("award1|r1|s1|角色", content.param("achievementId") + "|" + content.param("roleId") + "|"
                + content.param("serverId") + "|" + content.param("roleName"));
        // The reward carries a post id with an underscore and a non-empty token.
        assertTrue(reward.param("postId").contains("_") && !reward.param("token").isEmpty());
        // Both calls carry the guest login's account.
        assertEquals(UserInformation.getInstance().getLoginAccount(), content.param("loginAccount"));
        assertEquals(content.param("loginAccount"), reward.param("loginAccount"));
    }

    @Test
    public void awardShareToSocialAppFormsAndRefusals() throws Exception {
        File picture = temp.newFile("pic.png");
        // A real PNG from the app's drawables gives the Twitter upload a non-empty file.
        Files.copy(Paths.get("src/main/res/drawable/a1_sdk_floatview_logo.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // In order: a Facebook award share, the same again, Kakao, Twitter with a missing file,
        // Line, then Twitter with the real picture.
        driver.run("idle", "300", "sdk", "sqSDKShareToSocialAPP", "FACEBOOK_TYPE,award2,,s1,r1,角色", "idle", "1500",
                "sdk", "sqSDKShareToSocialAPP", "FACEBOOK_TYPE,award2,,s1,r1,角色", "idle", "1000",
                "sdk", "sqSDKShareToSocialAPP", "KAKAO_TYPE,award2,,s1,r1,角色", "idle", "1000",
                "sdk", "sqSDKShareToSocialAPP", "TWITTER_TYPE,award2,/sdcard/none.png,s1,r1,角色",
                "sdk", "sqSDKShareToSocialAPP", "LINE_TYPE,award2,,s1,r1,角色", "idle", "300",
                "sdk", "sqSDKShareToSocialAPP", "TWITTER_TYPE,award2," + picture + ",s1,r1,角色", "idle", "1000");
        assertSeen(SHARE + "1 {msg=奖励已发放}");
        // The repeated Facebook award is refused as already claimed.
        assertSeen(SHARE + "0 {msg=奖励已领取}");
        assertSeen(SHARE + "0 {msg=the KAKAO jar is not found!}");
        // Kakao's content is fetched, then the share fails on the missing jar and no reward is
        // asked for.
        assertEquals(1, driver.server.callsTo("social.example/ingame/get_kakao_content").size());
        assertTrue(driver.server.callsTo("social.example/ingame/get_kakao_reward").isEmpty());
        // The missing-file answer comes from the Twitter share of /sdcard/none.png.
        assertSeen(SHARE + "0 {msg=文件不存在}");
        assertSeen(SHARE + "0 {msg=分享参数无效}");
        Call twitter = driver.server.callsTo("social.example/ingame/get_twitter_content").get(0);
        // The Twitter content request uploads the picture with the achievement id before the
        // missing jar fails the share.
        assertTrue("award2".equals(twitter.param("achievementId")) && twitter.file.length > 0);
        assertSeen(SHARE + "0 {msg=the TWITTER jar is not found!}");
        // The first Facebook award share is tracked with status 1.
        assertTrue(logged("raw data={type=facebook, status=1}"));
    }
}
