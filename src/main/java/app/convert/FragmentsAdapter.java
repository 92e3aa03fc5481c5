package app.convert;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 pages backed by the fragment instances in the caller's list.
 */
public class FragmentsAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments;

    public FragmentsAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        // Position indexes the list directly, and its size is the page count. A page scrolled out
        // of reach is destroyed, so each call makes a new instance of the listed class.
        try {
            return fragments.get(position).getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }

    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
