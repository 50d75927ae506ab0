/*
 * Holds an OAuth token plus the screen name and user id taken from a response's parameters.
 */
package com.priledor.auth;

public class AccessToken extends OAuthToken{

    private static final long serialVersionUID = -8344528374458826291L;

    private String  screenName;
    private String  userId;
    AccessToken(HttpResponse res) throws WeiboException {
        this(res.asString());
    }
    /**
     * @return the screenName
     */
    public String getScreenName() {
        return screenName;
    }
    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Lets the superclass parse the line, then reads screen_name and user_id from it; the
     * two-argument constructor leaves both null.
     */
    AccessToken(String line){
        super(line);
        screenName = getParameter("screen_name");
        userId = getParameter("user_id");
    }
    public AccessToken(String token,String tokenSecret){
        super(token,tokenSecret);
    }
}
