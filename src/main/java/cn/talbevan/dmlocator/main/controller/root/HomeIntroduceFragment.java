/*
 * Shows a first-run introduction as a pager of three full-screen images plus a trailing blank
 * page, and dismisses itself once the user reaches that blank page. The adapter creates and caches
 * one RecycleImageView per page, and the page-change callbacks call close(). close() clears the
 * first-install flag in SPF and asks the host HomePageActivity to hide this fragment. isComplete
 * makes close() act only once and also lets onDestroy recycle the cached images.
 */
package cn.talbevan.dmlocator.main.controller.root;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.utils.view.IntroduceViewPager;
import cn.talbevan.utils.view.RecycleImageView;

/**
 * 首页引导动画
 */

public class HomeIntroduceFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	@BindView(R.id.viewPager) IntroduceViewPager viewPager;
	
	HomePageActivity homePageActivity;
	IntroduceViewPagerAdapter adapter;
	
	/**
	 * Guards close() against running twice, since both the scroll and the selection callbacks can
	 * call it.
	 */
	boolean isComplete = false;
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		translucentBg = true;
		return inflater.inflate(R.layout.fragment_home_introduce, container, false);
	}

	@Override
	protected void onCreated() {
		adapter = new IntroduceViewPagerAdapter();

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
	}

	 public void onResume() {
	        super.onResume();
	 }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With four pages, position 2 is the last image, so an offset above 10 px means the blank
		// page is sliding in; the intro then closes during the drag instead of waiting for the
		// drag to settle.
		if (position == viewPager.getAdapter().getCount()-2 && getActivity() != null && positionOffsetPixels > 10) {
			close();
		}
	}

	public void close() {
		if (isComplete)
			return;

		isComplete = true;
		SPF.setFirstInstall(false);

		// Detaching stops further page callbacks, and the cast below requires the host activity to
		// be a HomePageActivity.
		viewPager.removeOnPageChangeListener(this);
		((HomePageActivity) getActivity()).hideIntroduceFragment();
	}

	@Override
	public void onPageSelected(int position) {
		if (position == (viewPager.getAdapter().getCount()-1) && getActivity() != null) {
			close();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		viewPager.removeAllViews();
		if (isComplete && adapter != null) {
			for (RecycleImageView view : adapter.helpViews) {
				if (view != null)
					view.recycle();
			}
		}
	}

	private class IntroduceViewPagerAdapter extends PagerAdapter {
		int[] imagesRes = {R.drawable.y1, R.drawable.y2, R.drawable.y3};
		/**
		 * Sized from getCount(), so imagesRes must be declared and initialised first; with the two
		 * fields swapped, getCount() would read a null array.
		 */
		RecycleImageView helpViews[] = new RecycleImageView[getCount()];

		@Override
		public int getCount() {
			return imagesRes.length + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each view is created once and reused afterwards; destroyItem only detaches it, so
			// the array keeps every view for onDestroy to recycle.
			if(helpViews[position] == null) {
				helpViews[position] = new RecycleImageView(container.getContext());
				if (position < imagesRes.length) {
					helpViews[position].setScaleType(ImageView.ScaleType.CENTER_CROP);
					helpViews[position].setImageResource(imagesRes[position]);
				}
			}

			container.addView(helpViews[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return helpViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
