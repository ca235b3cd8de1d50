/*
 * Checks under Robolectric how the sign-in challenge transactions read server responses, how
 * IdentityServerException is built from an error body, and how CodeEntryTextWatcher reports the
 * state of a typed code. The response helper builds responses by hand, and the tests feed them
 * straight to handleResponse, so no network is involved. Each transaction check builds its own
 * AuthorizationClient on the Robolectric application. The watcher test drains the main looper
 * after each text change before it reads the LiveData values.
 */
package com.intuit.spc.authorization.handshake.internal.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.intuit.iip.common.LiveEvent;
import com.intuit.qbes.mobilescanner.BuildConfig;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestidentityproofingquestions.RequestIdentityProofingQuestionsTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers.VerifyIdentityProofingAnswersTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeTransaction;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryStatus;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The rules the sign-in challenges rest on: reading the code check's answer, the server's errors, the code entry. */
@RunWith(RobolectricTestRunner.class)
public class SignInChallengeRulesTest {
    /**
     * This is Robolectric's application for the current test. It backs each AuthorizationClient
     * built here and resolves the string resources the assertions compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Headers are passed as name/value pairs, with Content-Type always first and the extras after
     * it in order. For example, response(200, "application/json", body,
     * "intuit_requires_evaluation", "true") builds the four-element array Content-Type,
     * application/json, intuit_requires_evaluation, true. An odd number of extras would make
     * okhttp3.Headers.of throw.
     */
    private static HttpClient.Response response(int status, String contentType, String body, String... headers) {
        String[] all = new String[headers.length + 2];
        all[0] = "Content-Type";
        all[1] = contentType;
        System.arraycopy(headers, 0, all, 2, headers.length);
        return new HttpClient.Response(status, new HttpClient.Response.Headers(okhttp3.Headers.of(all)),
                body.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * A new client and transaction are built for every response, so no parsed state carries over
     * between cases. The transaction is returned after handleResponse so the caller can read its
     * parsed fields.
     */
    private VerifySignInChallengeCodeTransaction verify(HttpClient.Response response) throws Exception {
        AuthorizationClient client = new AuthorizationClient(app, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        VerifySignInChallengeCodeTransaction transaction = new VerifySignInChallengeCodeTransaction(client, "session", null);
        transaction.handleResponse(response);
        return transaction;
    }

    @Test
    public void codeCheckPassesOnlyOnSuccessAndReadsWhatFollows() throws Exception {
        String success = "{\"oauth2CodeResponse\":{\"code\":\"c1\",\"error\":\"SUCCESS\"}}";
        // A JSON body with error SUCCESS plus the evaluation header set to true passes, requires
        // evaluation and yields code c1. A content type with a charset suffix is still read as
        // JSON.
        VerifySignInChallengeCodeTransaction passed = verify(response(200, "application/json; charset=utf-8", success, "intuit_requires_evaluation", "true"));
        assertTrue(passed.verificationPassed());
        assertTrue(passed.requiresEvaluation());
        assertEquals("c1", passed.getAuthCode());

        // A CHALLENGE action with a PASSWORD_RESET entry flags that a password update is required.
        // With no intuit_requires_evaluation header, requiresEvaluation stays false.
        VerifySignInChallengeCodeTransaction reset = verify(response(200, "application/json",
                "{\"action\":\"CHALLENGE\",\"challenge\":[{\"type\":\"PASSWORD_RESET\",\"value\":\"true\"}],\"oauth2CodeResponse\":{\"code\":\"c2\",\"error\":\"SUCCESS\"}}"));
        assertTrue(reset.isUpdatePasswordRequired());
        assertFalse(reset.requiresEvaluation());

        // Each of these three cases fails: a 400 status, a success body sent as text/html, and a
        // 200 JSON body whose error is FAILED. So status, content type and error value all have to
        // match for the check to pass.
        assertFalse(verify(response(400, "application/json", "{\"responseCode\":\"INVALID_CONFIRMATION_ID\"}")).verificationPassed());
        assertFalse(verify(response(200, "text/html", success)).verificationPassed());
        assertFalse(verify(response(200, "application/json", "{\"oauth2CodeResponse\":{\"code\":\"c3\",\"error\":\"FAILED\"}}")).verificationPassed());
    }

    @Test
    public void identityAnswersPassOnlyWhenGradedSuccess() throws Exception {
        AuthorizationClient client = new AuthorizationClient(app, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        // Identity answers follow the same reading as the code check: SUCCESS with the header set
        // gives a pass, evaluation and the code.
        VerifyIdentityProofingAnswersTransaction passed = new VerifyIdentityProofingAnswersTransaction(client, "session", null);
        passed.handleResponse(response(200, "application/json", "{\"oauth2CodeResponse\":{\"code\":\"c1\",\"error\":\"SUCCESS\"}}",
                "intuit_requires_evaluation", "true"));
        assertTrue(passed.verificationPassed());
        assertTrue(passed.requiresEvaluation());
        assertEquals("c1", passed.getAuthCode());

        VerifyIdentityProofingAnswersTransaction failed = new VerifyIdentityProofingAnswersTransaction(client, "session", null);
        // The header alone does not decide evaluation. With IDP_USER_DENIED the answers fail, and
        // requiresEvaluation is false even though the header says true.
        failed.handleResponse(response(200, "application/json", "{\"oauth2CodeResponse\":{\"code\":\"c2\",\"error\":\"IDP_USER_DENIED\"}}",
                "intuit_requires_evaluation", "true"));
        assertFalse(failed.verificationPassed());
        assertFalse(failed.requiresEvaluation());
    }

    @Test
    public void identityQuestionsAreAskedWithTheAccessTokenSetOnTheRequest() throws Exception {
        AuthorizationClient client = new AuthorizationClient(app, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        RequestIdentityProofingQuestionsTransaction transaction = new RequestIdentityProofingQuestionsTransaction(client, "", null);
        // The token is set after construction and before generateRequest, which is expected to put
        // it in the request it builds.
        transaction.setAccessToken("token-1");

        // The token goes out as a Bearer value in the Authorization header of the request built
        // for the given URL.
        assertEquals("Bearer token-1", transaction.generateRequest(new URL("https://accounts.example/")).getHeaders().get("Authorization"));
    }

    @Test
    public void serverErrorBodyGivesItsTypeAndMessage() {
        // A readable JSON error body maps responseCode to the error type and responseMessage to
        // the exception message, and the HTTP status is kept.
        IdentityServerException refused = IdentityServerException.createIdentityServerException(400, app, new IUSResponse(
                "{\"responseCode\":\"INVALID_CONFIRMATION_ID\",\"responseMessage\":\"Wrong code\"}".getBytes(StandardCharsets.UTF_8),
                IdentityServerException.IdentityServerErrorOperationContext.VerifyChallengeCode, false));
        assertEquals(IdentityServerException.IdentityServerErrorType.INVALID_CONFIRMATION_ID, refused.getIdentityServerErrorType());
        assertEquals("Wrong code", refused.getMessage());
        assertEquals(400, refused.getHttpStatusCode());

        // A body that is not JSON falls back to type UNKNOWN, with the generic try-again string
        // from resources as the message.
        IdentityServerException unreadable = IdentityServerException.createIdentityServerException(502, app, new IUSResponse(
                "<html>".getBytes(StandardCharsets.UTF_8), IdentityServerException.IdentityServerErrorOperationContext.RequestChallengeCode, false));
        assertEquals(IdentityServerException.IdentityServerErrorType.UNKNOWN, unreadable.getIdentityServerErrorType());
        assertEquals(app.getString(R.string.unexpected_error_try_again), unreadable.getMessage());
    }

    @Test
    public void codeEntryChecksOnlyACodeOfTheSentLength() {
        MutableLiveData<CodeEntryStatus> status = new MutableLiveData<>();
        LiveEvent<String> entered = new LiveEvent<>();
        // 6 is the code length the watcher waits for; status receives its state and entered
        // receives a complete code.
        CodeEntryTextWatcher watcher = new CodeEntryTextWatcher(6, status, entered);

        // The arguments are onTextChanged(text, start, before, count). Five characters is one
        // short of six, so the status is TYPING and no code is emitted.
        watcher.onTextChanged("12345", 0, 0, 5);
        // Idling the main looper lets any work the watcher posted run before the values are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CodeEntryStatus.TYPING, status.getValue());
        assertNull(entered.getValue());

        // Exactly six characters switches the status to VERIFYING and emits the code through the
        // LiveEvent.
        watcher.onTextChanged("123456", 0, 0, 6);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CodeEntryStatus.VERIFYING, status.getValue());
        assertEquals("123456", entered.getValue());

        // A seventh character goes past the length, so the status drops back to TYPING instead of
        // verifying again.
        watcher.onTextChanged("1234567", 0, 0, 7);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CodeEntryStatus.TYPING, status.getValue());

        // Deleting all seven characters (before 7, count 0) leaves empty text, which reads as
        // BLANK.
        watcher.onTextChanged("", 0, 7, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CodeEntryStatus.BLANK, status.getValue());
    }
}
