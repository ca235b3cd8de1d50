package com.intuit.qbes.mobilescanner.model;

import com.google.gson.JsonParseException;

/**
 * One page of cycle-count tasks: {"tasks":[...],"remaining":n,"nextCursor":"..."}. remaining is
 * the count of tasks after this page; nextCursor asks for the next one.
 */
public class TaskPage {

    private Task[] tasks;
    private int remaining;
    private String nextCursor;

    public Task[] getTasks() {
        return tasks == null ? new Task[0] : tasks;
    }

    public int getRemaining() {
        return remaining;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    /**
     * Returns null when the text is not a page.
     */
    public static TaskPage taskPageFromJSON(String json) {
        try {
            return Task.gson().fromJson(json, TaskPage.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
