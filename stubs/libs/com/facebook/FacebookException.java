// Stand-in for Facebook login (com.facebook.FacebookException): the error type of
// FacebookCallback.onError. The stand-in's login does not fail.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
