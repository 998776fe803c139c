/*
 * Stand-in for the Facebook SDK's Graph API client (com.facebook): no network; the graph is
 * answered locally from the access token. "me" is the signed-in user (id from the token, the
 * other fields derived from it); "me/friends" and "me/invitable_friends" list the friends that
 * the start or a test gave with addFriend (none until then). Other paths or a missing token give
 * an error. Answers arrive on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** The signed-in user's friends who play this game, and those who can be invited. */
    private static final List<JSONObject> GAME_FRIENDS = new ArrayList<>();
    private static final List<JSONObject> INVITABLE_FRIENDS = new ArrayList<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * The start's or a test's own call: gives the signed-in user a friend who plays this game
     * (me/friends) or one to invite (me/invitable_friends).
     */
    public static synchronized void addFriend(boolean playsGame, String id, String name) throws JSONException {
        (playsGame ? GAME_FRIENDS : INVITABLE_FRIENDS).add(user(id, name));
    }

    /** The start's own call, as a new device starts: the user has no friends yet. */
    public static synchronized void clearFriends() {
        GAME_FRIENDS.clear();
        INVITABLE_FRIENDS.clear();
    }

    private static JSONObject user(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.example/" + id + "/picture")));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(104, "An access token is required to request this resource."));
        }
        try {
            if ("me/friends".equals(graphPath) || "me/invitable_friends".equals(graphPath)) {
                synchronized (GraphRequest.class) {
                    List<JSONObject> friends = "me/friends".equals(graphPath) ? GAME_FRIENDS : INVITABLE_FRIENDS;
                    return new GraphResponse(new JSONObject().put("data", new JSONArray(friends)), null);
                }
            }
            if (!"me".equals(graphPath)) {
                return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: /" + graphPath));
            }
            String id = accessToken.getUserId();
            JSONObject user = user(id, "fb_" + id)
                    .put("token_for_business", Integer.toHexString((id + FacebookSdk.getApplicationContext().getPackageName()).hashCode()));
            String fields = parameters.getString("fields");
            // Without a fields parameter every local field comes back, picture and
            // token_for_business included, whereas the Graph API then gives only a default set
            // such as id and name.
            if (fields == null) {
                return new GraphResponse(user, null);
            }
            // Only the named fields are copied, so id is left out unless asked for, whereas the
            // Graph API always includes id.
            JSONObject picked = new JSONObject();
            for (String field : fields.split(",")) {
                if (user.has(field)) {
                    picked.put(field, user.get(field));
                }
            }
            return new GraphResponse(picked, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
    }
}
