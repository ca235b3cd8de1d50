package com.intuit.qbes.mobilescanner.snapnstore.authorization;

/**
 * Outcome callbacks for logout; the error object's type is not fixed.
 */
public interface LogoutListener {
    // Called when logout was a success
    public void onLogoutSuccess();

    // Called If logout ends up in an error
    public void onLogoutFailure(Object loginError);

}
