package com.intuit.intuitappshelllib.bridge;

/**
 * The categories of bridge messages a page sends; value keys the handler of each.
 */
public enum MessageCategory {
    actions(0),
    analytics(1),
    context(2),
    data(3),
    help(4),
    logging(5),
    promise(6),
    ui(7),
    webShellEvent(8),
    widgetEvent(9),
    performance(10),
    extensionAction(11);

    public final int value;

    MessageCategory(int value) {
        this.value = value;
    }

    /**
     * The category of that name, or null for an unknown one.
     */
    public static MessageCategory fromName(String name) {
        for (MessageCategory category : values()) {
            if (category.name().equals(name)) {
                return category;
            }
        }
        return null;
    }
}
