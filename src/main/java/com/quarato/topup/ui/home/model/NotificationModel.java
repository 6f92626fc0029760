/*
 * Holds one notification as values set once in the constructor; only title, body and sent time
 * have getters.
 */
package com.quarato.topup.ui.home.model;

/** One notification of the inbox, as the server sends it. */
public class NotificationModel {

    private final int id;
    private final int userId;
    private final String title;
    private final String body;
    private final String imageUrl;
    private final String type;
    private final boolean isRead;
    private final boolean isPinned;
    /**
     * Kept as text, so it is shown in whatever format the caller supplies, with no date parsing.
     */
    private final String sentAt;

    public NotificationModel(int id, int userId, String title, String body, String imageUrl, String type,
                             boolean isRead, boolean isPinned, String sentAt) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.type = type;
        this.isRead = isRead;
        this.isPinned = isPinned;
        this.sentAt = sentAt;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSentAt() {
        return sentAt;
    }
}
