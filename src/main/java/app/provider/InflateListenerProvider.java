/*
 * A single method that returns the InflateListener instances to notify about inflated views.
 */
package app.provider;

import view.InflateListener;

/**
 * Implemented by an activity or the application to hear about every view their themed screens
 * inflate.
 */
public interface InflateListenerProvider {
  InflateListener[] getInflateListeners();
}
