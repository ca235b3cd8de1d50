package com.intuit.utilities.components.reliabletransmission;

import android.app.Application;
import android.util.Log;

import androidx.room.Room;

import com.android.volley.VolleyError;
import com.intuit.utilities.components.reliabletransmission.Metrics.MetricsMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ItemQueue holds items and in a batch sends them onwards for network request building and
 * subsequent dispatch.  Items inserted into ItemQueue are stored in the ItemStore which
 * can then be accessed by the collector for network request building
 */
public class ItemQueue implements DispatcherCallback {

    private Boolean isTimerStarted = false;
    private Timer timer;
    private DispatcherTimerTask timertask;
    private ItemQueueCallback itemQueueCallback;
    private RTConfiguration configuration;
    private SQLiteItemStore itemStore;
    private Collector collector;
    private Dispatcher dispatcher;
    private Transformer transformer;
    private RetryStrategy retryStrategy;
    private PurgeStrategy purgeStrategy;
    private String url;
    private int method;
    private Map<String, String> headers;
    private Map<String, String> queryParams;
    private ExecutorService executorService;
    private MetricsMonitor metricsMonitor;

    /**
     * Constructor for ItemQueue
     *
     * @param application application context
     * @param configuration configuration object
     * @param dispatcher dispatcher object
     * @param collector collector object
     * @param transformer transformer object
     * @param retryStrategy retry strategy object
     * @param purgeStrategy purge strategy object
     * @exception RTException ItemQueue exception object to be caught
     */
    public ItemQueue(Application application,
                     RTConfiguration configuration,
                     Dispatcher dispatcher,
                     Collector collector,
                     Transformer transformer,
                     RetryStrategy retryStrategy,
                     PurgeStrategy purgeStrategy) throws RTException {

        // The identifier is checked first because it becomes the database name. When it is null,
        // nothing else is built.
        this.configuration = configuration;
        if(this.configuration.getItemStoreIdentifier() == null) {
            throw new RTException("Please give the item queue a unique identifier");
        }
        // If the schema version changes without a migration, Room drops and recreates the tables,
        // and every queued item and stored request is lost.
        itemStore = Room.databaseBuilder(application.getApplicationContext(), SQLiteItemStore.class,
                configuration.getItemStoreIdentifier()).fallbackToDestructiveMigration().build();
        this.collector = collector;
        this.transformer = transformer;
        this.dispatcher = dispatcher;
        this.url = configuration.getUrl();
        this.method = configuration.getMethod();
        this.headers = configuration.getHeaders();
        this.queryParams = configuration.getQueryParams();
        this.purgeStrategy = purgeStrategy;
        this.retryStrategy = retryStrategy;
        // Registering this queue routes dispatch results back to dispatchInitiated,
        // dispatchSuccess and dispatchFailed.
        this.dispatcher.setDispatcherCallback(this);
        executorService = createThreadPoolExecutor();
        metricsMonitor = new MetricsMonitor();
        metricsMonitor.setConfigurationValues(this.configuration);
        // start() runs last so that everything the timer task can reach is already assigned.
        start();
    }

    /**
     * The pool keeps 10 threads and grows toward 20 only when the 10000-task queue is full.
     * Threads above 10 exit after 1 second idle. Once 20 threads are busy and the queue is full,
     * new tasks go to the rejection handler.
     */
    private ThreadPoolExecutor createThreadPoolExecutor() {
        return new ThreadPoolExecutor(10, 20,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(10000),
                signalRejectionHandler());
    }

    /**
     * A rejected insert, drain or store update is dropped. It is reported only when a callback is
     * set, and that report carries a null request.
     */
    private RejectedExecutionHandler signalRejectionHandler() {
        ItemQueue itemQueue = this;
        return new RejectedExecutionHandler(){
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (itemQueueCallback != null) {
                    itemQueueCallback.onError(itemQueue, null, new RTException("Item cannot be transmitted because thread pool queue limit has been exceeded"));
                }
            }
        };

    }

    /**
     * Constructor for ItemQueue
     *
     * @param application application context
     * @param configuration configuration object
     * @exception RTException ItemQueue exception object to be caught
     */
    public ItemQueue(Application application, RTConfiguration configuration) throws RTException {
        this(application,
                configuration,
                new DefaultDispatcher(application, configuration),
                new DefaultCollector(),
                new BaseHTTPTransformer(),
                new DefaultRetryStrategy(configuration),
                new DefaultPurgeStrategy(configuration));
    }

    /**
     * Build a network request using a transformer object
     *
     * @param transformer transformer object
     * @param method network request method
     * @param url passed in by the user
     * @param queryParameters passed in by the user
     * @param httpHeaders passed in by the user
     * @param objects List of objects to be included in the network request
     * @return networkRequest network request to be built
     */
    public NetworkRequest buildNetworkRequest(Transformer transformer,
                                              int method,
                                              String url,
                                              Map<String, String> queryParameters,
                                              Map<String, String> httpHeaders,
                                              List<Object> objects){
        // A failure in the transformer or in any setter is only logged. The returned request keeps
        // its fresh id plus whatever fields were set before the failure.
        NetworkRequest networkRequest = new NetworkRequest();
        try {
            HTTPTransformResult httpTransformResult = transformer.transform(httpHeaders, queryParameters, objects);
            // setHeaders throws on null, so a transform result without headers leaves the url and
            // method unset.
            networkRequest.setPayload(httpTransformResult.getBody());
            networkRequest.setHeaders(httpTransformResult.getHeaders());
            networkRequest.setQueryParams(httpTransformResult.getQueryParams());
            networkRequest.setUrl(url);
            networkRequest.setMethod(method);
        } catch (Exception e) {
            Log.d("ReliableTransmission", Log.getStackTraceString(e));
        }

        return networkRequest;
    }

    /**
     * The primary data insertion method.  Transforms objects into Volley request
     * @param item Item to insert into the queue
     */
    public void insert(final Item item) throws Exception{

        if(item == null) {
            throw new RTException("Item cannot be null");
        }

        // The limit is checked on the caller's thread, so an oversized item throws before anything
        // is queued. An item built with the no-arg constructor has size 0 and always passes.
        if(item.getObjectSize() > 512000){
            throw new RTException("Due to SQLite limitations, this item larger than 500KB will not be inserted");
        }

        // The insert is counted even when the task later discards the item because the max queue
        // size is 0.
        metricsMonitor.incrementInsertCount();
        ItemQueue itemQueue = this;
        executorService.execute(
            new Runnable(){
                @Override
                public void run() {
                    // The max queue size is read when the task runs, not when insert was called.
                    if (configuration.getMaxItemQueueSize() == 0) {
                        // If the configuration says you're no longer in the collecting business, then we need
                        // return right away without inserting the item
                        return;
                    }

                    itemStore.insert(item);

                    // If the ItemStore is getting too big, drain it ASAP. Otherwise, check if the overall
                    // data storage is getting too big
                    if (getCurrentItemStoreSize() >= 536576) {
                        // Once the item store size reaches 536576, the drain ignores the
                        // queue-size threshold.
                        drain(true);
                    } else if (getTotalStoreSize() > purgeStrategy.getMaxStorageInBytes()){
                        purgeStrategy.onStorageLimitExceeded(itemQueue);
                        drain(false);
                    } else {
                        drain(false);
                    }

                }
            }
        );
    }

    /**
     * Insert an object without having to pass it to an item
     * @param object object to wrap in an item and insert into the queue
     * @throws Exception
     */
    public void insertObject(final Object object) throws Exception{
        if(object == null) {
            throw new RTException("Object cannot be null");
        }
        insert(new Item(object));

    }

    // Drains the queue regardless of its current size
    public void drain() {
       drain(true);
    }

    public void drain(boolean ignoreItemQueueSize){
        executorService.execute(
                new Runnable(){
                    @Override
                    public void run() {
                        // Start off by retrying any existing retries
                        retryRequests();
                        // only allow one thread at a time to get things from the ItemStore to consolidate
                        // them into a single request
                        synchronized (ItemQueue.this) {
                            // The flag is passed to the collector unchanged.
                            List<Item> byteObjectList = collector.collect(itemStore, configuration, ignoreItemQueueSize);

                            // See if we even got something from the collector before proceeding
                            if(byteObjectList.size() == 0){
                                // Nothing was collected, so nothing is deleted or sent.
                                return;
                            }

                            //Todo: This needs to be a transaction if delete times out, then there will be duplicates, and the volley request needs to have the same Id
                            int rowsAffected = itemStore.deleteItems(byteObjectList);
                            // todo: can we get rid of this casting?  need to see how to plug in a collector in the future
                            if (collector instanceof DefaultCollector) {
                                ((DefaultCollector) collector).setItemStoreGetAllItemsRunning(false);
                                // As soon as you've set the value to false, can notify because if deletion fails items will still be there and we'll need to get all items again
                                ItemQueue.this.notifyAll();
                            }

                            // Check of the number of objects returned right before deleting from the item store, match
                            // the number of objects that were deleted, and if it doesn't match, take the conservative path and
                            // do not send
                            if (rowsAffected != byteObjectList.size()) {
                                // Rows deleted above are not restored here, and the collected
                                // items are not sent.
                                return;
                            }
                            // If the batch size is small enough we transform them, then enqueue them
                            long batchSize = 0;
                            // Items are packed greedily into requests of at most 250000 bytes. For
                            // example, sizes 100000, 120000 and 50000 give one request of 220000,
                            // because adding the third would reach 270000. The third item then
                            // starts the next batch at 50000.
                            List<Object> objects = new ArrayList<Object>();
                            for (Item byteObject : byteObjectList) {
                                int byteObjectSize = byteObject.getObjectSize();
                                if (byteObjectSize > 250000L){
                                    // Items larger than the batch payload limit cannot be dispatched and are dropped
                                    Log.w("ReliableTransmission", " item payload size is more than 250kb, Unable to dispatch this item");
                                } else if ((batchSize + byteObjectSize) <= 250000L) {
                                    objects.add(byteObject);
                                    batchSize += byteObject.getObjectSize();
                                } else if (objects.size() > 0){
                                    NetworkRequest networkRequest = buildNetworkRequest(transformer, method, url, queryParams, headers, objects);
                                    dispatchNetworkRequest(networkRequest,objects.size());
                                    objects.clear(); // Making sure old objects are not re-added in
                                    if(byteObjectSize <= 250000L) {
                                        objects.add(byteObject);
                                        batchSize = byteObject.getObjectSize();
                                    }
                                }
                            }
                            // Sends the final partial batch.
                            if (objects.size() > 0) {
                                NetworkRequest networkRequest = buildNetworkRequest(transformer, method, url, queryParams, headers, objects);
                                dispatchNetworkRequest(networkRequest,objects.size());
                                objects.clear();
                            }
                        }


                    }
                }
        );
    }

    /**
     * The request is marked in progress and stored before dispatch. This keeps retryRequests,
     * which reads only requests not in progress, from sending it a second time while it is in
     * flight.
     */
    private void dispatchNetworkRequest(NetworkRequest networkRequest, int batchSize){
        networkRequest.setDispatchInProgress(true);
        itemStore.insertNetworkRequest(networkRequest);
        dispatcher.dispatch(networkRequest);
        metricsMonitor.setActualDispatchInterval(System.currentTimeMillis());
        metricsMonitor.setBatchSize(batchSize);
    }

    // This will be run on the Executor service
    private void retryRequests(){

        // Only requests that are not marked as in progress are picked up for retry
        List<NetworkRequest> networkRequests = itemStore.getRequestsNotInProgress(2);

        // At most 2 stored requests are examined per drain.
        for (NetworkRequest networkRequest : networkRequests) {
            // Over the retry limit, the purge strategy handles the request and the callback
            // receives RTRetryCountExceededVolleyError.
            if ((retryStrategy != null) && (retryStrategy.maxRetryCountExceeded(networkRequest))) {
                purgeStrategy.onRetryCountExceeded(this, networkRequest);
                metricsMonitor.incrementBatchDeletedDueToRetry();
                // If user wants to be notified of things dropping from retry
                if (itemQueueCallback != null){
                    itemQueueCallback.onError(this, networkRequest, new RTRetryCountExceededVolleyError("Retry count exceeded"));
                }
            } else {
                // todo: check from db that retry time is smaller than the current date
                if (System.currentTimeMillis() >= networkRequest.getRetryTime()) {
                    // A retryTime of 0, the default, means the request is eligible at once.
                    Log.d("ReliableTransmission", "Failed to Send, will retry request with id " + networkRequest.getId());
                    // The raised count is kept in memory only. This method does not write it to
                    // the store.
                    networkRequest.setRetryCount(networkRequest.getRetryCount() + 1);
                    dispatcher.dispatch(networkRequest);
                    metricsMonitor.incrementRetrycount();
                }
            }
        }

    }

    /**
     * The whole row is written, so any other in-memory change, such as retryCount, is saved too.
     */
    private void updateNetworkRequestDispatchStatus(NetworkRequest networkRequest, boolean newDispatchStatus){
        networkRequest.setDispatchInProgress(newDispatchStatus);
        itemStore.updateNetworkRequest(networkRequest);
    }

    /**
     * Start the uploader, if for some reason the user wants to stop it and re-start it manually
     *
     */
    public void start(){
        if (!isTimerStarted) {
            isTimerStarted  = true;
            // A new TimerTask and a new Timer are needed on each start, because java.util.Timer
            // rejects a cancelled timer or an already scheduled task with IllegalStateException.
            // For example, an interval of 30 seconds first fires after 30000 ms, then 30000 ms
            // after each run.
            timertask = new DispatcherTimerTask(this);
            // Create a new timer to ensure every time you stop and start the triggers happen
            timer = new Timer();
            //Set the schedule function and rate
            timer.schedule(timertask,
                           //Set how long before to start calling the TimerTask (in milliseconds)
                            configuration.getIntervalSeconds() * 1000,
                            //Set the amount of time between each execution time in millis
                            // todo: how should we multiply timeinterval by 1000 without possible overflow
                            configuration.getIntervalSeconds() * 1000);
        } else {
            Log.d("ReliableTransmission", "Dispatcher is already started");
        }
    }

    /**
     * Stop the uploader
     */
    public void stop(){
        if(isTimerStarted) {
            isTimerStarted = false;
            // cancel drops future runs but does not stop a run in progress or tasks already queued
            // on the executor.
            timer.cancel();
        } else {
            Log.d("ReliableTransmission", "Dispatcher has already been stopped");
        }
    }

    @Override
    public void dispatchSuccess(Dispatcher dispatcher, final NetworkRequest networkRequest, String response) {
        executorService.execute(
            new Runnable(){
                @Override
                public void run() {
                    itemStore.deleteNetworkRequests(networkRequest);
                }
            }
        );

        if (itemQueueCallback != null){
            itemQueueCallback.onSuccess(this, networkRequest);
        }

    }

    @Override
    public void dispatchFailed(Dispatcher dispatcher, final NetworkRequest networkRequest, final VolleyError error) {
        ItemQueue itemQueue = this;
        executorService.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag first makes the request visible to retryRequests
                        // again.
                        updateNetworkRequestDispatchStatus(networkRequest,false);
                        // If the user has set a retry strategy to null, failed requests are not retried
                        if (retryStrategy != null) {
                            retryStrategy.onSendFailed(itemQueue, networkRequest, error);
                        }
                    }
                }
        );
        if (itemQueueCallback != null){
            itemQueueCallback.onError(this, networkRequest, error);
        }
    }


    @Override
    public void dispatchInitiated(Dispatcher dispatcher, NetworkRequest networkRequest) {

        if (itemQueueCallback != null){
            itemQueueCallback.onPrepareNetworkRequest(this, networkRequest);
        }

        updateNetworkRequestDispatchStatus(networkRequest,true);
    }


    public ItemQueueCallback getItemQueueCallback() {
        return itemQueueCallback;
    }

    public void setItemQueueCallback(ItemQueueCallback itemQueueCallback) {
        this.itemQueueCallback = itemQueueCallback;
    }

    protected Dispatcher getDispatcher() {
        return dispatcher;
    }

    protected int getCurrentItemStoreSize() { return itemStore.getCurrentItemStoreSize();}

    protected int getCurrentNetworkRequestStoreSize() { return itemStore.getCurrentNetworkRequestStoreSize();}

    /**
     * This sum is compared against purgeStrategy.getMaxStorageInBytes().
     */
    protected int getTotalStoreSize() {
        return getCurrentItemStoreSize() + getCurrentNetworkRequestStoreSize();
    }

    protected int getItemCount() { return itemStore.getOverallItemCount(); }


    public int getMethod() {
        return method;
    }

    /**
     * No range check happens here. An invalid method fails only later, in buildNetworkRequest,
     * where it is just logged.
     */
    public void setMethod(int method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null or blank url is accepted here and fails only in buildNetworkRequest, where it is
     * logged.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public Transformer getTransformer() {
        return transformer;
    }

    public ItemStore getItemStore() {
        return itemStore;
    }

    public MetricsMonitor getMetricsMonitor() {
        return metricsMonitor;
    }

    /**
     * Package-private so the store can be swapped without going through the constructor.
     */
    void setItemStore(SQLiteItemStore itemStore) {
        this.itemStore = itemStore;
    }
}
