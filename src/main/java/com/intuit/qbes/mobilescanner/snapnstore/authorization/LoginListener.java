package com.intuit.qbes.mobilescanner.snapnstore.authorization;

/**
 * Implemented by screens that start a login and react to its outcome.
 */
public interface LoginListener {
    // Called when login was a success
    public void onLoginSuccess();

    // Called If login ends up in an error
    public void onLoginFailure(Object loginError);

    // Called when the Create Account button is tapped
    public void onCreateAccountClick();
}
