package app.calc;

import android.view.View;

import c.v.a.a;

import java.util.ArrayList;

public class ViewPagerAdapter extends a {
    public ArrayList<View> views;

    /**
     * The list is kept by reference, so later changes to it change the count a() reports.
     */
    public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

		@Override
		public int a() {
			return this.views.size();
		}
}
