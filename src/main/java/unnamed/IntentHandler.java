package unnamed;

import android.content.Intent;

/**
 * Single abstract hook. Each subclass decides how an incoming Intent is handled.
 */
public abstract class IntentHandler {

    /**
     * Обрабатывает переданный {@link Intent}.
     */
    public abstract void handleIntent(Intent intent);
}
