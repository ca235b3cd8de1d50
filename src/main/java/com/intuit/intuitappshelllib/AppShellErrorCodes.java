/*
 * Error domain strings paired with enums of integer codes; AppShell builds an AppShellError from a
 * domain and a code's getValue(). Each constant carries an explicit value that matches its
 * position from 0, so getValue, not ordinal, defines the code. A code only has meaning together
 * with its domain, because numbers repeat across enums: MissingDelegate is 5 in AppShellErrorCode
 * and BridgeErrorCode but 8 in WidgetErrorCode.
 */
package com.intuit.intuitappshelllib;

public class AppShellErrorCodes
{
    public static final String AppShellErrorDomain = "com.intuit.IntuitShell.shell";


    /**
     * Error codes for all top level app shell events
     */
    public enum AppShellErrorCode
    {
        ShellNotInitialized(0),
        WebShellLoadFailed(1),
        WebShellError(2),
        NetworkRequestError(3),
        UnAuthorizedError(4),
        MissingDelegate(5),
        MissingAuthDelegate(6),
        MissingSandbox(7),
        MissingModules(8),
        OperationNotSupported(9),
        ResolvePathFailed(10),
        PluginOverrideFailed(11),
        WebShellUrlEmpty(12),
        /**
         * New codes continue the sequence; reusing a number within one enum would make two errors
         * indistinguishable under the same domain.
         */
        ABTestingFailedAssignments(13);

        private final int value;
        AppShellErrorCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

    /**
     * Uses a com.intuit.webshell prefix, unlike the IntuitShell domains around it.
     */
    public static final String WebShellErrorDomain = "com.intuit.webshell.shell";
    /**
     * WebShell error
     */
    public enum WebShellErrorCode
    {
        PromiseRejected(0),
        PromiseTimedOut(1),
        UnSupportedOperation(2),
        UnableToLoadWidget(3);

        private final int value;

        WebShellErrorCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

    public static final String BridgeErrorDomain = "com.intuit.IntuitShell.bridge";
    
    /**
     * Error codes for bridge category error domain
     */
    public enum BridgeErrorCode
    {
        UnknownCategory(0),
        CategoryNotSupported(1),
        InvalidMessage(2),
        MissingParameter(3),
        BridgeFileReadFailed( 4 ),
        MissingDelegate( 5 );

        private final int value;
        BridgeErrorCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

    public static final String WidgetErrorDomain = "com.intuit.IntuitShell.widget";
    
    /**
     * Error codes for Widget category error domain
     */
    public enum WidgetErrorCode
    {
        /**
         * Constant names mix cases (loadFailed through timeout are lowercase), but getValue still
         * yields 13 to 16 for them, and that number is what goes into an error.
         */
        InvalidDescriptor(0),
        InvalidInterface(1),
        UnsupportedConfiguration(2),
        MissingParameter(3),
        DescriptorNotFound(4),
        InterfaceNotFound(5),
        InvalidState(6),
        RenderFailed(7),
        MissingDelegate(8),
        ActionError(9),
        DataError(10),
        UIElementPayloadError(11),
        Error(12),
        loadFailed(13),
        missingStateMachine(14),
        actionCancelled(15),
        timeout(16),
        WebSessionConfigNotFound(17);
        private final int value;
        WidgetErrorCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

    public static final String HydrationErrorDomain = "com.intuit.IntuitShell.hydration";

    /**
     * Error codes for the AppShell Hydration Error Domain
     */
    public enum HydrationErrorCode
    {
        /**
         * Codes for web-session hydration failures; for example, 4 marks an empty realm or
         * hydration URL.
         */
        Internal(0),
        NoDelegate(1),
        Unauthorized(2),
        Server(3),
        EmptyRealmOrHydrationUrl(4),
        SessionExpiredHydrateFailed(5);

        private final int value;
        HydrationErrorCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

}
