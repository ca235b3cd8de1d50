/*
 * Lists the commands a bridge message can carry, each paired with a fixed integer, and maps a
 * command string to its constant.
 */
package com.intuit.intuitappshelllib.bridge;

import android.text.TextUtils;

public enum MessageCommand {

    handle (0),
    showTopic (1),
    doAction (2),
    getData (3),
    displayShellElements (4),
    getHostAppInfo (5),
    getServerInfo (6),
    getRealmInfo (7),
    invokeAction (8),
    getEmbeddedAppInfo(9);

    private final int value;
    MessageCommand(int value){
        this.value = value;
    }

    // Returns the command matching the given name, or null if none matches.
    public static MessageCommand fromValue(String messageCommand){
        // TextUtils.equals is case-sensitive and null-safe, so "GetData" or null falls through to
        // return null. Unlike valueOf, an unknown name yields null rather than an exception.
        // Example: "getRealmInfo" returns getRealmInfo, whose value is 7.
        if(TextUtils.equals("handle",messageCommand)) {
            return MessageCommand.handle;
        }else if(TextUtils.equals("showTopic",messageCommand)) {
            return MessageCommand.showTopic;
        }else if(TextUtils.equals("doAction",messageCommand)) {
            return MessageCommand.doAction;
        }else if(TextUtils.equals("displayShellElements",messageCommand)) {
            return MessageCommand.displayShellElements;
        }else if(TextUtils.equals("getData",messageCommand)) {
            return MessageCommand.getData;
        }else if(TextUtils.equals("getHostAppInfo",messageCommand)) {
            return MessageCommand.getHostAppInfo;
        }else if(TextUtils.equals("getServerInfo", messageCommand)) {
            return MessageCommand.getServerInfo;
        }else if(TextUtils.equals("getRealmInfo", messageCommand)) {
            return MessageCommand.getRealmInfo;
        }else if(TextUtils.equals("invokeAction", messageCommand)) {
            return MessageCommand.invokeAction;
        }else if(TextUtils.equals("getEmbeddedAppInfo", messageCommand)) {
            return  MessageCommand.getEmbeddedAppInfo;
        }
        return null;
    }
}
