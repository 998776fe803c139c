/*
 * Stand-in for the Facebook SDK's Graph API client (com.facebook): no network; the graph is
 * answered locally from the access token. "me" is the signed-in user (id from the token, the
 * other fields derived from it), the friend lists are empty since no other user is known on this
 * device, and other paths or a missing token give an error. Answers arrive on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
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
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
            if (!"me".equals(graphPath)) {
                return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: /" + graphPath));
            }
            String id = accessToken.getUserId();
            JSONObject user = new JSONObject().put("id", id).put("name", "fb_" + id)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.example/" + id + "/picture")))
                    .put("token_for_business", Integer.toHexString((id + FacebookSdk.getApplicationContext().getPackageName()).hashCode()));
            String fields = parameters.getString("fields");
            if (fields == null) {
                return new GraphResponse(user, null);
            }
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
