package com.ixmetra.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, titled by the adapter's getPageTitle. The selected
 * tab is underlined in the indicator colour and the tabs are parted by divider lines. Tapping a tab
 * selects its page, and the strip follows the pager's page changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the colours by tab position. A custom colorizer is used until one of the colour setters
	 * replaces it.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final LinearLayout mTabStrip;
	private final Paint mPaint = new Paint();
	private final float mDensity;
	private ViewPager mViewPager;
	private TabColorizer mCustomTabColorizer;
	private int[] mIndicatorColors = { Color.WHITE };
	private int[] mDividerColors = { Color.GRAY };
	private int mSelectedPosition;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		// The strip fills the width when its tabs are narrower than the view.
		setFillViewport(true);
		mTabStrip = new LinearLayout(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mCustomTabColorizer = tabColorizer;
		invalidate();
	}

	public void setSelectedIndicatorColors(int... colors) {
		mCustomTabColorizer = null;
		mIndicatorColors = colors;
		invalidate();
	}

	public void setDividerColors(int... colors) {
		mCustomTabColorizer = null;
		mDividerColors = colors;
		invalidate();
	}

	public void setTabsBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Builds the tabs from the pager's adapter, so the adapter must be set first.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (12 * mDensity);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		mSelectedPosition = position;
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setSelected(i == position);
		}
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft(), 0);
		}
		invalidate();
	}

	/**
	 * Draws over the tabs: the dividers between them and the underline of the selected one.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int height = getHeight();
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			View tab = mTabStrip.getChildAt(i);
			if (i > 0) {
				mPaint.setColor(mCustomTabColorizer != null ? mCustomTabColorizer.getDividerColor(i)
						: mDividerColors[i % mDividerColors.length]);
				canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + mDensity, height * 3 / 4, mPaint);
			}
			if (i == mSelectedPosition) {
				mPaint.setColor(mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(i)
						: mIndicatorColors[i % mIndicatorColors.length]);
				canvas.drawRect(tab.getLeft(), height - 3 * mDensity, tab.getRight(), height, mPaint);
			}
		}
	}
}
