package crash.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Forwards every event to the connector given at construction, without checking or copying name or
 * params.
 */
public class FirebaseEventLogger implements EventLogger {

    @NonNull
    private final FirebaseAnalytics connector;

    /**
     * Creates a {@link FirebaseEventLogger} instance which will log to the given Analytics Connector.
     */
    public FirebaseEventLogger(@NonNull FirebaseAnalytics connector) {
        this.connector = connector;
    }

    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        // The first argument is always the literal "clx", whatever the event.
        connector.logEvent("clx",
                name,
                params);
    }
}
