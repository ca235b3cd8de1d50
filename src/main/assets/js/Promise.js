/*
 * Promise for WebViews whose JavaScript has none (Android before 4.4.4). The app injects it before
 * MobileShell.js, which uses new Promise(executor) and then(). A promise settles once, takes on
 * the state of a thenable it is resolved with, and runs its callbacks later, in order.
 */
(function (window) {
    if (window.Promise) {
        return;
    }

    function Promise(executor) {
        var self = this;
        var done = false;
        self.state = 'pending';
        self.handlers = [];
        function resolve(value) {
            if (!done) {
                done = true;
                adopt(self, value);
            }
        }
        function reject(reason) {
            if (!done) {
                done = true;
                settle(self, 'rejected', reason);
            }
        }
        try {
            executor(resolve, reject);
        } catch (e) {
            reject(e);
        }
    }

    function adopt(promise, value) {
        var then;
        var called = false;
        if (value === promise) {
            settle(promise, 'rejected', new TypeError('A promise cannot be resolved with itself'));
            return;
        }
        if (value !== null && (typeof value === 'object' || typeof value === 'function')) {
            try {
                then = value.then;
                if (typeof then === 'function') {
                    then.call(value, function (next) {
                        if (!called) {
                            called = true;
                            adopt(promise, next);
                        }
                    }, function (reason) {
                        if (!called) {
                            called = true;
                            settle(promise, 'rejected', reason);
                        }
                    });
                    return;
                }
            } catch (e) {
                if (!called) {
                    called = true;
                    settle(promise, 'rejected', e);
                }
                return;
            }
        }
        settle(promise, 'fulfilled', value);
    }

    function settle(promise, state, value) {
        var handlers = promise.handlers;
        promise.state = state;
        promise.value = value;
        promise.handlers = [];
        for (var i = 0; i < handlers.length; i++) {
            run(promise, handlers[i]);
        }
    }

    function run(promise, handler) {
        setTimeout(function () {
            var fulfilled = promise.state === 'fulfilled';
            var callback = fulfilled ? handler.onFulfilled : handler.onRejected;
            if (typeof callback !== 'function') {
                (fulfilled ? handler.resolve : handler.reject)(promise.value);
                return;
            }
            try {
                handler.resolve(callback(promise.value));
            } catch (e) {
                handler.reject(e);
            }
        }, 0);
    }

    Promise.prototype.then = function (onFulfilled, onRejected) {
        var self = this;
        return new Promise(function (resolve, reject) {
            var handler = {onFulfilled: onFulfilled, onRejected: onRejected, resolve: resolve, reject: reject};
            if (self.state === 'pending') {
                self.handlers.push(handler);
            } else {
                run(self, handler);
            }
        });
    };

    Promise.prototype['catch'] = function (onRejected) {
        return this.then(null, onRejected);
    };

    window.Promise = Promise;
})(window);
