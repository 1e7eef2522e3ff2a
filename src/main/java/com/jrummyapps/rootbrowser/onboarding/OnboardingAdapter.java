/*
 * Supplies the onboarding pager with one page per OnboardingPage entry, inflating onboarding_view
 * and filling its image, title and message from that entry's resource ids. The inflated view is
 * itself the key object ViewPager tracks, so instantiateItem returns it, isViewFromObject compares
 * by identity and destroyItem casts the key back to a View to remove it.
 */
package com.jrummyapps.rootbrowser.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.valdaza.root.browserfree.R;

public class OnboardingAdapter extends PagerAdapter {

  private final Context context;
  /**
   * Array order is page order, and position indexes it directly, so a position outside 0..length-1
   * throws.
   */
  private final OnboardingPage[] resources;

  public OnboardingAdapter(@NonNull Context context, @NonNull OnboardingPage[] resources) {
    this.context = context;
    this.resources = resources;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    container.removeView(view);
  }

  @Override
  public int getCount() {
    return resources.length;
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    OnboardingPage page = resources[position];
    return context.getString(page.getTitleRes());
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    OnboardingPage page = resources[position];
    ViewGroup view = (ViewGroup) LayoutInflater.from(context)
        .inflate(R.layout.onboarding_view, container, false);
    ImageView image = view.findViewById(R.id.onboarding_image);
    TextView title = view.findViewById(R.id.onboarding_title);
    TextView message = view.findViewById(R.id.onboarding_message);
    image.setImageResource(page.getImageRes());
    title.setText(page.getTitleRes());
    message.setText(page.getMessageRes());
    container.addView(view);
    return view;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }
}
