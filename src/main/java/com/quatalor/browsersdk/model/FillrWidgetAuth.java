/*
 * Holds the username and password that widget parameters carry for downloading widget types that
 * require authentication; both are fixed once built.
 */
package com.quatalor.browsersdk.model;

/**
 * Basic-auth credentials of the widget host.
 */
public class FillrWidgetAuth {

    private final String username;
    private final String password;

    public FillrWidgetAuth(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
