/*
 * Checks that the onboarding dialog appears on the first launch only.
 */
package app.onboarding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jrummyapps.rootbrowser.SyraRa;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingDialogFragmentTest {

  private static SyraRa launch() {
    SyraRa activity = Robolectric.buildActivity(SyraRa.class).setup().get();
    // One second of looper time lets a posted or delayed show of the dialog run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return activity;
  }

  @Test
  public void showsOnceFromTheFirstStart() {
    assertNotNull(launch().getSupportFragmentManager().findFragmentByTag("OnboardingDialog"));
    // The second launch in the same test sees what the first one stored, so the dialog must not
    // appear again.
    assertNull(launch().getSupportFragmentManager().findFragmentByTag("OnboardingDialog"));
  }
}
