/*
 * Checks the events of the list-resize dialog. The test itself subscribes to the default EventBus
 * and records each FactorChangedEvent's factor in order of arrival.
 */
package app.filelisting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;
import com.valdaza.root.browserfree.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResizeFileListDialogTest {

  private final List<Double> factors = new ArrayList<>();

  @Subscribe
  public void onEvent(FactorChangedEvent event) {
    factors.add(event.factor);
  }

  @Before
  public void register() {
    // Registered per test and unregistered after it, so events from other tests aren't collected.
    EventBus.getDefault().register(this);
  }

  @After
  public void unregister() {
    EventBus.getDefault().unregister(this);
  }

  @Test
  public void postsTheChosenFactorAndTheFirstOneOnCancel() {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme has to be set before setup creates the activity's views.
    controller.get().setTheme(R.style.Theme_MaterialComponents_Light);
    AppCompatActivity activity = controller.setup().get();
    // Opened with 1.1 as the starting factor; idling shows the dialog before it is looked up by
    // tag.
    ResizeFileListDialog.show(activity.getSupportFragmentManager(), 1.1);
    shadowOf(Looper.getMainLooper()).idle();
    ResizeFileListDialog dialog =
        (ResizeFileListDialog) activity.getSupportFragmentManager().findFragmentByTag("FileListingResizerDialog");
    DiscreteSeekBar seekBar = dialog.getDialog().findViewById(R.id.seekbar);

    // 0.5 to 1.5 in steps of 0.01: 1.1 is step 60.
    assertEquals(60, seekBar.getProgress());
    // Step 75 is 0.5 + 0.75 = 1.25, the first factor posted. Cancelling then posts the starting
    // 1.1 again.
    seekBar.setProgress(75);
    dialog.getDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(2, factors.size());
    // A delta of 0.0 demands exactly equal doubles.
    assertEquals(1.25, factors.get(0), 0.0);
    assertEquals(1.1, factors.get(1), 0.0);
  }
}
