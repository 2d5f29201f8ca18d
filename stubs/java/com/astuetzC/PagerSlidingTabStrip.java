// Stand-in for the com.astuetzC fork of astuetz's PagerSlidingTabStrip (tab strip for a ViewPager).
package com.astuetzC;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface IconAndBagesTabProvider {
		int getPageIconResId(int position);

		View getCustomTabView(ViewGroup parent, int position);
	}

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mDelegatePageListener != null) {
					mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (mDelegatePageListener != null) {
					mDelegatePageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegatePageListener != null) {
					mDelegatePageListener.onPageScrollStateChanged(state);
				}
			}
		});
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public LinearLayout getTabsContainer() {
		return mTabsContainer;
	}

	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof IconAndBagesTabProvider) {
				tab = ((IconAndBagesTabProvider) adapter).getCustomTabView(mTabsContainer, i);
			} else {
				TextView title = new TextView(getContext());
				title.setText(adapter.getPageTitle(i));
				title.setGravity(Gravity.CENTER);
				title.setSingleLine();
				tab = title;
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(mPager.getCurrentItem());
	}

	/**
	 * Only marks the chosen tab as selected. The library's tab strip also draws an indicator under
	 * the chosen tab and scrolls the tab into view, which this stub never does.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setSelected(i == position);
		}
	}
}
