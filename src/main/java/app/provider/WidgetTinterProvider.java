/*
 * A single method that returns WidgetTinter instances to add to those applied to inflated views.
 */
package app.provider;

import app.tint.WidgetTinter;

/**
 * Implemented by an activity or the application to add tinters to those applied to the views its
 * themed screens inflate.
 */
public interface WidgetTinterProvider {
  WidgetTinter[] getWidgetTinters();
}
