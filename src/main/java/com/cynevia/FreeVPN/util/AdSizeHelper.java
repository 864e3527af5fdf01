/*
 * Gives this install a stable random UUID, which FileStorage keeps under the name UUID.
 */
package com.cynevia.FreeVPN.util;

import com.cynevia.FreeVPN.FileStorage;

import java.util.UUID;

public class AdSizeHelper {
    /**
     * This install's id: made once as a random UUID and kept with FileStorage.
     */
    public static String getUuid() {
        String uuid = FileStorage.getInstance().readFile("UUID");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            // Written back, so later calls and later runs return the same id instead of a new one.
            FileStorage.getInstance().writeFile("UUID", uuid);
        }
        return uuid;
    }
}
