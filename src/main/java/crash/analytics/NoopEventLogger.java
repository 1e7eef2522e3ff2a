/*
 * Implements EventLogger by dropping every event and its params, writing one debug log line
 * instead of sending anything to Firebase Analytics.
 */
package crash.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.Logger;

public class NoopEventLogger implements EventLogger {

    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Logger.debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
