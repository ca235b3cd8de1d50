/*
 * Answers bridge messages of the extensionAction category from a sandboxed web page, either by
 * calling a native delegate registered for a nameSpace and action or by returning embedded app
 * info. handleMessage first runs isMessageValid, which checks category, command and, for
 * invokeAction, the payload keys; a message that fails is completed at once with an InvalidMessage
 * error. For invokeAction, the payload's data and context are wrapped into maps and handed, with a
 * completion callback, to the delegate taken from BridgedExtensionActionManager's map. The
 * callback or a direct call forwards the outcome through the responder completion handler, and
 * exceptions in this path are caught and completed as errors.
 */
package com.intuit.intuitappshelllib.bridge.handlers

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.Logger
import com.intuit.intuitappshelllib.R
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler
import com.intuit.intuitappshelllib.bridge.MessageCategory
import com.intuit.intuitappshelllib.bridge.MessageCommand
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.extensionaction.BridgedAction
import com.intuit.intuitappshelllib.extensionaction.BridgedExtensionActionManager
import com.intuit.intuitappshelllib.extensionaction.IBridgedExtensionDelegate
import com.intuit.intuitappshelllib.util.Utils

/**
 * The handler for the [BridgeMessage] of [MessageCategory.extensionAction]
 * It will check for the [BridgedExtensionActionManager.bridgedExtensionDelegateMap] to fetch the [IBridgedExtensionDelegate] for
 * the given extension.action name space.
 * If the delegate is available, call [IBridgedExtensionDelegate.handleBridgedAction] with the payload from [BridgeMessage]
 * If the delegate isn't available, [IBridgeResponderCompletionHandler.complete] with [AppShellError]
 *
 * If the received [MessageCommand] is [MessageCommand.getEmbeddedAppInfo],
 * then it will fetch the embedded app info from [Utils.getEmbeddedAppInfo] and return it via
 * the [IBridgeResponderCompletionHandler.complete] for the JS callback
 */
class ExtensionActionMessageHandler(): IJSMessageHandler {
    /**
     * Used both as the log tag and as a prefix inside log messages.
     */
    val TAG = "ExtensionActionMessageHandler"

    override fun handleMessage(
            sandbox: ISandbox,
            bridgeMessage: BridgeMessage,
            bridgeResponderCompletionHandler: IBridgeResponderCompletionHandler
    ) {
        try {
            // An invalid message is answered at once with an InvalidMessage error whose message
            // quotes the bridge message and whose detail message appends its JSON form; no
            // delegate is consulted.
            if (!isMessageValid(bridgeMessage)) {
                val appShellError = AppShellError(
                        "com.intuit.IntuitShell.bridge",
                        AppShellErrorCodes.BridgeErrorCode.InvalidMessage.value,
                        ""
                )
                val appContext = ConfigManager.getInstance().appContext
                appShellError.mMessage =
                        appContext?.getString(R.string.unable_to_handle_message,
                                bridgeMessage)
                appShellError.mDetailMessage = appContext.getString(R.string.invalid_message) +
                        " " + Utils.getJsonString(bridgeMessage)

                bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError)
                return
            }

            Logger.logDebug(TAG, "In " + TAG + " handleMessage")
            // Commands are matched by comparing the enum constant's name with the command string,
            // so the match is case-sensitive.
            if (MessageCommand.invokeAction.name.equals(bridgeMessage.command)) {
                // Data and context are re-wrapped under their own keys, so a payload data of {x:
                // 1} reaches the delegate as {data: {x: 1}}, and a missing context yields an empty
                // map. Entries are added only when non-null, which keeps the later casts to maps
                // with non-null values consistent.
                val data = LinkedHashMap<String, Any?>()
                if (bridgeMessage.payload.get("data") != null) {
                    data.put("data", bridgeMessage.payload.get("data"))
                }

                val context = LinkedHashMap<String, Any?>()
                if (bridgeMessage.payload.get("context") != null) {
                    context.put("context", bridgeMessage.payload.get("context"))
                }

                // Validation already requires both keys to be non-null, so this test passes for
                // any message that got this far.
                if ((bridgeMessage.payload.get("nameSpace") != null) && (bridgeMessage.payload.get("action") != null)) {
                    // Non-String values make these casts throw; the catch below completes the
                    // JS side with an error.
                    val nameSpace = bridgeMessage.payload.get("nameSpace") as String
                    val action = bridgeMessage.payload.get("action") as String
                    // The registry key is nameSpace and action joined with no separator, e.g.
                    // "pay" and "open" look up "payopen".
                    val bridgedExtensionDelegate =
                            BridgedExtensionActionManager.bridgedExtensionDelegateMap.get(nameSpace + action)
                    // With no registered delegate, the JS side receives a MissingDelegate error
                    // and no result.
                    if (bridgedExtensionDelegate == null) {
                        Logger.logDebug(TAG,"In " + TAG + " App doesn't have supported bridgedExtensionDelegate for " +
                                        nameSpace+ " and " + action)
                        bridgeResponderCompletionHandler.complete(
                                bridgeMessage,
                                null,
                                AppShellError(
                                        "com.intuit.IntuitShell.bridge",
                                        AppShellErrorCodes.BridgeErrorCode.MissingDelegate.value,
                                        ConfigManager.getInstance().appContext?.getString(R.string.unsupported_bridged_extension_action)
                                )
                        )
                    } else {
                        // BridgedAction bundles nameSpace, action and the wrapped data for the
                        // delegate.
                        val bridgedAction = BridgedAction(nameSpace, action, data as Map<String, Any>)
                        // In this branch the result reaches JS only through this callback;
                        // handleMessage itself returns without completing.
                        bridgedExtensionDelegate.handleBridgedAction(bridgedAction, context as Map<String, Any>, object : ICompletionCallback<Any> {
                            override fun onSuccess(result: Any?) {
                                Logger.logDebug(TAG,"In " + TAG + " handleMessage handleBridgedAction success")
                                bridgeResponderCompletionHandler.complete(
                                        bridgeMessage,
                                        result,
                                        null
                                )
                            }

                            // The delegate's error keeps its code, but its message and detail
                            // message are replaced with generic resource strings. A null error is
                            // passed on as null, giving a completion with neither a result nor an
                            // error.
                            override fun onFailure(error: AppShellError?) {
                                Logger.logDebug(TAG, "In " + TAG + " handleMessage handleBridgedAction failed")
                                val appContext = ConfigManager.getInstance().appContext
                                error?.let {
                                    it.mMessage = appContext?.getString(R.string.error_in_data_exchange)
                                }
                                error?.let  {
                                    it.mDetailMessage = appContext.getString(R.string.action_error)
                                }
                                bridgeResponderCompletionHandler.complete(
                                        bridgeMessage,
                                        null,
                                        error
                                )
                            }
                        })
                    }
                }
            } else if (MessageCommand.getEmbeddedAppInfo.name.equals(bridgeMessage.command)) {
                // This command needs no payload and completes synchronously with the embedded app
                // info.
                bridgeResponderCompletionHandler.complete(
                        bridgeMessage,
                        Utils.getEmbeddedAppInfo(),
                        null
                )
            }
        } catch (e: Exception) {
            // This also catches exceptions thrown synchronously by the delegate. They are
            // logged, and the handler is completed with an error.
            Logger.logError(TAG, "In " + TAG + " handleMessage exception " + e.fillInStackTrace())
            // The error code is InvalidMessage wherever the exception arose, and the detail is the
            // exception's message, which may be null.
            bridgeResponderCompletionHandler.complete(
                    bridgeMessage,
                    null,
                    AppShellError(
                            "com.intuit.IntuitShell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.InvalidMessage.value,
                            e.message
                    )
            )
        }
    }

    /**
     * Checks run in order: a non-null message, the extensionAction category, one of the two
     * supported commands, then payload rules for invokeAction only. Any failure or exception is
     * logged and returns false.
     */
    override fun isMessageValid(bridgeMessage: BridgeMessage?): Boolean {
       try {
            if (bridgeMessage == null) {
                Logger.logError(TAG, "Bridge Message can not be null")
                return false
            }
            if (!MessageCategory.extensionAction.name.equals(bridgeMessage.category)) {
                Logger.logError(TAG, "wrong message category")
                return false
            }
            // Any other command is rejected here, so handleMessage's later branches only see a
            // command that passed validation.
            if (!MessageCommand.getEmbeddedAppInfo.name.equals(bridgeMessage.command)
                    && !MessageCommand.invokeAction.name.equals(bridgeMessage.command)) {
                Logger.logError(TAG, "Wrong command")
                return false
            }

            if (MessageCommand.getEmbeddedAppInfo.name.equals(bridgeMessage.command)) {
               Logger.logDebug(TAG, "In " + TAG + " isMessageValid true")
               return true
            } else {return isInvokeActionMessageValid(bridgeMessage)}
        } catch (e: Exception) {
            Logger.logError(TAG, "In " + TAG + " isMessageValid exception " + e.fillInStackTrace())
            return false
       }
    }

    /**
     * Only presence is checked: data, nameSpace and action must be non-null in a non-empty
     * payload, while context is optional and value types are not inspected here.
     */
    private fun isInvokeActionMessageValid(bridgeMessage: BridgeMessage) : Boolean {
        // An empty map counts as missing, so a payload of {} fails here before the individual key
        // checks.
        if ((bridgeMessage.payload == null) || (bridgeMessage.payload!!.isEmpty())) {
            Logger.logError(TAG, "Bridge Message payload can not be null")
            return false
        }
        if (bridgeMessage.payload!!.get("data") == null) {
            Logger.logError(TAG, "Bridge Message payload data can not be null")
            return false
        }
        if (bridgeMessage.payload!!.get("nameSpace") == null) {
            Logger.logError(TAG, "Bridge extension name space can not be null")
            return false
        }
        if (bridgeMessage.payload!!.get("action") == null) {
            Logger.logError(TAG, "Bridge extension action can not be null")
            return false
        }

        Logger.logDebug(TAG, "In " + TAG + " isMessageValid true")
        return true
    }

}
