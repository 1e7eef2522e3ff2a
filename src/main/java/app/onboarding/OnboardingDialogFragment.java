/*
 * Shows a six-page onboarding walkthrough as a dialog. show() adds the fragment with a commit that
 * tolerates state loss and records in StartupState that onboarding was shown. onCreateDialog
 * inflates the layout and wires a ViewPager, its page indicator and three buttons to this
 * fragment, with a pager adapter that renders the static page table. Button clicks in onClick move
 * the pager one page at a time or dismiss the dialog. onPageSelected fires on every page change,
 * whether from a button or a swipe, and keeps the button visibility and labels in step.
 */
package app.onboarding;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.valdaza.root.browserfree.R;
import com.rd.PageIndicatorView;

import app.util.Logger;
import startup.StartupState;

public class OnboardingDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Pages appear in array order. The pager count and the indicator count both come from this
     * array's length, so adding or removing an entry changes both.
     */
    private static final OnboardingPage[] onboardingPages = {
            new OnboardingPage(R.string.onboarding_title_1, R.string.onboarding_message_1, R.drawable.onboarding_image_1),
            new OnboardingPage(R.string.onboarding_title_2, R.string.onboarding_message_2, R.drawable.onboarding_image_2),
            new OnboardingPage(R.string.onboarding_title_3, R.string.onboarding_message_3, R.drawable.onboarding_image_3),
            new OnboardingPage(R.string.onboarding_title_4, +R.string.onboarding_message_4_without_gdrive, R.drawable.onboarding_image_4_without_gdrive),
            new OnboardingPage(R.string.onboarding_title_5, R.string.onboarding_message_5, R.drawable.onboarding_image_5),
            new OnboardingPage(R.string.onboarding_title_6, R.string.onboarding_message_6, R.drawable.onboarding_image_6),
    };

    /**
     * These views are assigned in onCreateDialog and stay null until then. onClick and
     * onPageSelected dereference them and are only registered after they are set.
     */
    ViewPager pager;
    PageIndicatorView pageIndicator;
    ImageView closeButton;
    Button negativeButton;
    Button positiveButton;

    public static void show(FragmentActivity activity) {
        Fragment dialogFragment = new OnboardingDialogFragment();
        dialogFragment.setArguments(new Bundle());
        try {
            // When the activity is finishing, nothing is added and onboarding is not marked as
            // shown.
            if (!activity.isFinishing()) {
                Logger.info("showing dialog...");
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, in which case the add can be lost on recreation.
                activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, "OnboardingDialog").commitAllowingStateLoss();
                // Onboarding is marked shown as soon as the transaction is committed, not when the
                // user reaches the last page or dismisses the dialog.
                StartupState.setOnboardingShown();
            } else {
                Logger.info("Activity is finishing, can't show dialog");
            }
        } catch (IllegalStateException e) {
            Logger.error("Cannot show dialog", e);
        } catch (Exception e) {
            Logger.error("Error showing dialog", e);
        }
    }

    @Override
    public void onClick(View v) {
        int currentItem = pager.getCurrentItem();
        if (v == negativeButton) {
            // Back does nothing on index 0.
            if (currentItem > 0) {
                --currentItem;
                pager.setCurrentItem(currentItem);
            }
        }
        else if (v == positiveButton) {
            // With six pages, count - 1 is 5. Pressing forward on index 5 dismisses, while
            // pressing it on indices 0 to 4 advances by one.
            if (currentItem == pager.getAdapter().getCount() - 1) {
                dismissAllowingStateLoss();
            } else {
                ++currentItem;
                pager.setCurrentItem(currentItem);
            }
        }
        else if (v == closeButton) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.onboarding_dialog, null, false);
        pager = view.findViewById(R.id.onboarding_pager);
        pageIndicator = view.findViewById(R.id.onboarding_indicator);
        negativeButton = view.findViewById(R.id.onboarding_negative_button);
        positiveButton = view.findViewById(R.id.onboarding_positive_button);
        closeButton = view.findViewById(R.id.onboarding_close_button);

        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(getActivity(), onboardingPages);
        // The indicator is bound to the pager and given the page count explicitly, before the
        // adapter is set.
        pageIndicator.setViewPager(pager);
        pageIndicator.setCount(onboardingPages.length);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background means only the inflated layout's own background is
            // drawn, not the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: on index 0 the back button is GONE, on index 5 the forward button reads "done",
        // and on any index in between both buttons are visible with "next".
        negativeButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (position == pager.getAdapter().getCount() - 1) {
            positiveButton.setText(R.string.done);
        } else {
            positiveButton.setText(R.string.next);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
