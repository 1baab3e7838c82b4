package com.cyvirix.android.sms;

import java.util.List;

/**
 * What an MMS adds to its synced message: the sender's address, the text body and the URLs of
 * its uploaded images.
 */
final class NotificationExtras {
    final String address;
    final String body;
    final List<String> imageUrls;

    NotificationExtras(String address, String body, List<String> imageUrls) {
        this.address = address;
        this.body = body;
        this.imageUrls = imageUrls;
    }
}
