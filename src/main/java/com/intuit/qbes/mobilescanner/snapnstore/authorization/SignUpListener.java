package com.intuit.qbes.mobilescanner.snapnstore.authorization;

/**
 * Sign-up outcome callbacks, plus a switch to login when sign-up is skipped.
 */
public interface SignUpListener {
    // Called when sign up was successful
    public void onSignUpSuccess();

    // Called if sign up ends up in an error
    public void onSignUpFailure(Object signedUpError);

    // Called When User skips sign up and goes to login screen
    public void onLoginRequested();

}
