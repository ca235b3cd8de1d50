/*
 * MobileShell: the page's side of the app shell's JavaScript bridge. The app injects this script
 * into the shell page once it has loaded (bridge/Bridge.loadJS) and answers through the
 * "JSBridge" interface it adds to the WebView (Bridge.msgToNative).
 *
 * Page to native: MobileShell.sendMessage(category, command, payload, context) posts
 * {category, command, context, payload, callbackID} and returns a promise that native settles by
 * calling MobileShell.completePromise({callbackID, verb: "resolve" | "reject", payload}).
 * Native to page: MobileShell.callPromiseFunction({functionCallStr, promiseCallbackID}) runs a
 * call of the page (such as IntuitWebShell.loadWidget(...)) and reports how the promise it returns
 * ends, as a "promise" message: "resolve" with {promiseCallbackID, result} or "reject" with
 * {promiseCallbackID, reason}.
 */
(function (window) {
    var pending = {};
    var lastCallbackID = 0;

    function sendMessage(category, command, payload, context) {
        return new Promise(function (resolve, reject) {
            var callbackID = 'MobileShell' + (++lastCallbackID);
            pending[callbackID] = {resolve: resolve, reject: reject};
            window.JSBridge.msgToNative(JSON.stringify({
                category: category,
                command: command,
                context: context || {},
                payload: payload || {},
                callbackID: callbackID
            }));
        });
    }

    function completePromise(response) {
        var callback = pending[response.callbackID];
        if (!callback) {
            return;
        }
        delete pending[response.callbackID];
        if (response.verb === 'resolve') {
            callback.resolve(response.payload);
        } else {
            callback.reject(new Error('The app could not handle the message ' + response.callbackID));
        }
    }

    function callPromiseFunction(request) {
        var promiseCallbackID = request.promiseCallbackID;
        new Promise(function (resolve) {
            resolve((0, eval)(request.functionCallStr));
        }).then(function (result) {
            return sendMessage('promise', 'resolve', {promiseCallbackID: promiseCallbackID, result: result});
        }, function (reason) {
            return sendMessage('promise', 'reject', {
                promiseCallbackID: promiseCallbackID,
                reason: String(reason && reason.message ? reason.message : reason)
            });
        });
    }

    window.MobileShell = {
        sendMessage: sendMessage,
        completePromise: completePromise,
        callPromiseFunction: callPromiseFunction
    };
})(window);
