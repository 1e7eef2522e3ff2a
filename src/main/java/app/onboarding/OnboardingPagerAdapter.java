/*
 * Supplies the onboarding ViewPager with one inflated view per OnboardingPage, filled with that
 * page's image, title and message resources. instantiateItem adds the view to the container and
 * returns that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem can cast the key back to a View to remove it.
 */
package app.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valdaza.root.browserfree.R;

public class OnboardingPagerAdapter extends PagerAdapter {

    private final Context context;
    private final OnboardingPage[] pages;

    public OnboardingPagerAdapter(Context context, OnboardingPage[] pages) {
        this.context = context;
        // The array reference is kept as passed, so the caller and this adapter share it.
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(pages[position].getTitleResId());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OnboardingPage page = pages[position];
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so inflate returns the page layout itself, which is then attached
        // explicitly below.
        ViewGroup pageLayout = (ViewGroup) inflater.inflate(R.layout.onboarding_view, container, false);

        ImageView imageView = pageLayout.findViewById(R.id.onboarding_image);
        TextView titleView = pageLayout.findViewById(R.id.onboarding_title);
        TextView messageView = pageLayout.findViewById(R.id.onboarding_message);

        imageView.setImageResource(page.getImageResId());
        titleView.setText(page.getTitleResId());
        messageView.setText(page.getMessageResId());

        container.addView(pageLayout);
        return pageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
