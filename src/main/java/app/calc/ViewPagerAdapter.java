/*
 * Backs a ViewPager with a caller-owned list of prebuilt views. Each page is the list element at
 * its position: it is added to the container when instantiated and removed when destroyed. The
 * view object itself is returned as the page key.
 */
package app.calc;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    public ArrayList<View> views;

    /**
     * The list is kept by reference, so later changes to it change the count getCount() reports.
     */
    public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

		@Override
		public int getCount() {
			return this.views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(this.views.get(position));
			return this.views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Reference equality works because instantiateItem returns the same view object that
			// it added to the container.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
}
