/*
 * Placeholder screen for when no file is open: it plays an animated document icon and offers a
 * floating action menu to create or open a file. Expanding the menu reveals a background overlay
 * in a circle from the menu button, and collapsing shrinks it back before hiding it. Tapping the
 * overlay or pressing back collapses the menu, and the menu's actions run only when the host is
 * TextEditorActivity. An optional error message from the arguments is shown once as a red
 * snackbar.
 */
package editor;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.valdaza.root.browserfree.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import app.util.DisplayUtils;
import ui.BackHandler;
import base.BaseFragment;

public class EmptyEditorFragment extends BaseFragment implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, BackHandler {

    /**
     * Icon outlines drawn in a 512 by 512 viewport, matching setViewportSize below; each path
     * takes the colour at the same index in glyphColors.
     */
    private static final String[] glyphPaths = new String[]{
            "M302.5,0H104.7C85.5,0,69.8,15.7,69.8,34.9v442.2c0,19.2,15.7,34.9,34.9,34.9h302.5c19.2,0,34.9-15.7,34.9-34.9V139.6L302.5,0z",
            "M302.5,104.7V0l139.7,139.6H337.4C318.2,139.6,302.5,123.9,302.5,104.7z",
            "M442.2,235.6l-106.8-96h106.8V235.6z",
            "M256,162.5v25H156v-25H256z",
            "M366,212.5v25H156v-25H366z",
            "M331,262.5v25H156v-25H331z",
            "M356,312.5v25H156v-25H356z",
            "M361,362.5v25H156v-25H361z",
            "M306,412.5v25H156v-25H306z"};

    /**
     * Nine ARGB colours, one per path, used both for filling and for tracing.
     */
    private static final int[] glyphColors = new int[]{
            0xff4f4f4f,
            0xff606161,
            0xff454545,
            0xffe86a60,
            0xfff0d357,
            0xffffffff,
            0xffe86a60,
            0xfff0d357,
            0xffffffff,
    };

    @Override
    public void onMenuCollapsed() {
        // Shrinks the overlay from a radius of its larger side down to zero around the menu
        // button, then hides it so it stops catching taps.
        final View background = findView(R.id.fab_background);
        final FloatingActionsMenu fab = findView(R.id.fam);
        int fabMarginBottom = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin;
        int fabMarginRight = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).rightMargin;
        // Centre sits at the bottom-right corner, less the menu margin and 28 dp. Example: top 0,
        // bottom 1000, margin 32 px and 28 dp of 56 px give centerY 1000 - 32 - 56 = 912.
        int centerY = background.getTop() + background.getBottom() - fabMarginBottom - DisplayUtils.dpToPx(28F);
        int centerX = background.getLeft() + background.getRight() - fabMarginRight - DisplayUtils.dpToPx(28F);
        Animator animator = ViewAnimationUtils.createCircularReveal(background, centerX, centerY, Math.max(background.getWidth(), background.getHeight()), 0F);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                background.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        animator.start();
    }

    @Override
    public void onMenuExpanded() {
        View background = findView(R.id.fab_background);
        // Before the first layout the background has no size, so the root view supplies the bounds
        View bounds = background;
        if (background.getWidth() <= 0) bounds = findView(R.id.main);
        final FloatingActionsMenu fab = findView(R.id.fam);
        int fabMarginBottom = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin;
        int fabMarginRight = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).rightMargin;
        int centerY = bounds.getTop() + bounds.getBottom() - fabMarginBottom - DisplayUtils.dpToPx(28F);
        int centerX = bounds.getLeft() + bounds.getRight() - fabMarginRight - DisplayUtils.dpToPx(28F);
        // Grows from zero to the larger side of the bounds around the same centre used when
        // collapsing.
        Animator animator = ViewAnimationUtils.createCircularReveal(background, centerX, centerY, 0, Math.max(bounds.getWidth(), bounds.getHeight()));
        // Made visible before starting so the reveal is drawn.
        background.setVisibility(View.VISIBLE);
        animator.start();
    }

    @Override
    public boolean onBackPressed() {
        FloatingActionsMenu fab = findView(R.id.fam);
        // An open menu takes the back press; otherwise it passes on.
        if (fab.isExpanded()) {
            fab.collapse();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor__fragment_empty_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnimatedSvgView svgView = findView(R.id.svg);
        final FloatingActionsMenu fab = findView(R.id.fam);

        // Shown only on first creation, so recreating the fragment does not repeat the message.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey("snackbar_message")) {
            String message = getArguments().getString("snackbar_message");
            if (message != null) {
                Snackbar snackbar = Snackbar.make((CoordinatorLayout) findView(R.id.main), message, Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.getView().setBackgroundColor(0xffcc0000);
                snackbar.show();
            }
        }

        // Paths, colours and viewport must be set before prepareGlyphs, and start runs the
        // animation after that.
        svgView.setGlyphStrings(glyphPaths);
        svgView.setFillColors(glyphColors);
        svgView.setViewportSize((float) 512, 512f);
        svgView.setTraceResidueColor(0x32000000);
        svgView.setTraceColors(glyphColors);
        svgView.prepareGlyphs();
        svgView.start();

        // Expanding and collapsing the menu call back into onMenuExpanded and onMenuCollapsed.
        fab.setOnFloatingActionsMenuUpdateListener(this);
        findView(R.id.fab_new_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.collapse();
                // Collapses first, then opens an untitled document only when the host is
                // TextEditorActivity.
                if (getActivity() instanceof TextEditorActivity) {
                    TextEditorActivity activity = (TextEditorActivity) getActivity();
                    activity.openUntitled();
                }
            }
        });
        findView(R.id.fab_open_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.collapse();
                if (getActivity() instanceof TextEditorActivity) {
                    TextEditorActivity activity = (TextEditorActivity) getActivity();
                    activity.openDocumentPicker();
                }
            }
        });
        // A tap on the overlay outside the buttons closes the menu.
        findView(R.id.fab_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.collapse();
            }
        });
    }
}
