/*
 * Builds a token request for a child account from the parent's access token. grant_type defaults
 * to "child_grant", and the other four fields come from the constructor.
 */
package com.zenrivex.ruconest.remote.model;

public class ChildLoginRequest {

    public String grant_type = "child_grant";
    public String client_id;
    public String client_secret;
    public String child_id;
    public String parent_access_token;

    public ChildLoginRequest(String clientId, String clientSecret, String childId, String accessToken) {
        client_id = clientId;
        client_secret = clientSecret;
        child_id = childId;
        parent_access_token = accessToken;
    }
}
