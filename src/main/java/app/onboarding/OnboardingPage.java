/*
 * An immutable value that holds three resource ids for one onboarding page, set at construction
 * and read through getters; the ids are neither checked nor resolved here.
 */
package app.onboarding;

/**
 * One onboarding page: its title, message and image resources.
 */
public class OnboardingPage {

  private final int titleResId;
  private final int messageResId;
  private final int imageResId;

  public OnboardingPage(int titleResId, int messageResId, int imageResId) {
    this.titleResId = titleResId;
    this.messageResId = messageResId;
    this.imageResId = imageResId;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public int getMessageResId() {
    return messageResId;
  }

  public int getImageResId() {
    return imageResId;
  }
}
