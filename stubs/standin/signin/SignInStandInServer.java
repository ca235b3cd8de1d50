// Stand-in for the identity servers the sign-in SDK calls (authorization, access and accounts
// servers under *.authvendor.example). A plain local HTTP server on 127.0.0.1 that keeps the
// accounts it is given, checks passwords, and issues, refreshes and revokes tokens for the
// endpoints on the SDK's sign-in and sign-up paths. The SDK is pointed at it by the system property
// spc.authorization.serverUrl (HttpClient.SERVER_URL_PROPERTY), set to baseUrl().
package standin.signin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class SignInStandInServer {
    private static final long ACCESS_TOKEN_SECONDS = 3600;
    private static final long REFRESH_TOKEN_SECONDS = 100 * 24 * 3600;
    // The authenticator assurance level of a session signed in with a password alone.
    private static final int PASSWORD_AAL = 1;
    // ... and of one that also passed a one-time code (a sign-in or step-up challenge).
    private static final int SECOND_FACTOR_AAL = 2;

    private static final class Account {
        final String username;
        String password;
        String email;
        final String userId = UUID.randomUUID().toString();
        final String userIdPseudonym = UUID.randomUUID().toString();
        // Sign-in challenges: a phone to verify by a one-time code (verifyPhone).
        String phoneToVerify;
        // ... and an e-mail address to verify the same way (verifyEmail).
        String emailToVerify;
        // ... and a password that must change before the sign-in completes (mustChangePassword).
        boolean passwordMustChange;
        // ... and a consent to accept after its code is verified, at evaluate_auth (needsConsent).
        boolean consentPending;
        // A phone on file, the second factor a step-up asks (addPhone).
        String phone;
        // When an authorization code was last issued to it (epoch milliseconds), or null.
        Long lastSignIn;
        // The acquisition ("id/namespace") this account was moved from, or null.
        String migratedFrom;
        // More sign-in challenges: the password to enter again (verifyPassword), out-of-wallet questions, each
        // {question, right answer, other answers...} (addIdentityQuestion), contact info to collect (collectContactInfo).
        boolean passwordToVerify;
        final List<String[]> identityQuestions = new java.util.ArrayList<>();
        boolean contactInfoWanted;

        Account(String username, String password, String email) {
            this.username = username;
            this.password = password;
            this.email = email;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();
    private final Map<String, Account> authorizationCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    // Access token -> the account it was issued to, or null for a client-credentials token.
    private final Map<String, Account> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> clientTokens = new ConcurrentHashMap<>();
    // Authorization code, access or refresh token -> its session's assurance level; PASSWORD_AAL when absent.
    private final Map<String, Integer> levels = new ConcurrentHashMap<>();
    // Sign-ins and step-ups waiting on a challenge: auth context id -> account; the last code sent to each account.
    private final Map<String, Account> pendingSignIns = new ConcurrentHashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    // Sign-ins by an e-mail address that several accounts share: auth context id -> the accounts to choose from.
    private final Map<String, List<Account>> pendingSelections = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private SignInStandInServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SignInStandInServer start() throws IOException {
        SignInStandInServer standIn = new SignInStandInServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps an account that can sign in with [password]. */
    public void addAccount(String username, String password, String email) {
        accounts.put(username.toLowerCase(), new Account(username, password, email));
    }

    /** The account [username] signs in only after confirming [phone] with a one-time code. */
    public void verifyPhone(String username, String phone) {
        accounts.get(username.toLowerCase()).phoneToVerify = phone;
    }

    // The phone each account created from now on confirms with a one-time code before it signs in, or null.
    private volatile String newAccountsPhoneToVerify;

    /** Each account created from now on signs in only after confirming [phone] with a one-time code. */
    public void verifyPhoneOfNewAccounts(String phone) {
        newAccountsPhoneToVerify = phone;
    }

    /** The account [username] signs in only after confirming [address] with a one-time code. */
    public void verifyEmail(String username, String address) {
        accounts.get(username.toLowerCase()).emailToVerify = address;
    }

    /** The account [username] has [phone] on file: a step-up asks its code. */
    public void addPhone(String username, String phone) {
        accounts.get(username.toLowerCase()).phone = phone;
    }

    /** The account [username]'s password must change at its next sign-in. */
    public void mustChangePassword(String username) {
        accounts.get(username.toLowerCase()).passwordMustChange = true;
    }

    /**
     * The account [username], once its one-time code is verified, must accept the CONSENT_7216_TY18
     * consent (evaluate_auth asks for it until v1/users/me/consents records it).
     */
    public void needsConsent(String username) {
        accounts.get(username.toLowerCase()).consentPending = true;
    }

    /** The last one-time code sent to [username]'s account, or null. */
    public String lastCode(String username) {
        return sentCodes.get(username.toLowerCase());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        recordRiskProfilingData(exchange);
        try {
            if ("POST".equals(method) && path.equals("/oauth2/v1/clients")) {
                activateClient(exchange);
            } else if ("POST".equals(method) && path.equals("/oauth2/v1/tokens/bearer")) {
                issueTokens(exchange);
            } else if ("POST".equals(method) && path.equals("/oauth2/v1/tokens/revoke")) {
                revoke(exchange);
            } else if ("POST".equals(method) && path.equals("/v2/oauth2codes/sign_in")) {
                signIn(exchange);
            } else if ("POST".equals(method) && path.equals("/v2/oauth2codes/send_sign_in_confirmation")) {
                sendSignInConfirmation(exchange);
            } else if ("POST".equals(method) && path.equals("/v2/oauth2codes/verify_sign_in_confirmation")) {
                if (!verifySelectedAccount(exchange) && !verifyPasswordToken(exchange)) {
                    verifySignInConfirmation(exchange);
                }
            } else if ("POST".equals(method) && path.equals("/v1/users/me/select_accounts")) {
                selectAccounts(exchange);
            } else if ("POST".equals(method) && path.equals("/v2/oauth2codes/evaluate_auth")) {
                evaluateAuth(exchange);
            } else if ("POST".equals(method) && path.equals("/v2/oauth2codes/reset_password")) {
                resetPassword(exchange);
            } else if ("GET".equals(method) && path.equals("/v1/users/me")) {
                usersMe(exchange);
            } else if ("PUT".equals(method) && path.equals("/v1/users/me")) {
                updateUser(exchange);
            } else if ("POST".equals(method) && path.equals("/v1/users")) {
                createUser(exchange);
            } else if ("POST".equals(method) && path.equals("/v1/users/me/consents")) {
                Account account = accessTokens.get(String.valueOf(bearerToken(exchange)));
                if (account != null && gson.fromJson(readBody(exchange), JsonObject.class).get("consented").getAsBoolean()) {
                    account.consentPending = false;
                }
                respond(exchange, account == null ? 401 : 200, account == null ? error("INVALID_TOKEN", "Sign in required") : null);
            } else if ("POST".equals(method) && path.equals("/v1/policies/verify_auth")) {
                // Any policy asked for is met; a target AAL only by a session at that level or above
                // (a password alone gives 1; a step-up raises it).
                String token = String.valueOf(bearerToken(exchange));
                Account account = accessTokens.get(token);
                JsonObject request = gson.fromJson(readBody(exchange), JsonObject.class);
                JsonObject compliance = new JsonObject();
                compliance.addProperty("compliant", request == null || !request.has("targetAAL")
                        || request.get("targetAAL").isJsonNull() || request.get("targetAAL").getAsInt() <= levels.getOrDefault(token, PASSWORD_AAL));
                respond(exchange, account == null ? 401 : 200, account == null ? error("INVALID_TOKEN", "Sign in required") : compliance);
            } else if ("POST".equals(method) && path.equals("/v1/validation/emails/validate")) {
                validateEmail(exchange);
            } else if (handleIdentityProofing(exchange, method, path)) {
                // Answered: identity-proofing questions and their grading.
            } else if (handleContactInfo(exchange, method, path)) {
                // Answered: the contact-info check and record (welcome back), the user's own confirmation codes.
            } else if (handleSessionsAndApprovals(exchange, method, path)) {
                // Answered: web sessions, remote sign-in approval, partner sign-in, merge candidates.
            } else {
                respond(exchange, 404, error("NOT_FOUND", "No such endpoint: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, error("BAD_REQUEST", String.valueOf(e.getMessage())));
        }
    }

    private void activateClient(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (form.get("x_app_token") == null || form.get("x_app_token").isEmpty()) {
            respond(exchange, 400, oauthError("invalid_request"));
            return;
        }
        String clientId = "client-" + UUID.randomUUID();
        String clientSecret = UUID.randomUUID().toString();
        clientSecrets.put(clientId, clientSecret);
        JsonObject body = new JsonObject();
        body.addProperty("client_id", clientId);
        body.addProperty("client_secret", clientSecret);
        respond(exchange, 200, body);
    }

    private void issueTokens(HttpExchange exchange) throws IOException {
        if (!isClientAuthenticated(exchange)) {
            respond(exchange, 401, oauthError("invalid_client"));
            return;
        }
        Map<String, String> form = form(exchange);
        String grantType = String.valueOf(form.get("grant_type"));
        Account account;
        String grant;
        switch (grantType) {
            case "authorization_code":
                grant = String.valueOf(form.get("code"));
                account = authorizationCodes.remove(grant);
                break;
            case "refresh_token":
                grant = String.valueOf(form.get("refresh_token"));
                account = refreshTokens.remove(grant);
                break;
            case "client_credentials":
                String clientToken = UUID.randomUUID().toString();
                clientTokens.put(clientToken, true);
                JsonObject body = new JsonObject();
                body.addProperty("access_token", clientToken);
                body.addProperty("token_type", "bearer");
                body.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
                respond(exchange, 200, body);
                return;
            default:
                respond(exchange, 400, oauthError("unsupported_grant_type"));
                return;
        }
        if (account == null) {
            respond(exchange, 400, oauthError("invalid_grant"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account);
        refreshTokens.put(refreshToken, account);
        Integer level = levels.remove(grant);
        if (level != null) {
            levels.put(accessToken, level);
            levels.put(refreshToken, level);
        }
        JsonObject body = new JsonObject();
        body.addProperty("access_token", accessToken);
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        body.addProperty("refresh_token", refreshToken);
        body.addProperty("x_refresh_token_expires_in", REFRESH_TOKEN_SECONDS);
        if (form.get("scope") != null) {
            body.addProperty("scope", form.get("scope"));
        }
        respond(exchange, 200, body);
    }

    private void revoke(HttpExchange exchange) throws IOException {
        if (!isClientAuthenticated(exchange)) {
            respond(exchange, 401, oauthError("invalid_client"));
            return;
        }
        String token = String.valueOf(form(exchange).get("token"));
        Account account = refreshTokens.remove(token);
        if (account != null) {
            accessTokens.values().removeIf(owner -> owner == account);
        }
        accessTokens.remove(token);
        respond(exchange, 200, null);
    }

    private void signIn(HttpExchange exchange) throws IOException {
        if (!isClientAuthenticated(exchange)) {
            respond(exchange, 401, error("INVALID_CLIENT", "Unknown client"));
            return;
        }
        JsonObject request = gson.fromJson(readBody(exchange), JsonObject.class);
        String username = request.get("username").getAsString();
        Account account = accounts.get(username.toLowerCase());
        if (account == null) {
            // An e-mail address that accounts share: those whose password it is; several are chosen from.
            List<Account> sharing = accounts.values().stream().filter(other -> username.equalsIgnoreCase(other.email)
                    && other.password.equals(request.get("password").getAsString())).collect(Collectors.toList());
            if (sharing.size() > 1) {
                String authContextId = UUID.randomUUID().toString();
                pendingSelections.put(authContextId, sharing);
                JsonObject selectAccount = new JsonObject();
                selectAccount.addProperty("type", "SELECT_ACCOUNT");
                JsonArray challenges = new JsonArray();
                challenges.add(selectAccount);
                respond(exchange, 200, challengeResponse(challenges, authContextId));
                return;
            }
            account = sharing.isEmpty() ? null : sharing.get(0);
        }
        if (account == null || !account.password.equals(request.get("password").getAsString())) {
            respond(exchange, 401, error("INVALID_CREDENTIALS", "The username or password is incorrect"));
            return;
        }
        JsonArray challenges = challengesOf(account);
        challenges.addAll(passwordAndIdentityChallengesOf(account));
        if (challenges.size() > 0) {
            String authContextId = UUID.randomUUID().toString();
            pendingSignIns.put(authContextId, account);
            respond(exchange, 200, challengeResponse(challenges, authContextId));
            return;
        }
        if (contactInfoChallenge(account) != null) {
            // Signed in, with its missing contact info to collect after it (evaluate_auth).
            JsonObject postAuth = new JsonObject();
            postAuth.addProperty("type", "POST_AUTH_CHALLENGES");
            JsonArray after = new JsonArray();
            after.add(postAuth);
            JsonObject body = challengeResponse(after, null);
            body.add("oauth2CodeResponse", codeResponse(account));
            respond(exchange, 200, body);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("oauth2CodeResponse", codeResponse(account));
        body.addProperty("action", "PASS");
        body.addProperty("riskLevel", "LOW");
        body.addProperty("passwordResetRequired", false);
        respond(exchange, 200, body);
    }

    // A sign-in answered CHALLENGE: the challenges it waits on, under its auth context id.
    private static JsonObject challengeResponse(JsonArray challenges, String authContextId) {
        JsonObject body = new JsonObject();
        body.addProperty("action", "CHALLENGE");
        body.addProperty("riskLevel", "HIGH");
        body.add("challenge", challenges);
        body.addProperty("passwordResetRequired", false);
        body.addProperty("authContextId", authContextId);
        return body;
    }

    private JsonObject codeResponse(Account account) {
        String code = UUID.randomUUID().toString();
        authorizationCodes.put(code, account);
        account.lastSignIn = System.currentTimeMillis();
        JsonObject codeResponse = new JsonObject();
        codeResponse.addProperty("code", code);
        codeResponse.addProperty("error", "SUCCESS");
        return codeResponse;
    }

    // The challenges an account's state still asks for, each with the value it is answered for.
    private static JsonArray challengesOf(Account account) {
        JsonArray challenges = new JsonArray();
        if (account.passwordMustChange) {
            JsonObject reset = new JsonObject();
            reset.addProperty("type", "PASSWORD_RESET");
            challenges.add(reset);
            return challenges;
        }
        if (account.phoneToVerify != null) {
            challenges.add(phoneOption(account.phoneToVerify));
        }
        if (account.emailToVerify != null) {
            JsonObject email = new JsonObject();
            email.addProperty("type", "EMAIL_OTP");
            email.addProperty("value", account.emailToVerify.replaceAll("(?<=.).(?=[^@]*@)", "*"));
            challenges.add(email);
        }
        return challenges;
    }

    private static JsonObject phoneOption(String number) {
        JsonObject phone = new JsonObject();
        phone.addProperty("type", "SMS_OTP");
        phone.addProperty("primary", true);
        phone.addProperty("value", "***-***-" + number.substring(Math.max(0, number.length() - 4)));
        return phone;
    }

    // Evaluates a signed-in user: a consent still to accept is asked for; a session that meets the target AAL gets
    // a code for the same level; if not, a step-up by the code of the account's phone (verify_sign_in_confirmation
    // then gives a session at SECOND_FACTOR_AAL); refused for an account with no second factor.
    private void evaluateAuth(HttpExchange exchange) throws IOException {
        String token = String.valueOf(bearerToken(exchange));
        Account account = accessTokens.get(token);
        if (account == null) {
            respond(exchange, 401, error("INVALID_TOKEN", "Sign in required"));
            return;
        }
        JsonObject request = gson.fromJson(readBody(exchange), JsonObject.class);
        int level = levels.getOrDefault(token, PASSWORD_AAL);
        JsonObject collect = contactInfoChallenge(account);
        if (collect != null) {
            JsonArray challenges = new JsonArray();
            challenges.add(collect);
            respond(exchange, 200, challengeResponse(challenges, UUID.randomUUID().toString()));
            return;
        }
        JsonObject body = new JsonObject();
        if (account.consentPending) {
            JsonObject consent = new JsonObject();
            consent.addProperty("type", "CONSENT_7216_TY18");
            JsonArray challenges = new JsonArray();
            challenges.add(consent);
            body.addProperty("action", "CHALLENGE");
            body.add("challenge", challenges);
            body.addProperty("authContextId", UUID.randomUUID().toString());
        } else if (request == null || !request.has("targetAAL") || request.get("targetAAL").isJsonNull()
                || request.get("targetAAL").getAsInt() <= level) {
            JsonObject codeResponse = codeResponse(account);
            levels.put(codeResponse.get("code").getAsString(), level);
            body.add("oauth2CodeResponse", codeResponse);
            body.addProperty("action", "PASS");
        } else if (account.phone != null) {
            String authContextId = UUID.randomUUID().toString();
            pendingSignIns.put(authContextId, account);
            JsonArray challenges = new JsonArray();
            challenges.add(phoneOption(account.phone));
            body.add("challenge", challenges);
            body.addProperty("action", "CHALLENGE");
            body.addProperty("authContextId", authContextId);
        } else {
            respond(exchange, 403, error("STEP_UP_UNAVAILABLE", "The account has no second factor to step up with"));
            return;
        }
        respond(exchange, 200, body);
    }

    // Sends (keeps) a 6-digit code for the sign-in named by its auth context id.
    private void sendSignInConfirmation(HttpExchange exchange) throws IOException {
        Account account = pendingSignIns.get(String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id")));
        if (account == null) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on a challenge"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(account.username.toLowerCase(), code);
        System.out.println("Sign-in code for " + account.username + ": " + code);
        JsonObject body = new JsonObject();
        body.addProperty("codeSize", 6);
        respond(exchange, 200, body);
    }

    // Checks the code sent for the waiting sign-in; the right one completes it with an authorization code.
    private void verifySignInConfirmation(HttpExchange exchange) throws IOException {
        String authContextId = String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id"));
        Account account = pendingSignIns.get(authContextId);
        if (account == null) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on a challenge"));
            return;
        }
        JsonObject request = gson.fromJson(readBody(exchange), JsonObject.class);
        String code = request.getAsJsonArray("challengeToken").get(0).getAsJsonObject().get("value").getAsString();
        String sent = sentCodes.get(account.username.toLowerCase());
        if (sent == null || !sent.equals(code)) {
            respond(exchange, 400, error("INVALID_CONFIRMATION_ID", "The code is not the one sent"));
            return;
        }
        sentCodes.remove(account.username.toLowerCase());
        pendingSignIns.remove(authContextId);
        JsonObject codeResponse = codeResponse(account);
        levels.put(codeResponse.get("code").getAsString(), SECOND_FACTOR_AAL);
        JsonObject body = new JsonObject();
        body.add("oauth2CodeResponse", codeResponse);
        if (account.consentPending) {
            // The sign-in is to be evaluated (evaluate_auth) before its tokens are full ones.
            exchange.getResponseHeaders().set("intuit_requires_evaluation", "true");
        }
        respond(exchange, 200, body);
    }

    // Lists the accounts a sign-in waiting on a SELECT_ACCOUNT challenge chooses from, each with its last sign-in.
    private void selectAccounts(HttpExchange exchange) throws IOException {
        List<Account> sharing = pendingSelections.get(String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id")));
        if (sharing == null) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on an account choice"));
            return;
        }
        JsonArray body = new JsonArray();
        for (Account account : sharing) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", account.userId);
            user.addProperty("username", account.username);
            JsonObject entry = new JsonObject();
            entry.add("user", user);
            if (account.lastSignIn != null) {
                JsonObject usage = new JsonObject();
                usage.addProperty("lastAccessTimestamp", account.lastSignIn);
                entry.add("usage", usage);
            }
            body.add(entry);
        }
        respond(exchange, 200, body);
    }

    // Takes the chosen account's user id (a SELECT_ACCOUNT token) for a sign-in waiting on the choice and gives that
    // account's authorization code; false when no choice waits on the auth context id.
    private boolean verifySelectedAccount(HttpExchange exchange) throws IOException {
        String authContextId = String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id"));
        List<Account> sharing = pendingSelections.get(authContextId);
        if (sharing == null) {
            return false;
        }
        JsonObject token = gson.fromJson(readBody(exchange), JsonObject.class).getAsJsonArray("challengeToken").get(0).getAsJsonObject();
        Account account = sharing.stream().filter(other -> "SELECT_ACCOUNT".equals(token.get("type").getAsString())
                && other.userId.equals(token.get("value").getAsString())).findFirst().orElse(null);
        if (account == null) {
            respond(exchange, 400, error("INVALID_CHALLENGE_TOKEN", "Not one of the accounts to choose from"));
            return true;
        }
        pendingSelections.remove(authContextId);
        JsonObject body = new JsonObject();
        body.add("oauth2CodeResponse", codeResponse(account));
        respond(exchange, 200, body);
        return true;
    }

    // Sets the new password of the sign-in waiting on a PASSWORD_RESET challenge; the old one is refused.
    private void resetPassword(HttpExchange exchange) throws IOException {
        String authContextId = String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id"));
        Account account = pendingSignIns.get(authContextId);
        if (account == null || !account.passwordMustChange) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on a password change"));
            return;
        }
        String password = gson.fromJson(readBody(exchange), JsonObject.class).get("password").getAsString();
        if (password.equals(account.password)) {
            respond(exchange, 400, error("PREVIOUSLY_USED_PASSWORD", "Choose a password you haven't used before"));
            return;
        }
        account.password = password;
        account.passwordMustChange = false;
        pendingSignIns.remove(authContextId);
        JsonObject body = codeResponse(account);
        body.addProperty("error", "success");
        respond(exchange, 200, body);
    }

    private void usersMe(HttpExchange exchange) throws IOException {
        String token = bearerToken(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = decode(query == null ? "" : query);
        if (params.containsKey("username")) {
            // Username lookup, made with a client-credentials token.
            if (token == null || !clientTokens.containsKey(token)) {
                respond(exchange, 401, error("INVALID_TOKEN", "Client token required"));
            } else if (accounts.containsKey(params.get("username").toLowerCase())) {
                respond(exchange, 200, new JsonObject());
            } else {
                respond(exchange, 499, error("USER_NOT_FOUND", "No such user"));
            }
            return;
        }
        Account account = token == null ? null : accessTokens.get(token);
        if (account == null) {
            respond(exchange, 401, error("INVALID_TOKEN", "Sign in required"));
            return;
        }
        respond(exchange, 200, userJson(account));
    }

    private void updateUser(HttpExchange exchange) throws IOException {
        String token = bearerToken(exchange);
        Account account = token == null ? null : accessTokens.get(token);
        if (account == null) {
            respond(exchange, 401, error("INVALID_TOKEN", "Sign in required"));
            return;
        }
        JsonObject changes = gson.fromJson(readBody(exchange), JsonObject.class);
        if (!storeContactInfo(account, changes)) {
            respond(exchange, 401, error("INVALID_CREDENTIALS", "The current password is incorrect"));
            return;
        }
        if (changes.has("newPassword")) {
            if (!changes.has("currentPassword") || !account.password.equals(changes.get("currentPassword").getAsString())) {
                respond(exchange, 401, error("INVALID_CREDENTIALS", "The current password is incorrect"));
                return;
            }
            account.password = changes.get("newPassword").getAsString();
        }
        if (changes.has("phone")) {
            account.phone = changes.get("phone").getAsString();
        }
        respond(exchange, 200, userJson(account));
    }

    private void createUser(HttpExchange exchange) throws IOException {
        if (!isClientAuthenticated(exchange)) {
            respond(exchange, 401, error("INVALID_CLIENT", "Unknown client"));
            return;
        }
        if (!captchaSolved(exchange)) {
            return;
        }
        JsonObject user = gson.fromJson(readBody(exchange), JsonObject.class);
        String username = user.get("username").getAsString();
        if (accounts.containsKey(username.toLowerCase())) {
            respond(exchange, 409, error("DUPLICATE_USER", "The username is taken"));
            return;
        }
        Account account = new Account(username, user.get("password").getAsString(),
                user.has("email") ? user.get("email").getAsString() : null);
        if (user.has("phone") && !user.get("phone").isJsonNull()) {
            account.phone = user.get("phone").getAsString();
        }
        account.phoneToVerify = newAccountsPhoneToVerify;
        accounts.put(username.toLowerCase(), account);
        respond(exchange, 201, userJson(account));
    }

    // An address is VALID when it has one "@" with a dotted domain after it, otherwise ERROR.
    private void validateEmail(HttpExchange exchange) throws IOException {
        String token = bearerToken(exchange);
        if (token == null || !clientTokens.containsKey(token)) {
            respond(exchange, 401, error("INVALID_TOKEN", "Client token required"));
            return;
        }
        String address = gson.fromJson(readBody(exchange), JsonObject.class).get("address").getAsString();
        String status = address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "VALID" : "ERROR";
        JsonObject validation = new JsonObject();
        validation.addProperty("statusCode", status);
        validation.addProperty("statusType", status);
        validation.addProperty("suggested", "");
        JsonArray verdicts = new JsonArray();
        verdicts.add(validation);
        JsonObject body = new JsonObject();
        body.add("validationResponse", verdicts);
        respond(exchange, 200, body);
    }


    // ---- More sign-in challenges: password, identity proofing, contact info ----

    /** The account [username]'s sign-ins ask its password again (a PASSWORD challenge, checked at verify_sign_in_confirmation). */
    public void verifyPassword(String username) {
        accounts.get(username.toLowerCase()).passwordToVerify = true;
    }

    /** The account [username]'s sign-ins ask identity proofing: [question] among the others it has, [rightAnswer] among [otherAnswers]. */
    public void addIdentityQuestion(String username, String question, String rightAnswer, String... otherAnswers) {
        String[] entry = new String[otherAnswers.length + 2];
        entry[0] = question;
        entry[1] = rightAnswer;
        System.arraycopy(otherAnswers, 0, entry, 2, otherAnswers.length);
        accounts.get(username.toLowerCase()).identityQuestions.add(entry);
    }

    /** The account [username], signed in, is asked (evaluate_auth) for the e-mail address or phone it lacks, with its password. */
    public void collectContactInfo(String username) {
        accounts.get(username.toLowerCase()).contactInfoWanted = true;
    }

    // Identity-proofing question sessions (encryptedSessionId) -> the account whose questions they hold.
    private final Map<String, Account> oowSessions = new ConcurrentHashMap<>();

    private static JsonArray passwordAndIdentityChallengesOf(Account account) {
        JsonArray challenges = new JsonArray();
        if (account.passwordToVerify) {
            JsonObject password = new JsonObject();
            password.addProperty("type", "PASSWORD");
            challenges.add(password);
        }
        if (!account.identityQuestions.isEmpty()) {
            JsonObject identity = new JsonObject();
            identity.addProperty("type", "IDENTITY_PROOFING");
            identity.addProperty("country", "US");
            challenges.add(identity);
        }
        return challenges;
    }

    // Takes the password (a PASSWORD token) of a sign-in waiting on its PASSWORD challenge: the account's own password
    // gives the authorization code. False for another kind of token, whose body is left to be read again.
    private boolean verifyPasswordToken(HttpExchange exchange) throws IOException {
        String request = readBody(exchange);
        exchange.setStreams(new java.io.ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), null);
        JsonObject token = gson.fromJson(request, JsonObject.class).getAsJsonArray("challengeToken").get(0).getAsJsonObject();
        if (!"PASSWORD".equals(token.get("type").getAsString())) {
            return false;
        }
        String authContextId = String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id"));
        Account account = pendingSignIns.get(authContextId);
        if (account == null || !account.passwordToVerify) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on its password"));
        } else if (!account.password.equals(token.get("value").getAsString())) {
            respond(exchange, 401, error("INVALID_CREDENTIALS", "The password is incorrect"));
        } else {
            pendingSignIns.remove(authContextId);
            JsonObject body = new JsonObject();
            body.add("oauth2CodeResponse", codeResponse(account));
            respond(exchange, 200, body);
        }
        return true;
    }

    private boolean handleIdentityProofing(HttpExchange exchange, String method, String path) throws IOException {
        if ("POST".equals(method) && path.equals("/v2/oauth2codes/get_oow_challenges")) {
            serveIdentityQuestions(exchange);
        } else if ("POST".equals(method) && path.equals("/v2/oauth2codes/grade_oow_challenges")) {
            gradeIdentityAnswers(exchange);
        } else {
            return false;
        }
        return true;
    }

    // A question's choices in the order shown: its answers sorted, so the right one has no fixed place.
    private static List<String> choicesOf(String[] question) {
        return java.util.Arrays.stream(question, 1, question.length).sorted().collect(Collectors.toList());
    }

    // The questions of the sign-in waiting on IDENTITY_PROOFING, under a new encryptedSessionId.
    private void serveIdentityQuestions(HttpExchange exchange) throws IOException {
        Account account = pendingSignIns.get(String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id")));
        if (account == null || account.identityQuestions.isEmpty()) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on identity proofing"));
            return;
        }
        String sessionId = UUID.randomUUID().toString();
        oowSessions.put(sessionId, account);
        JsonArray questions = new JsonArray();
        for (int i = 0; i < account.identityQuestions.size(); i++) {
            JsonArray choices = new JsonArray();
            List<String> answers = choicesOf(account.identityQuestions.get(i));
            for (int j = 0; j < answers.size(); j++) {
                JsonObject choice = new JsonObject();
                choice.addProperty("choiceId", "q" + i + "c" + j);
                choice.addProperty("choiceText", answers.get(j));
                choices.add(choice);
            }
            JsonObject choiceList = new JsonObject();
            choiceList.add("choice", choices);
            JsonObject question = new JsonObject();
            question.addProperty("questionId", "q" + i);
            question.addProperty("question", account.identityQuestions.get(i)[0]);
            question.add("choices", choiceList);
            questions.add(question);
        }
        JsonObject questionList = new JsonObject();
        questionList.add("outOfWalletQuestionAnswer", questions);
        JsonObject body = new JsonObject();
        body.addProperty("encryptedSessionId", sessionId);
        body.add("outOfWalletQuestionAnswers", questionList);
        respond(exchange, 200, body);
    }

    // Grades the answers (choice ids) of a question session for its waiting sign-in: every one right gives the code.
    private void gradeIdentityAnswers(HttpExchange exchange) throws IOException {
        String authContextId = String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id"));
        JsonObject request = gson.fromJson(readBody(exchange), JsonObject.class);
        String sessionId = request.has("encryptedSessionId") ? request.get("encryptedSessionId").getAsString() : "";
        Account account = oowSessions.get(sessionId);
        if (account == null || account != pendingSignIns.get(authContextId)) {
            respond(exchange, 401, error("CHALLENGE_TOKEN_INVALID", "No sign-in waits on these answers"));
            return;
        }
        Map<String, String> answers = new HashMap<>();
        for (JsonElement answer : request.getAsJsonObject("outOfWalletQuestionAnswers").getAsJsonArray("outOfWalletQuestionAnswer")) {
            JsonObject entry = answer.getAsJsonObject();
            answers.put(entry.get("questionId").getAsString(), entry.has("answer") ? entry.get("answer").getAsString() : null);
        }
        for (int i = 0; i < account.identityQuestions.size(); i++) {
            String[] question = account.identityQuestions.get(i);
            if (!("q" + i + "c" + choicesOf(question).indexOf(question[1])).equals(answers.get("q" + i))) {
                respond(exchange, 400, error("IDP_USER_DENIED", "Your answers don't match our records"));
                return;
            }
        }
        oowSessions.remove(sessionId);
        pendingSignIns.remove(authContextId);
        JsonObject body = new JsonObject();
        body.add("oauth2CodeResponse", codeResponse(account));
        respond(exchange, 200, body);
    }

    // The COLLECT_* challenge of a signed-in account whose contact info is wanted: the e-mail address, the phone, or
    // either that it lacks, its password to confirm at once; null when none is wanted.
    private static JsonObject contactInfoChallenge(Account account) {
        if (!account.contactInfoWanted) {
            return null;
        }
        JsonObject password = new JsonObject();
        password.addProperty("type", "PASSWORD");
        password.addProperty("gracePeriodMillis", 0);
        JsonArray accompanied = new JsonArray();
        accompanied.add(password);
        JsonObject collect = new JsonObject();
        collect.addProperty("type", account.email == null && account.phone == null ? "COLLECT_RECOVERY_EMAIL_OR_PHONE"
                : account.email == null ? "COLLECT_RECOVERY_EMAIL" : "COLLECT_RECOVERY_PHONE");
        collect.add("accompaniedChallenges", accompanied);
        return collect;
    }

    // Keeps the e-mail address and phone an update gives (v1/users/me); collecting them, the update must carry the
    // account's password; a current password given must be the account's. False when it is wrong or missing.
    private boolean storeContactInfo(Account account, JsonObject changes) {
        boolean contactInfo = changes.has("email") || changes.has("phone");
        if ((changes.has("currentPassword") || (contactInfo && account.contactInfoWanted))
                && !(changes.has("currentPassword") && account.password.equals(changes.get("currentPassword").getAsString()))) {
            return false;
        }
        if (changes.has("email")) {
            account.email = changes.get("email").getAsString();
        }
        if (changes.has("phone")) {
            account.phone = changes.get("phone").getAsString();
        }
        account.contactInfoWanted &= !contactInfo;
        return true;
    }


    // ---- Web sessions, remote sign-in approval, partner sign-in, migration and merge candidates ----

    // Hydration ticket -> the account whose web session it opens.
    private final Map<String, Account> hydrationTickets = new ConcurrentHashMap<>();
    // Web session id (cookie) -> its account.
    private final Map<String, Account> webSessions = new ConcurrentHashMap<>();
    // Polling reference of a sign-in made on another device -> PENDING, APPROVED or DENIED.
    private final Map<String, String> remoteSignIns = new ConcurrentHashMap<>();

    // The risk-profiling data (adapter&session[&error]) of the last request that carried it.
    private volatile String riskProfilingData;

    private void recordRiskProfilingData(HttpExchange exchange) {
        String data = exchange.getRequestHeaders().getFirst("intuit_risk_profiling_data");
        if (data != null) {
            riskProfilingData = data;
        }
    }

    /** The risk-profiling header of the last request that sent one, or null. */
    public String lastRiskProfilingData() {
        return riskProfilingData;
    }

    /** Marks username's account as moved from the acquisition acquisitionId/namespace. */
    public void migrateAccount(String username, String acquisitionId, String namespace) {
        accounts.get(username.toLowerCase()).migratedFrom = acquisitionId + "/" + namespace;
    }

    /**
     * Starts a sign-in of username on another device that waits for approval, and answers the
     * push message's data that the server sends the user's signed-in app.
     */
    public Map<String, String> startRemoteSignIn(String username, String sourceApp) {
        String pollingReference = UUID.randomUUID().toString();
        remoteSignIns.put(pollingReference, "PENDING");
        JsonObject parameters = new JsonObject();
        parameters.addProperty("username", accounts.get(username.toLowerCase()).username);
        JsonObject consentDisplay = new JsonObject();
        consentDisplay.add("templateParameters", parameters);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Map<String, String> data = new HashMap<>();
        data.put("sourceApp", sourceApp);
        data.put("pollingReference", pollingReference);
        data.put("deviceToken", UUID.randomUUID().toString());
        data.put("intuitTid", UUID.randomUUID().toString());
        data.put("expireTime", format.format(new java.util.Date(System.currentTimeMillis() + 5 * 60_000)));
        data.put("context", "sign_in");
        data.put("claims", "{}");
        data.put("consentDisplay", gson.toJson(consentDisplay));
        return data;
    }

    /** PENDING, APPROVED or DENIED: what the other device's poll would learn. */
    public String remoteSignInStatus(String pollingReference) {
        return remoteSignIns.get(pollingReference);
    }

    /** The account whose web session the cookie sessionId holds, by username, or null. */
    public String webSessionUser(String sessionId) {
        Account account = webSessions.get(sessionId);
        return account == null ? null : account.username;
    }

    private boolean handleSessionsAndApprovals(HttpExchange exchange, String method, String path) throws IOException {
        Account account = accessTokens.get(String.valueOf(bearerToken(exchange)));
        if ("POST".equals(method) && path.equals("/v2/oauth2codes/hydration_url")) {
            // A ticket URL on this server; opening it sets the web session's cookie.
            if (account == null) {
                respond(exchange, 401, error("INVALID_TOKEN", "Sign in required"));
                return true;
            }
            String targetUrl = gson.fromJson(readBody(exchange), JsonObject.class).get("targetUrl").getAsString();
            String ticket = UUID.randomUUID().toString();
            hydrationTickets.put(ticket, account);
            JsonObject body = new JsonObject();
            body.addProperty("url", baseUrl() + "v2/hydrate?ticket=" + ticket + "&target=" + java.net.URLEncoder.encode(targetUrl, StandardCharsets.UTF_8));
            respond(exchange, 200, body);
        } else if ("GET".equals(method) && path.equals("/v2/hydrate")) {
            Account owner = hydrationTickets.remove(String.valueOf(decode(exchange.getRequestURI().getRawQuery()).get("ticket")));
            if (owner == null) {
                respond(exchange, 401, error("INVALID_TICKET", "Unknown or used hydration ticket"));
                return true;
            }
            String sessionId = UUID.randomUUID().toString();
            webSessions.put(sessionId, owner);
            exchange.getResponseHeaders().add("Set-Cookie", "web_session=" + sessionId + "; Path=/; Secure; HttpOnly");
            respond(exchange, 200, null);
        } else if ("POST".equals(method) && (path.equals("/v1/oob/finalize") || path.equals("/v1/oob/cancel"))) {
            String pollingReference = gson.fromJson(readBody(exchange), JsonObject.class).get("pollingReference").getAsString();
            if (!"PENDING".equals(remoteSignIns.get(pollingReference))) {
                respond(exchange, 400, error("INVALID_POLLING_REFERENCE", "No sign-in waits for this approval"));
                return true;
            }
            remoteSignIns.put(pollingReference, path.endsWith("finalize") ? "APPROVED" : "DENIED");
            respond(exchange, 200, null);
        } else if (path.equals("/recaptcha-native.html")) {
            captchaPage(exchange, method);
        } else if (path.equals("/plain-oauth-signin.html")) {
            partnerSignIn(exchange, method);
        } else if ("GET".equals(method) && path.equals("/v1/users/me/merge_candidates")) {
            // Other accounts with the signed-in user's e-mail address: one identity in pieces.
            if (account == null) {
                respond(exchange, 401, error("INVALID_TOKEN", "Sign in required"));
                return true;
            }
            JsonArray identifiers = new JsonArray();
            for (Account other : accounts.values()) {
                if (other != account && other.email != null && other.email.equalsIgnoreCase(account.email)) {
                    JsonObject identifier = new JsonObject();
                    identifier.addProperty("value", other.username);
                    identifier.addProperty("type", "USERNAME");
                    identifiers.add(identifier);
                }
            }
            JsonObject body = new JsonObject();
            body.add("identifiers", identifiers);
            respond(exchange, 200, body);
        } else if ("GET".equals(method) && path.equals("/v1/users/migration_status")) {
            // Made with a client-credentials token, like the username lookup.
            String token = bearerToken(exchange);
            Account user = accounts.get(String.valueOf(decode(exchange.getRequestURI().getRawQuery()).get("username")).toLowerCase());
            if (token == null || !clientTokens.containsKey(token)) {
                respond(exchange, 401, error("INVALID_TOKEN", "Client token required"));
            } else if (user == null) {
                respond(exchange, 499, error("USER_NOT_FOUND", "No such user"));
            } else {
                JsonObject body = new JsonObject();
                body.addProperty("migrated", user.migratedFrom != null);
                respond(exchange, 200, body);
            }
        } else {
            return false;
        }
        return true;
    }

    // ---- Captcha ----

    // Whether a sign-up must first prove, by a solved captcha, that a person makes it.
    private volatile boolean captchaRequired;
    // Tokens of solved captchas, each good for one call.
    private final Map<String, Boolean> captchaTokens = new ConcurrentHashMap<>();

    /** Makes each sign-up wait for a solved captcha. */
    public void requireCaptcha(boolean required) {
        captchaRequired = required;
    }

    // Refuses the call (403, intuit_captcha_required) unless it carries a solved captcha's token.
    private boolean captchaSolved(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("intuit_captcha_response");
        if (!captchaRequired || (token != null && captchaTokens.remove(token) != null)) {
            return true;
        }
        exchange.getResponseHeaders().set("intuit_captcha_required", "true");
        respond(exchange, 403, error("CAPTCHA_REQUIRED", "Solve the captcha to go on"));
        return false;
    }

    // The captcha page: GET shows its check, POST (the check ticked) sends the browser to
    // redirect_uri with a fresh token.
    private void captchaPage(HttpExchange exchange, String method) throws IOException {
        String redirectUri = decode(String.valueOf(exchange.getRequestURI().getRawQuery())).get("redirect_uri");
        if (redirectUri == null) {
            respond(exchange, 400, oauthError("invalid_request"));
        } else if ("GET".equals(method)) {
            sendPage(exchange, "<html><body><form method=\"post\"><label><input name=\"human\" type=\"checkbox\" value=\"yes\">"
                    + "I am not a robot</label><button type=\"submit\">Go on</button></form></body></html>");
        } else if (!"yes".equals(form(exchange).get("human"))) {
            respond(exchange, 400, error("CAPTCHA_NOT_SOLVED", "The check is not ticked"));
        } else {
            String token = UUID.randomUUID().toString();
            captchaTokens.put(token, true);
            exchange.getResponseHeaders().set("Location", redirectUri + "?captcha_token=" + token);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private static void sendPage(HttpExchange exchange, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The partner's own sign-in page: GET shows a form for the partner account, POST checks it and
    // sends the browser to redirect_uri with an authorization code and the request's state.
    private void partnerSignIn(HttpExchange exchange, String method) throws IOException {
        Map<String, String> query = decode(String.valueOf(exchange.getRequestURI().getRawQuery()));
        if (!clientSecrets.containsKey(String.valueOf(query.get("client_id"))) || query.get("redirect_uri") == null) {
            respond(exchange, 400, oauthError("invalid_request"));
            return;
        }
        if ("GET".equals(method)) {
            sendPage(exchange, "<html><body><h1>Sign in with " + query.get("partner_uid") + "</h1><form method=\"post\">"
                    + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">Sign in</button></form></body></html>");
            return;
        }
        Map<String, String> form = form(exchange);
        Account account = accounts.get(String.valueOf(form.get("username")).toLowerCase());
        String answer;
        if (account == null || !account.password.equals(form.get("password"))) {
            answer = "error=access_denied";
        } else {
            String code = UUID.randomUUID().toString();
            authorizationCodes.put(code, account);
            answer = "code=" + code;
        }
        exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?" + answer + "&state="
                + java.net.URLEncoder.encode(String.valueOf(query.get("state")), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    // ---- Contact info after sign-in (welcome back) and the signed-in user's own confirmation codes ----

    // The contact info of an account is asked again this long after the user last answered it (180 days).
    private static final long CONTACT_INFO_PERIOD_MILLIS = 180L * 24 * 3600 * 1000;

    private static final class ContactInfo {
        // The e-mail address given on the welcome-back screen, in place of the account's.
        String email;
        String firstName;
        String lastName;
        // When the user last confirmed, updated or skipped it (epoch milliseconds), or null.
        Long answeredAt;
    }

    // Accounts whose contact info the check looks at (contactInfoUnconfirmed); others are never asked.
    private final Map<String, ContactInfo> contactInfos = new ConcurrentHashMap<>();
    // The number each account's last confirmation code went to.
    private final Map<String, String> confirmationPhones = new ConcurrentHashMap<>();

    /**
     * The account [username] has not confirmed its contact info for a while (never): its next
     * sign-in's check asks it to confirm the phone on file (addPhone) by code, or to add one, and
     * to give its name when it has none; until the user answers (continues or skips).
     */
    public void contactInfoUnconfirmed(String username, String firstName, String lastName) {
        ContactInfo info = new ContactInfo();
        info.firstName = firstName;
        info.lastName = lastName;
        contactInfos.put(username.toLowerCase(), info);
    }

    /** Whether [username] answered the welcome-back screen (its contact info was recorded). */
    public boolean contactInfoRecorded(String username) {
        ContactInfo info = contactInfos.get(username.toLowerCase());
        return info != null && info.answeredAt != null;
    }

    /** The phone on file of [username], or null. */
    public String phoneOnFile(String username) {
        return accounts.get(username.toLowerCase()).phone;
    }

    /** The number [username]'s last confirmation code went to, or null. */
    public String lastConfirmationPhone(String username) {
        return confirmationPhones.get(username.toLowerCase());
    }

    private boolean handleContactInfo(HttpExchange exchange, String method, String path) throws IOException {
        String prefix = "/v1/users/me/";
        String call = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        if (!"POST".equals(method) || !List.of("check_contact_info_status", "record_contact_info_status",
                "confirmations", "confirmations/verify").contains(call)) {
            return false;
        }
        Account account = accessTokens.get(String.valueOf(bearerToken(exchange)));
        if (account == null) {
            respond(exchange, 401, error("INVALID_TOKEN", "Sign in required"));
            return true;
        }
        JsonObject request = gson.fromJson(readBody(exchange), JsonObject.class);
        String key = account.username.toLowerCase();
        if (call.equals("check_contact_info_status")) {
            respond(exchange, 200, contactInfoStatus(account, contactInfos.get(key)));
        } else if (call.equals("record_contact_info_status")) {
            if (request.has("password") && !account.password.equals(request.get("password").getAsString())) {
                respond(exchange, 401, error("INVALID_CREDENTIALS", "The password is incorrect"));
                return true;
            }
            ContactInfo info = contactInfos.computeIfAbsent(key, k -> new ContactInfo());
            String action = request.get("action").getAsString();
            if (action.equals("CONTINUE")) {
                account.phone = request.has("phone") ? request.get("phone").getAsString() : account.phone;
                info.email = request.has("email") ? request.get("email").getAsString() : info.email;
                info.firstName = request.has("firstName") ? request.get("firstName").getAsString() : info.firstName;
                info.lastName = request.has("lastName") ? request.get("lastName").getAsString() : info.lastName;
            } else if (!action.equals("SKIP")) {
                respond(exchange, 400, error("INVALID_ACTION", "Unknown action " + action));
                return true;
            }
            info.answeredAt = System.currentTimeMillis();
            respond(exchange, 200, new JsonObject());
        } else if (call.equals("confirmations")) {
            if (account.phone == null) {
                respond(exchange, 400, error("PHONE_NOT_FOUND", "There is no phone number on file"));
                return true;
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            sentCodes.put(key, code);
            confirmationPhones.put(key, account.phone);
            System.out.println("Confirmation code for " + account.username + " (" + request.get("channelType").getAsString()
                    + " to " + account.phone + "): " + code);
            JsonObject tokenFormat = new JsonObject();
            tokenFormat.addProperty("minLength", "6");
            JsonObject body = new JsonObject();
            body.add("tokenFormat", tokenFormat);
            respond(exchange, 200, body);
        } else {
            String sent = sentCodes.get(key);
            if (sent == null || !sent.equals(request.get("code").getAsString())) {
                respond(exchange, 400, error("INVALID_CONFIRMATION_ID", "The code is not the one sent"));
                return true;
            }
            sentCodes.remove(key);
            respond(exchange, 200, new JsonObject());
        }
        return true;
    }

    // Due once the period has passed since the user last answered: the phone on file to confirm (or
    // one to add), an e-mail address and a name where the account has none.
    private JsonObject contactInfoStatus(Account account, ContactInfo info) {
        boolean due = info != null && (info.answeredAt == null || System.currentTimeMillis() - info.answeredAt > CONTACT_INFO_PERIOD_MILLIS);
        String email = info != null && info.email != null ? info.email : account.email;
        JsonObject body = new JsonObject();
        body.addProperty("phoneUpdateRequired", due && account.phone == null);
        body.addProperty("phoneConfirmationRequired", due && account.phone != null);
        body.addProperty("emailUpdateRequired", due && email == null);
        body.addProperty("fullNameUpdateRequired", due && info.firstName == null);
        JsonObject user = new JsonObject();
        user.addProperty("username", account.username);
        if (email != null) {
            JsonObject address = new JsonObject();
            address.addProperty("address", email);
            user.add("email", address);
        }
        if (info != null && info.firstName != null) {
            JsonObject name = new JsonObject();
            name.addProperty("givenName", info.firstName);
            name.addProperty("surName", info.lastName);
            JsonArray names = new JsonArray();
            names.add(name);
            user.add("fullName", names);
        }
        if (account.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("type", "recovery");
            phone.addProperty("phoneNumber", account.phone);
            JsonArray phones = new JsonArray();
            phones.add(phone);
            user.add("phone", phones);
        }
        body.add("user", user);
        return body;
    }

    private JsonObject userJson(Account account) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", account.userId);
        body.addProperty("userIdPseudonym", account.userIdPseudonym);
        body.addProperty("username", account.username);
        body.addProperty("email", account.email);
        return body;
    }

    private boolean isClientAuthenticated(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(clientSecrets.get(credentials[0]));
    }

    private static String bearerToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static JsonObject error(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", code);
        body.addProperty("responseMessage", message);
        return body;
    }

    private static JsonObject oauthError(String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return body;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(readBody(exchange));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] nameValue = pair.split("=", 2);
            values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private void respond(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
