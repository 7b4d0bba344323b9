package com.alvitra.sef.network.http.server.authentication.runtime;

/**
 * What the sign-in of a request established: the user it runs for. (No sign-in service runs on
 * this node; the HTTP server lets every request pass, see jaxrs.AuthorizedRequestFilter.)
 */
public class AuthenticationContext {
    private final String userName;

    public AuthenticationContext(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
