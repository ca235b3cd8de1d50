/*
 * Connects an experiment-assignment client to its remote HTTP services: it downloads experiment
 * metadata as protobuf, JSON or compressed protobuf from a CDN, reads and forces persistent
 * assignments, fetches entity tag ids, and posts tracking and monitoring payloads. Each nested
 * client holds its own OkHttpClient, derived from one shared static base client, with its own
 * connection pool and timeouts, plus the URIs it calls. Every call stamps the request with a fresh
 * or caller-supplied transaction id and a client-info header, and passes the builder to the
 * AppDynamics OkHttp3 hook. It then executes the request synchronously, reports timing and outcome
 * to the shared MonitoringService, decodes the body, and turns errors into domain exceptions that
 * carry the URL and transaction id.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.appdynamics.eumagent.runtime.networkrequests.OkHttp3;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.intuit.identity.exptplatform.android.exceptions.AssignmentException;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.exceptions.IXPTrackingServiceException;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.persistence.AssignmentContextWithOptions;
import com.intuit.identity.exptplatform.android.persistence.AssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.AssignmentRequestWithIDLists;
import com.intuit.identity.exptplatform.android.persistence.OptInAssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.OptOutAssignmentRequest;
import com.intuit.identity.exptplatform.android.proto.ConvertEntity;
import com.intuit.identity.exptplatform.android.proto.EntitiesProto;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringUtils;

/**
 * A static holder only: callers build one of the nested clients with URIs, timeouts and a
 * ClientInfo, and the outer class supplies the shared base client, headers, tag maps and helpers.
 */
@SuppressWarnings({"LineLength", "JavaDoc"})
class HttpClient {

    // The per-request UUID goes in this header, and the same id is repeated in error messages so a
    // failure text can be matched to the request that carried it.
    private static final String TX_ID_HEADER = "intuit_tid";
    // The value comes from ClientInfo.getClientInfoForHeader and is sent on every request built
    // here except the bare CDN GET.
    private static final String CLIENT_INFO_HEADER = "client_info";
    // Media type for every JSON body built here, both objects serialized by getObjectAsReqBody and
    // raw tracking or monitoring strings.
    private static final MediaType JSON = MediaType.parse("application/json; charset-utf-8");
    // One shared singleton, so timings and outcomes from every nested client instance are reported
    // to the same service.
    private static final MonitoringService monitoringService = MonitoringService.getInstance();
    // Format pattern with three %s slots that String.format fills in the order the arguments are
    // given.
    static final String EDGE_SERVICE_PATH_EXTENSION = "%s/businessUnits/%s/users/%s";
    // Immutable one-entry maps passed to the monitoring calls so the timing, success and failure
    // figures of each persistent-assignment API carry their own API_TYPE label.
    private static final Map<String, String> OPT_IN_TAG = Collections.singletonMap("API_TYPE", "OPT_IN_ASSIGNMENT");
    private static final Map<String, String> DEL_OPT_IN_TAG = Collections.singletonMap("API_TYPE", "DEL_OPT_IN_ASSIGNMENT");
    private static final Map<String, String> OPT_OUT_TAG = Collections.singletonMap("API_TYPE", "OPT_OUT_ASSIGNMENT");
    private static final Map<String, String> DEL_OPT_OUT_TAG = Collections.singletonMap("API_TYPE", "DEL_OPT_OUT_ASSIGNMENT");
    private static final Map<String, String> ASSGMT_BY_ID_TAG = Collections.singletonMap("API_TYPE", "BY_ID");
    private static final Map<String, String> ASSGMT_BY_P_API = Collections.singletonMap("API_TYPE", "BY_P_API");
    private static final Map<String, String> ASSGMT_BY_P_API_FILTER = Collections.singletonMap("API_TYPE", "BY_P_API_FILT");
    private static final Map<String, String> ASSGMT_BY_P_API_ID_LISTS = Collections.singletonMap("API_TYPE", "BY_P_API_ID_LISTS");

    // Base client; createOKHttpClient derives every nested client from it with newBuilder, so they
    // share its dispatcher and defaults while each gets its own pool and timeouts.
    private static final OkHttpClient httpClient;

    static {
        httpClient = new OkHttpClient();
    }

    // There is nothing to set up, since all state is static or lives in the nested clients.
    HttpClient(){
    }

    // Serializes with the shared Jackson mapper. A null entity sends "{}", and so does a
    // serialization failure: the stack trace is rendered to a string and discarded, and the
    // request still goes out with an empty JSON object instead of failing.
    private static RequestBody getObjectAsReqBody(Object entity) {
        String reqBodyMsg = "{}";
        if (entity != null) {
            try {
                reqBodyMsg = JsonMapper.getJacksonMapperInstance().writeValueAsString(entity);
            } catch (JsonProcessingException jsonProcessingException) {
                printStackTrace(jsonProcessingException);
            }
        }
        return RequestBody.create(JSON, reqBodyMsg);
    }

    /**
     * Decompresses byte input.
     *
     * @param input Byte array
     * @return decompressed byte array
     * @throws IOException
     * @throws DataFormatException
     */
    static byte[] decompress(byte[] input) throws IOException, DataFormatException {

        // The no-argument Inflater expects zlib-wrapped data with header and checksum, not raw
        // deflate or gzip, so the server must compress in that format.
        Inflater decompresser = new Inflater();
        decompresser.setInput(input);

        // Starts at the compressed size and grows as needed, since inflated output is usually
        // larger.
        ByteArrayOutputStream output = new ByteArrayOutputStream(input.length);
        byte[] buff = new byte[1024];
        try {
            // Inflates in 1024-byte chunks until the end of the compressed stream is reached.
            while (!decompresser.finished()) {
                int count = decompresser.inflate(buff);
                // Zero bytes together with needsInput means the input ended early, and
                // needsDictionary means a preset dictionary was never supplied. Without this
                // check, either case would loop forever.
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed input");
                }
                output.write(buff, 0, count);
            }
        } finally {
            // end() frees the native zlib memory, and the finally block ensures it runs even when
            // DataFormatException is thrown.
            decompresser.end();
        }
        output.close();
        return output.toByteArray();
    }

    private static OkHttpClient createOKHttpClient(int connectTimeoutMillis, int readTimeoutMillis, int maxIdleConnections){
        // Each derived client keeps up to maxIdleConnections idle connections, each alive for 5
        // minutes; e.g. arguments 2000, 5000, 5 give a 2 s connect timeout, a 5 s read timeout and
        // at most 5 pooled idle connections.
        final ConnectionPool connectionPool = new ConnectionPool(maxIdleConnections, 5, TimeUnit.MINUTES);

        // newBuilder copies the base client's settings, so only the pool and the two timeouts
        // differ from the shared base.
        return httpClient.newBuilder().connectionPool(connectionPool)
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS).
                build();
    }

    private static String getTagsRequestUrl(String baseUrl, String entityType, String entityId) {
        String requestUrl = baseUrl.substring(baseUrl.length() - 1).equals("/") ? baseUrl : baseUrl + "/";
        return requestUrl + "tags/" + entityType + "/" + entityId;
    }

    // Reads the set of tag ids recorded for an entity from the tagged-id service, using its own
    // pooled client.
    static class TaggedIdHttpClient{

        private OkHttpClient taggedIdClient;
        private URI taggedIdServiceURI;
        private ClientInfo clientInfo;


        /**
         * The URI is kept as given, and getTagsRequestUrl appends the tags path to it on each
         * call.
         */
        TaggedIdHttpClient(ClientInfo clientInfo,                        URI taggedIdServiceURI,
                                 int connectTimeoutMillis, int readTimeoutMillis, int maxIdleConnections) {
            this.taggedIdServiceURI = taggedIdServiceURI;
            this.clientInfo = clientInfo;
            this.taggedIdClient = createOKHttpClient(connectTimeoutMillis, readTimeoutMillis, maxIdleConnections);
        }

        /**
         * Sends a GET with no body to base/tags/{entityType}/{entityId} and returns the ids from
         * the TreatmentListResponse JSON. A null response gives an empty set and counts a failure.
         * Every exception, including the IXPExceptions thrown inside the try, is caught below,
         * counted as one failure, and rethrown as a new IXPException with the txId.
         */
        Set<Integer> getTags(final String entityType, final String entityId) throws IXPException {
            String transactionId = generateTransactionId();
            Response response = null;
            try {
                Request.Builder builder = new Request.Builder()
                        .addHeader(TX_ID_HEADER, transactionId)
                        .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                        .url(getTagsRequestUrl(taggedIdServiceURI.toString(), entityType, entityId))
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache");

                // The fully configured builder is handed to the AppDynamics OkHttp3 hook before
                // build(), as on every request in this class.
                OkHttp3.Request.Builder.build.Enter(builder);

                Request request = builder.build();

                // Only execute() is timed, so the time is recorded for any returned response,
                // successful or not, but not when execute() throws.
                long beforeGetTagTime = System.currentTimeMillis();

                response = taggedIdClient.newCall(request).execute();

                monitoringService.monitorGetTagsTime(System.currentTimeMillis() - beforeGetTagTime);

                if (response == null) {
                    monitoringService.monitorGetTagsFailure();
                    return Collections.emptySet();
                } else if (!response.isSuccessful()) {
                    // Closed here because this path throws before the try-with-resources that
                    // would otherwise release the body.
                    response.close();
                    throw new IXPException("Error returned from IXP Assignment service for GetTags: " + taggedIdServiceURI +
                            " with error message: " + response.message() + " and error code: " + response.code());
                }
                // The body is closed after reading on every branch, including the throw for a
                // missing body.
                try (ResponseBody body = response.body()) {
                    String responseString = body != null ? body.string() : null;
                    if (responseString != null) {
                        TreatmentListResponse treatmentListResponse = JsonMapper.getJacksonMapperInstance().readValue(responseString, TreatmentListResponse.class);
                        monitoringService.monitorGetTagsSuccess();
                        return treatmentListResponse.getTreatmentIds();
                    }
                    throw new IXPException("Error returned from TagDataService for GetTags: " + taggedIdServiceURI +
                            " with error message: " + response.message() + " and error code: " + response.code());
                }
            } catch (Exception e) {
                monitoringService.monitorGetTagsFailure();
                // The status code is added only when a response was received; a connection failure
                // leaves response null and the message ends with ".".
                throw new IXPException("GetTags call failed with txId=" + transactionId + " with exception: " + e.getMessage() + (response == null ? "." : " and httpStatusCode=" + response.code()));
            }
        }
    }

    // Reads and forces persistent assignments on the remote edge service. Fetch methods POST a
    // JSON request and decode treatments, while opt-in and opt-out methods PUT or DELETE forced
    // assignments.
    static class PersistentAssignmentHttpClient{

        private OkHttpClient persistenceAssgmtClient;
        private URI remoteEdgeServiceURI;
        private ClientInfo clientInfo;

        /**
         * All URL building happens per call from remoteEdgeServiceURI, so the URI may end with or
         * without a slash for the fetch methods.
         */
        PersistentAssignmentHttpClient(ClientInfo clientInfo, URI remoteEdgeServiceURI,
                                             int connectTimeoutMillis, int readTimeoutMillis, int maxIdleConnections) {

            this.remoteEdgeServiceURI = remoteEdgeServiceURI;
            this.clientInfo = clientInfo;
            this.persistenceAssgmtClient = createOKHttpClient(connectTimeoutMillis, readTimeoutMillis, maxIdleConnections);
        }

        /**
         * POSTs the assignment request to base/businessUnits/{bu}/users/{entity} and decodes a
         * JSON list of Treatment. A caller's txId is reused so the caller can correlate its own
         * logs, and a blank one is replaced by a new UUID. A null response returns null, and every
         * other failure becomes an AssignmentException.
         */
        List<Treatment> getRemoteAssignments(String entityId, String businessUnit, AssignmentRequest assgmtRequest, String txId) throws AssignmentException {
            List<Treatment> treatments = null;
            // URL building runs before the try, so a blank business unit or entity id throws
            // AssignmentException without any monitoring call.
            String urlString = getRemoteAssignmentsURL("businessUnits/%s/users/%s", remoteEdgeServiceURI, businessUnit, entityId);
            if(txId == null || txId.isEmpty()) {
                txId = generateTransactionId();
            }

            Request.Builder builder = new Request.Builder()
                    .url(urlString)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(HttpClient.TX_ID_HEADER, txId)
                    .addHeader(HttpClient.CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(getObjectAsReqBody(assgmtRequest));

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            if (request != null) {
                try {
                    Response response;
                    long edgeServiceQueryBeginTime = System.currentTimeMillis();

                    response = persistenceAssgmtClient.newCall(request).execute();

                    // Time is recorded for every returned response under the BY_P_API_FILT label,
                    // before the outcome is known.
                    monitoringService.monitorRemoteAssignmentTime(System.currentTimeMillis() - edgeServiceQueryBeginTime, ASSGMT_BY_P_API_FILTER);

                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_FILTER);
                        return null;
                    } else if (!response.isSuccessful()) {
                        response.close();
                        // This exception is caught by the catch below and rewrapped, so callers
                        // only ever see AssignmentException.
                        throw new IXPTrackingServiceException(
                                "HttpClient failure while fetching remote assignment  with a NON-200 HTTP status code. httpStatusCode=" + response.code());
                    }

                    try (ResponseBody body = response.body()) {
                        String responseString = body != null ? body.string() : null;
                        if (responseString != null) {
                            // The anonymous TypeReference keeps the generic element type, so
                            // Jackson builds Treatment objects rather than maps.
                            treatments = JsonMapper.getJacksonMapperInstance().readValue(responseString, new TypeReference<List<Treatment>>() {
                            });
                        } else {
                            throw new AssignmentException("Error returned from persistent service at url: " + remoteEdgeServiceURI + " with error message: " + response.message());
                        }
                    }
                } catch (Exception e) {
                    // One failure is counted for any exception in the try, whether from the
                    // network, a non-2xx status, a missing body or JSON parsing.
                    monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_FILTER);
                    throw new AssignmentException("Failed connecting to remote persistent service at url=" + remoteEdgeServiceURI + " with txId=" + txId + " and with error=" + e + " message=" + e.getMessage());
                }
            }
            // Reached only when the try completed, so success is counted once per decoded
            // response.
            monitoringService.monitorRemoteAssignmenSuccess(ASSGMT_BY_P_API_FILTER);
            return treatments;
        }

        /**
         * Fetches one experiment's treatment for an entity by POSTing the assignment options to
         * base/experiments/{id}/users/{entity}. txId handling, null-response and error wrapping
         * follow getRemoteAssignments.
         */
        Treatment getRemoteAssignment(String entityId, int experimentId, AssignmentContextWithOptions pAPIOptions, String txId) throws AssignmentException {
            Treatment treatment = null;
            // URL building runs before the try, so an experimentId of 0 or a blank entity id
            // throws AssignmentException without any monitoring call.
            String urlString = getRemoteAssignmentURL(remoteEdgeServiceURI, experimentId, entityId);

            if(txId == null || txId.isEmpty()) {
                txId = generateTransactionId();
            }

            Request.Builder builder = new Request.Builder()
                    .url(urlString)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(HttpClient.TX_ID_HEADER, txId)
                    .addHeader(HttpClient.CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(getObjectAsReqBody(pAPIOptions));

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            if (request != null) {
                try {
                    long edgeServiceQueryBeginTime = System.currentTimeMillis();
                    Response response = persistenceAssgmtClient.newCall(request).execute();


                    // record time taken by the call - either success or failure
                    monitoringService.monitorRemoteAssignmentTime(System.currentTimeMillis() - edgeServiceQueryBeginTime, ASSGMT_BY_P_API);

                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API);
                        return null;
                    } else if (!response.isSuccessful()) {
                        response.close();
                        throw new IXPTrackingServiceException(
                                "HttpClient failure while fetching remote assignment  with a NON-200 HTTP status code. httpStatusCode=" + response.code());
                    }

                    try (ResponseBody body = response.body()) {
                        String responseString = body != null ?  body.string(): null;
                        if(responseString != null) {
                            // The body must be a single JSON Treatment object; an empty body or
                            // malformed JSON ends in the catch below.
                            treatment = JsonMapper.getJacksonMapperInstance().readValue(responseString,Treatment.class);
                        } else {
                            throw new AssignmentException("Error returned from persistent service at url: " + remoteEdgeServiceURI + " with error message: " + response.message());
                        }
                    }
                } catch (Exception e) {
                    monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API);
                    throw new AssignmentException("Failed connecting to remote persistent service at url=" + remoteEdgeServiceURI + " with txId=" + txId + " and with error=" + e + " message=" + e.getMessage());
                }
            }

            monitoringService.monitorRemoteAssignmenSuccess(ASSGMT_BY_ID_TAG);
            return treatment;
        }

        /**
         * Same flow as the first getRemoteAssignments but for requests carrying id lists, posted
         * to base/businessUnits/{bu}/experiments/users/{entity} and monitored under the
         * BY_P_API_ID_LISTS label.
         */
        public List<Treatment> getRemoteAssignments(String entityId, String businessUnit, AssignmentRequestWithIDLists request, String txId) throws AssignmentException {
            List<Treatment> treatments = null;
            // This different path template is what separates this overload on the server from the
            // plain user-assignments endpoint.
            String urlString = getRemoteAssignmentsURL("businessUnits/%s/experiments/users/%s", remoteEdgeServiceURI, businessUnit, entityId);
            if(txId == null || txId.isEmpty()) {
                txId = generateTransactionId();
            }

            Request.Builder builder = new Request.Builder()
                    .url(urlString)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(HttpClient.TX_ID_HEADER, txId)
                    .addHeader(HttpClient.CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(getObjectAsReqBody(request));

            OkHttp3.Request.Builder.build.Enter(builder);

            Request httpRequest = builder.build();

            if (httpRequest != null) {
                try {
                    Response response;
                    long edgeServiceQueryBeginTime = System.currentTimeMillis();

                    response = persistenceAssgmtClient.newCall(httpRequest).execute();

                    monitoringService.monitorRemoteAssignmentTime(System.currentTimeMillis() - edgeServiceQueryBeginTime, ASSGMT_BY_P_API_ID_LISTS);

                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_ID_LISTS);
                        return null;
                    } else if (!response.isSuccessful()) {
                        response.close();
                        throw new IXPTrackingServiceException(
                                "HttpClient failure while fetching remote assignment  with a NON-200 HTTP status code. httpStatusCode=" + response.code());
                    }

                    try (ResponseBody body = response.body()) {
                        String responseString = body != null ? body.string() : null;

                        if(responseString != null) {
                            treatments = JsonMapper.getJacksonMapperInstance().readValue(responseString, new TypeReference<List<Treatment>>() {
                            });
                        } else {
                            throw new AssignmentException("Error returned from persistent service at url: " + remoteEdgeServiceURI + " with error message: " + response.message());
                        }
                    }
                } catch (Exception e) {
                    monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_ID_LISTS);
                    throw new AssignmentException("Failed connecting to remote persistent service at url=" + remoteEdgeServiceURI + " with txId=" + txId + " and with error=" + e + " message=" + e.getMessage());
                }
            }
            return treatments;
        }

        String getRemoteAssignmentsURL(String remoteEdgeServiceURIExtension, URI remoteEdgeServiceURI, String businessUnitId, String entityId) throws AssignmentException {
            String remoteEdgeServiceURIString = remoteEdgeServiceURI.toString();

            if (remoteEdgeServiceURIString.endsWith("/")) {
                remoteEdgeServiceURIString += remoteEdgeServiceURIExtension;
            } else {
                remoteEdgeServiceURIString += "/" + remoteEdgeServiceURIExtension;
            }

            // StringUtils.isEmpty treats null and "" as empty; whitespace-only ids pass and are
            // encoded.
            if (StringUtils.isEmpty(businessUnitId) || StringUtils.isEmpty(entityId)) {
                throw new AssignmentException("Failed constructing URL for request. url=" + remoteEdgeServiceURIString + ", businessUnit=" + businessUnitId + ", entityId=" + entityId);
            }
            try {
                // URLEncoder applies form encoding: a space becomes "+" and "/" becomes "%2F", so
                // an id cannot add path segments.
                return String.format(remoteEdgeServiceURIString, URLEncoder.encode(businessUnitId, "UTF-8"), URLEncoder.encode(entityId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new AssignmentException("Failed constructing URL for request. url=" + remoteEdgeServiceURIString + " with error message: " + e.getMessage());
            }
        }


        private String getRemoteAssignmentURL(URI remoteEdgeServiceURI, int experimentId, String entityId) throws AssignmentException {
            String remoteEdgeServiceURIString = remoteEdgeServiceURI.toString();

            String API_ENDPOINT = "experiments/%s/users/%s";
            if (remoteEdgeServiceURIString.endsWith("/")) {
                remoteEdgeServiceURIString += API_ENDPOINT;
            } else {
                remoteEdgeServiceURIString += "/" + API_ENDPOINT;
            }

            // Only 0 is rejected as an experiment id; negative ids pass and are formatted as they
            // are.
            if (experimentId == 0 || StringUtils.isEmpty(entityId)) {
                throw new AssignmentException("Failed constructing URL for request. url= " + remoteEdgeServiceURIString + ", experimentId=" + experimentId + ", entityId=" + entityId);
            }
            try {
                // %s on the int prints its decimal form, and only the entity id is URL-encoded.
                return String.format(remoteEdgeServiceURIString, experimentId, URLEncoder.encode(entityId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new AssignmentException("Failed constructing URL for request. url=" + remoteEdgeServiceURIString + " with error message: " + e.getMessage());
            }
        }

        /**
         * Sends a forced assignment with a fresh txId and returns true on a 2xx status. Only PUT
         * and DELETE attach the JSON body. Any failure, including the AssignmentExceptions thrown
         * inside the try, is caught, counted once more, and rethrown as AssignmentException; false
         * is returned only when build() gives null.
         */
        private Boolean postForcedAssignment(String urlString, Object obj, METHOD method, Map<String, String> tags) throws AssignmentException {
            String txId = generateTransactionId();

            Request.Builder builder = new Request.Builder()
                    .url(urlString)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(HttpClient.TX_ID_HEADER, txId)
                    .addHeader(HttpClient.CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache");


            // The body is serialized through getObjectAsReqBody, so a null or unserializable
            // request object is sent as "{}".
            if (method == METHOD.PUT) {
                 builder = builder.put(getObjectAsReqBody(obj));
            }

            if (method == METHOD.DELETE) {
                builder = builder.delete(getObjectAsReqBody(obj));
            }

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            if (request != null) {
                try {
                    long beforeRemoteQueryTime = System.currentTimeMillis();
                    Response response = persistenceAssgmtClient.newCall(request).execute();

                    monitoringService.monitorRemoteAssignmentTime(System.currentTimeMillis() - beforeRemoteQueryTime, tags);
                    // Unlike the fetch methods, a null response here throws instead of returning
                    // null, because the caller expects a boolean outcome.
                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(tags);
                        throw new AssignmentException("Got null response from remote persistent service at url: " + remoteEdgeServiceURI);
                    } else if (!response.isSuccessful()) {
                        response.close();
                        throw new AssignmentException("Unable to post forced assignment: " + response.message());
                    }
                    monitoringService.monitorRemoteAssignmenSuccess(tags);
                    response.close();
                    // The response already passed isSuccessful above, so this returns true;
                    // closing it first is fine because the status remains readable.
                    return response.isSuccessful();
                } catch (Exception e) {
                    monitoringService.monitorRemoteAssignmentFailure(tags);
                    throw new AssignmentException("Failed connecting to remote persistent service at url: " + remoteEdgeServiceURI + " with txId=" + txId + "with error message: " + e.getMessage());
                }
            }
            return false;
        }

        public boolean optInAssignments(OptInAssignmentRequest optInAssgmtRequest) throws AssignmentException {
            return postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_IN.getValue(), optInAssgmtRequest, METHOD.PUT, HttpClient.OPT_IN_TAG);
        }

        /**
         * Removes opt-ins with a DELETE to the same "opt_in" path, sending the request object as
         * the body.
         */
        public boolean deleteOptInAssignments(OptInAssignmentRequest optInAssgmtRequest) throws AssignmentException {
            return postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_IN.getValue(), optInAssgmtRequest, METHOD.DELETE, HttpClient.DEL_OPT_IN_TAG);
        }

        /**
         * PUTs opt-outs to the base URI with "opt_out" appended directly, with no slash added.
         */
        public boolean optOutAssignments(OptOutAssignmentRequest optOutAssgmtRequest) throws AssignmentException {
            return postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_OUT.getValue(), optOutAssgmtRequest, METHOD.PUT, HttpClient.OPT_OUT_TAG);
        }

        /**
         * Removes opt-outs with a DELETE to the same "opt_out" path, sending the request object as
         * the body.
         */
        public boolean deleteOptOutAssignments(OptOutAssignmentRequest optOutAssgmtRequest) throws AssignmentException {
            return postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_OUT.getValue(), optOutAssgmtRequest, METHOD.DELETE, HttpClient.DEL_OPT_OUT_TAG);
        }


    }


    // Posts pre-serialized tracking data: assignment payloads go to one URI and event messages to
    // another. Each kind is tagged separately in the monitoring service.
    static class TrackingHttpClient{

        private OkHttpClient trackingHttpClient;
        private URI remoteTrackingURI;
        private URI remoteEventTrackingURI;
        private ClientInfo clientInfo;

        TrackingHttpClient(ClientInfo clientInfo, URI remoteTrackingURI, URI remoteEventTrackingURI,
                                 int connectTimeoutMillis, int readTimeoutMillis, int maxIdleConnections){
            this.clientInfo = clientInfo;
            this.remoteTrackingURI = remoteTrackingURI;
            this.remoteEventTrackingURI = remoteEventTrackingURI;
            this.trackingHttpClient = createOKHttpClient(connectTimeoutMillis, readTimeoutMillis, maxIdleConnections);

            // The maps are static and shared by all instances. Each construction writes the same
            // key and value again, so they stay single-entry, but they are empty until the first
            // TrackingHttpClient is built.
            EVENT_TAG_MAP.put(TRACKING_TAG, EVENT_DATA_TAG);
            ASSGMT_TAG_MAP.put(TRACKING_TAG, ASSGMT_DATA_TAG);
        }


        /**
         * Selects the event URI and tag map when true; assignment payloads pass !IS_EVENT, which
         * is false.
         */
        private static final boolean IS_EVENT = true;
        private static final String TRACKING_TAG = "TRACKING";
        private static final String EVENT_DATA_TAG = "EVENT_DATA";
        private static final String ASSGMT_DATA_TAG = "ASSGMT_DATA";
        /**
         * Initial capacity 1 because each map holds only the TRACKING entry.
         */
        private static final Map<String, String> EVENT_TAG_MAP = new HashMap<>(1);
        private static final Map<String, String> ASSGMT_TAG_MAP = new HashMap<>(1);

        /**
         * Posts an assignment tracking payload to remoteTrackingURI, with metrics tagged
         * ASSGMT_DATA.
         */
        boolean postTrackingPayload(String payloadString) throws MalformedURLException, IXPTrackingServiceException {
            return postTrackingPayload(payloadString, remoteTrackingURI, !IS_EVENT);
        }

        /**
         * Posts a tracking event to remoteEventTrackingURI, with metrics tagged EVENT_DATA.
         */
        boolean postTrackingEvent(String trackingEvtMsg) throws MalformedURLException, IXPTrackingServiceException {
            return postTrackingPayload(trackingEvtMsg, remoteEventTrackingURI, IS_EVENT);
        }

        /**
         * The payload string is sent exactly as given, not re-serialized, so the caller must pass
         * valid JSON. Returns true on 2xx, false on a null response, and otherwise throws
         * IXPTrackingServiceException that wraps the cause.
         */
        private boolean postTrackingPayload(String payloadString, URI remoteURI, boolean isEvent) throws MalformedURLException, IXPTrackingServiceException {

            String txId = generateTransactionId();

            RequestBody body = RequestBody.create(JSON, payloadString);

            Request.Builder builder = new Request.Builder()
                    .url(remoteURI.toURL())
                    .addHeader("Content-Type", "application/json")
                    .addHeader(HttpClient.TX_ID_HEADER, txId)
                    .addHeader(HttpClient.CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control","no-cache")
                    .post(body);

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            Response response;
            long trackingSvcQueryBeginTime = System.currentTimeMillis();

            try {
                response = trackingHttpClient.newCall(request).execute();

                // Time is recorded for every returned response, under the tag map that matches the
                // payload kind.
                monitoringService.monitorTrackingNetworkTime(System.currentTimeMillis() - trackingSvcQueryBeginTime, isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);

                if (response == null) {
                    monitoringService.monitorTrackingFlushFailure(isEvent ? EVENT_TAG_MAP: ASSGMT_TAG_MAP);
                    return false;
                } else if (!response.isSuccessful()) {
                    response.close();
                    // The failure is counted here, and the catch below skips counting for this
                    // exception type, so a non-2xx status is counted once.
                    monitoringService.monitorTrackingFlushFailure(isEvent ? EVENT_TAG_MAP: ASSGMT_TAG_MAP);
                    throw new IXPTrackingServiceException(
                            "HttpClient failure while posting assignment tracking payload with a NON-200 HTTP status code. httpStatusCode=" + response.code());
                }
                monitoringService.monitorTrackingFlushSuccess(isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);

                // The try-with-resources only releases the body; the status is already known to be
                // successful, so this returns true.
                try (ResponseBody body1 = response.body()) {
                    return response.isSuccessful();
                }
            } catch (Exception e) {
                // Network and other errors have not been counted yet, so they are counted here;
                // the IXPTrackingServiceException from the status check already was.
                if (!(e instanceof IXPTrackingServiceException)) {
                    monitoringService.monitorTrackingFlushFailure(isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);
                }
                // The original exception is kept as the cause so the underlying I/O error survives
                // the rewrap.
                throw new IXPTrackingServiceException("Failed to send tracking to remote service at url=" + remoteURI.toURL() + " with txId=" + txId + " and error message=" + e.getMessage(), e);
            }
        }
    }


    // Posts monitoring payloads to a single monitoring URI, reporting its own timing and outcome
    // to the shared MonitoringService.
    static class MonitoringHttpClient{


        MonitoringHttpClient(ClientInfo clientInfo, URI remoteMonitoringURI,
                                   int connectTimeoutMillis, int readTimeoutMillis, int maxIdleConnections){
            this.clientInfo = clientInfo;
            this.remoteMonitoringURI = remoteMonitoringURI;
            this.monitoringHttpClient = createOKHttpClient(connectTimeoutMillis, readTimeoutMillis, maxIdleConnections);
        }

        private OkHttpClient monitoringHttpClient;
        private URI remoteMonitoringURI;
        private ClientInfo clientInfo;

        /**
         * The public entry point; it always targets remoteMonitoringURI, so the URI parameter of
         * the private overload never varies.
         */
        boolean postTrackingPayload(String payloadString) throws MalformedURLException, IXPTrackingServiceException {
            return postTrackingPayload(payloadString, remoteMonitoringURI);
        }

        /**
         * Same flow as the tracking post, except that failures are counted only in the catch, once
         * per exception, including the non-2xx exception thrown above.
         */
        private boolean postTrackingPayload(String payloadString, URI remoteURI) throws MalformedURLException, IXPTrackingServiceException {
            String txId = generateTransactionId();

            RequestBody body = RequestBody.create(JSON, payloadString);

            Request.Builder builder = new Request.Builder()
                    .url(remoteURI.toURL())
                    .addHeader("Content-Type", "application/json")
                    .addHeader(HttpClient.TX_ID_HEADER, txId)
                    .addHeader(HttpClient.CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(body);

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            Response response;
            long trackingSvcQueryBeginTime = System.currentTimeMillis();

            try {
                response = monitoringHttpClient.newCall(request).execute();

                // Records elapsed time for every returned response, before the status is checked.
                monitoringService.monitorMonitoringTime(System.currentTimeMillis() - trackingSvcQueryBeginTime);

                if (response == null) {
                    monitoringService.monitorMonitoringFailures();
                    return false;
                } else if (!response.isSuccessful()) {
                    // Closed here because this path throws before the try-with-resources that
                    // would release the body.
                    response.close();
                    throw new IXPTrackingServiceException(
                            "HttpClient failure while posting monitoring payload with a NON-200 HTTP status code. httpStatusCode=" + response.code());
                }
                monitoringService.monitorMonitoringSuccess();

                try (ResponseBody body1 = response.body()) {
                    return response.isSuccessful();
                }
            } catch (Exception e) {
                // Counts the failure once for any exception in the try, whether network, status or
                // body.
                monitoringService.monitorMonitoringFailures();
                // Rewrapped with the original exception as the cause, keeping the URL and txId in
                // the message.
                throw new IXPTrackingServiceException("Failed connecting to remote monitoring service at url=" + remoteURI.toURL() + " with txId=" + txId + " and with error message: " + e.getMessage(), e);
            }
        }
    }

    // Loads experiment metadata into a CachePrimingObject, either by POSTing a cache scope to the
    // config service or by GETting a compressed protobuf from a CDN. It also reads entity tags
    // from the config service.
    static class DataServiceHttpClient {

        /**
         * configTags is mutable: its "content" entry is rewritten after each config fetch to the
         * format actually parsed. cdnTags never changes after construction.
         */
        private Map<String, String> configTags;
        private Map<String, String> cdnTags;
        private OkHttpClient dataHttpClient;
        private URI remoteCdnServiceURI;
        private URI remoteConfigServiceURI;
        private ClientInfo clientInfo;

        DataServiceHttpClient(ClientInfo clientInfo, URI remoteConfigServiceURI, URI remoteCdnServiceURI,
                              int connectTimeoutMillis, int readTimeoutMillis, int maxIdleConnections){
            this.clientInfo = clientInfo;
            this.remoteConfigServiceURI = remoteConfigServiceURI;
            this.remoteCdnServiceURI = remoteCdnServiceURI;
            this.dataHttpClient = createOKHttpClient(connectTimeoutMillis, readTimeoutMillis, maxIdleConnections);

            // Starts out labelled protobuf until the first config fetch sets the real format.
            configTags = new HashMap<>();
            configTags.put("endpoint", "config_service");
            configTags.put("content", "protobuf");

            cdnTags = new HashMap<>();
            cdnTags.put("endpoint", "cdn");
            cdnTags.put("content", "protobuf");
        }
        /**
         * POSTs the cache scope to an endpoint and retrieves all experiment metadata
         *
         * @param cacheScope Scope of cache
         * @return Experiment metadata
         * @throws MalformedURLException
         * @throws IXPClientInitializationException
         */
        CachePrimingObject getAllExperiments(CacheScope cacheScope) throws MalformedURLException, IXPClientInitializationException {
            // A full load POSTs the scope to the config URI with an Accept header for protobuf and
            // is monitored as INIT.
            return getCachePrimingObjectFromServer(new URL(remoteConfigServiceURI.toString()), cacheScope, CALL_TYPE.INIT, true);
        }

        /**
         * POSTs the cache scope to an endpoint and retrieves experiment metadata since given timestamp
         *
         * @param sinceTimeStamp Last successful update timestamp
         * @param cacheScope Scope of cache
         * @return Experiment metadata
         * @throws MalformedURLException
         * @throws IXPClientInitializationException
         */
        CachePrimingObject getUpdateSince(long sinceTimeStamp, CacheScope cacheScope) throws MalformedURLException, IXPClientInitializationException {
            return getCachePrimingObjectFromServer(new URL(remoteConfigServiceURI + String.valueOf(sinceTimeStamp)), cacheScope, CALL_TYPE.REFRESH, false);
        }

        /**
         * GETs all experiment data from CDN
         *
         * @param path endpoint
         * @return Experiment metadata
         * @throws MalformedURLException
         * @throws IXPClientInitializationException
         */
        CachePrimingObject getAllExperimentsFromCDN(String path) throws MalformedURLException, IXPClientInitializationException {
            // The path is appended to the CDN URI directly, with no slash added between them.
            return getCachePrimingObjectFromServer(new URL(remoteCdnServiceURI + path));
        }

        /**
         * Sends a GET with no headers and no body; the response must be zlib-compressed protobuf,
         * decoded through fromProtoV3. Metrics always use CALL_TYPE.INIT with cdnTags. Elapsed
         * time is recorded only on success and a failure only on an exception; a null response
         * returns null and records neither.
         */
        private CachePrimingObject getCachePrimingObjectFromServer(URL url) throws IXPClientInitializationException, MalformedURLException {
            Request.Builder builder = new Request.Builder().url(url.toString());

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            Response response;
            long metaSvcQueryBeginTime = System.currentTimeMillis();
            CachePrimingObject cachePrimingObject;

            try {
                response = dataHttpClient.newCall(request).execute();

                // Returns null with no metrics at all.
                if (response == null) {
                    return null;
                } else if (!response.isSuccessful()) {
                    response.close();
                    // A non-2xx status is turned into an exception here so the single catch below
                    // counts it and rewraps it.
                    throw new Exception(response.toString());
                }

                try (ResponseBody body = response.body()) {
                    // body.bytes() reads the whole response into memory, and decompress must run
                    // before protobuf parsing; a truncated stream fails as DataFormatException.
                    cachePrimingObject = ConvertEntity.fromProtoV3(EntitiesProto.CachePrimingObject.parseFrom(decompress(body.bytes())));
                }

            } catch (Exception e) {
                monitoringService.monitorMetadataFailure(CALL_TYPE.INIT, cdnTags);
                throw new IXPClientInitializationException("Failed connecting to remote service at url: " + url + " with error message: " + e.getMessage(), e);
            }
            long metadataServiceQueryTime = System.currentTimeMillis() - metaSvcQueryBeginTime;
            monitoringService.monitorMetadataNetworkTime(metadataServiceQueryTime, CALL_TYPE.INIT, cdnTags);
            return cachePrimingObject;

        }
        /**
         * POSTs the cache scope as JSON and decodes either protobuf, when requestProtobuf is set,
         * or JSON. Elapsed time is recorded on both success and failure, and a failure is also
         * counted, both under callType and configTags.
         */
        private CachePrimingObject getCachePrimingObjectFromServer(URL url, CacheScope cacheScope, CALL_TYPE callType, boolean requestProtobuf) throws IXPClientInitializationException, MalformedURLException {
            String txId = generateTransactionId();

            Request.Builder builder = new Request.Builder()
                    .url(url.toString())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader(TX_ID_HEADER, txId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .post(getObjectAsReqBody(cacheScope));

            // Only the Accept header differs between formats; without it, the body is read as JSON
            // below.
            if (requestProtobuf) {
                builder.addHeader("Accept", "application/x-protobuf");
            }

            OkHttp3.Request.Builder.build.Enter(builder);

            Request request = builder.build();

            Response response;
            long metaSvcQueryBeginTime = System.currentTimeMillis();
            CachePrimingObject cachePrimingObject;

            try {
                response = dataHttpClient.newCall(request).execute();

                if (response == null) {
                    return null;
                } else if (!response.isSuccessful()) {
                    response.close();
                    throw new Exception(response.toString());
                }

                try (ResponseBody body = response.body()) {
                    if (requestProtobuf) {
                        // Parses straight from the body stream without buffering it, then converts
                        // through fromProtoV2, unlike the CDN path which uses fromProtoV3 on
                        // decompressed bytes.
                        cachePrimingObject = ConvertEntity.fromProtoV2(EntitiesProto.CachePrimingObject.parseFrom(body.byteStream()));
                        // Set only after a successful parse, so the success metrics below carry
                        // the format just decoded.
                        configTags.put("content", "protobuf");
                    } else {
                        String responseString = body.string();
                        cachePrimingObject = JsonMapper.getJacksonMapperInstance().readValue(responseString, CachePrimingObject.class);
                        configTags.put("content", "json");
                    }
                }

            } catch (Exception e) {
                // Elapsed time is recorded on failure as well, so slow failing calls still show up
                // in the network-time metric.
                long metadataServiceQueryTime = System.currentTimeMillis() - metaSvcQueryBeginTime;
                monitoringService.monitorMetadataFailure(callType, configTags);
                monitoringService.monitorMetadataNetworkTime(metadataServiceQueryTime, callType, configTags);
                throw new IXPClientInitializationException("Failed connecting to remote service at url: " + url + " with error message: " + e.getMessage(), e);
            }
            long metadataServiceQueryTime = System.currentTimeMillis() - metaSvcQueryBeginTime;
            monitoringService.monitorMetadataNetworkTime(metadataServiceQueryTime, callType, configTags);
            return cachePrimingObject;

        }

        /**
         * Reads tags from the config service at configURI/tags/{type}/{id} and returns the ids. A
         * null response gives an empty set with no failure recorded. Only IOException is caught,
         * which includes Jackson parse errors, so the IXPExceptions thrown inside the try reach
         * the caller as they are.
         */
        Set<Integer> getTags(final String entityType, final String entityId) throws IXPException {
            String transactionId = generateTransactionId();
            Response response = null;
            try {
                Request.Builder builder = new Request.Builder()
                        .addHeader(TX_ID_HEADER, transactionId)
                        .url(getTagsRequestUrl(remoteConfigServiceURI.toString(), entityType, entityId))
                        .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache");

                OkHttp3.Request.Builder.build.Enter(builder);

                Request request = builder.build();

                long beforeGetTagTime = System.currentTimeMillis();

                response = dataHttpClient.newCall(request).execute();

                // Only execute() is timed, so no time is recorded when the call throws.
                monitoringService.monitorGetTagsTime(System.currentTimeMillis() - beforeGetTagTime);

                if (response == null) {
                    return Collections.emptySet();
                } else if (!response.isSuccessful()) {
                    // Closed here because this path throws before the try-with-resources that
                    // would release the body.
                    response.close();
                    throw new IXPException("Error returned from IXP Config service for GetTags: " + remoteConfigServiceURI +
                            " with error message: " + response.message() + " and error code: " + response.code());
                }
                try (ResponseBody body = response.body()) {

                    String responseString = body != null ? body.string() : null;
                    if (responseString != null) {
                        TreatmentListResponse treatmentListResponse = JsonMapper.getJacksonMapperInstance().readValue(responseString, TreatmentListResponse.class);
                        monitoringService.monitorGetTagsSuccess();
                        return treatmentListResponse.getTreatmentIds();
                    }
                    throw new IXPException("Error returned from DataService for GetTags: " + remoteConfigServiceURI +
                            " with error message: " + response.message() + " and error code: " + response.code());
                }
            } catch (IOException e) {
                monitoringService.monitorGetTagsFailure();
                // The status code is appended only when a response exists, e.g. when JSON parsing
                // of a 200 body failed.
                throw new IXPException("GetTags call failed with txId=" + transactionId + " with exception: " + e.getMessage() + (response == null ? "." : " and httpStatusCode=" + response.code()));
            }
        }

    }

    // Monitoring label that separates full metadata loads from incremental refreshes; the CDN
    // fetch always reports INIT.
    enum CALL_TYPE {
        INIT, REFRESH
    }

    // A random UUID per call; the fetch methods use one only when the caller supplies no txId.
    private static String generateTransactionId() {
        return UUID.randomUUID().toString();
    }

    // Renders the full stack trace into a string through an in-memory writer instead of printing
    // it to the console.
    private static String printStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    // getValue gives the lower-cased constant name, e.g. OPT_IN becomes "opt_in", which is
    // appended to the edge-service URI.
    enum PATH_PARAM {
        PERSIST, STORE, RETRIEVE, OPT_IN, OPT_OUT;

        String getValue() {
            return this.toString().toLowerCase();
        }

    }

    // postForcedAssignment compares these constants directly; getValue lower-cases the name, e.g.
    // PUT becomes "put".
    enum METHOD {
        POST, PUT, DELETE;

        String getValue() {
            return this.toString().toLowerCase();
        }
    }

    // A package-visible static field, separate from the per-instance clientInfo fields each nested
    // client sets in its constructor.
    static ClientInfo clientInfo;
}
