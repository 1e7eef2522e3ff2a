package crash.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sink for named analytics events; name must not be null, params may be.
 */
public interface EventLogger {
    /**
     * Log a Crashlytics event to Firebase Analytics.
     */
    void logEvent(@NonNull String name, @Nullable Bundle params);
}
