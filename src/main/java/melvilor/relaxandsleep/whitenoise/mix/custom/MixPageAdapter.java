/*
 * Splits the full sound list into grid pages of columns times rows tiles for a ViewPager, and each
 * grid is driven by its own SoundGridAdapter over a slice of that list. All pages are built once
 * in the constructor, and the same views are attached and detached as the pager asks. Selection
 * styling requested from outside reaches a page and tile through the sound's level, which is
 * treated as its index in the full list.
 */
package melvilor.relaxandsleep.whitenoise.mix.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.view.WrapContentGridView;

public class MixPageAdapter extends PagerAdapter {

    /**
     * Overwritten in setupPages with the real count.
     */
    private int pageCount = 3;
    private int columns = 3;
    private int rows = 3;

    private List<WrapContentGridView> pages = new ArrayList<>();
    private List<SoundGridAdapter> pageAdapters = new ArrayList<>();
    private List<SoundModel> sounds;

    public MixPageAdapter(Context context, List<SoundModel> sounds, SoundGridAdapter.SelectionListener listener) {
        setupPages(context, sounds, columns, rows, listener);
    }

    private void setupPages(Context context, List<SoundModel> sounds, int columns, int rows
            , SoundGridAdapter.SelectionListener listener) {
        this.columns = columns;
        this.rows = rows;
        this.sounds = sounds;

        int itemPerPage = columns * rows;
        // Ceiling division. For example, 20 sounds at 9 per page give 2 full pages plus 1, so 3
        // pages, and an empty list gives none.
        pageCount = sounds.size() / itemPerPage + (sounds.size() % itemPerPage == 0 ? 0 : 1);

        for (int i = 0; i < pageCount; i++) {
            int start = i * itemPerPage;
            // The last page stops at the list's end, so with 20 sounds page 2 covers indexes 18
            // and 19.
            int end = (i + 1) * itemPerPage > sounds.size() ? sounds.size() : (i + 1) * itemPerPage;

            WrapContentGridView page = new WrapContentGridView(context);
            page.setNumColumns(rows);
            page.setLayoutParams(new ViewGroup.LayoutParams(GridView.LayoutParams.MATCH_PARENT
                    , GridView.LayoutParams.MATCH_PARENT));
            // subList returns a view backed by the caller's list, not a copy.
            pageAdapters.add(new SoundGridAdapter(context, sounds.subList(start, end), listener));

            page.setAdapter(pageAdapters.get(i));

            page.setVerticalSpacing(ScreenUtils.dpToPx(context, 10));

            page.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            pages.add(page);
        }
    }

    /**
     * A sound's level serves as its index in the full list. At 9 per page, level 10 maps to page
     * 1, item 1. A sound whose item view is not present is skipped, and later sounds are still
     * marked.
     */
    private void markSelected(List<SoundModel> selectedSounds) {
        int itemPerPage = columns * rows;
        for (SoundModel selectedSound : selectedSounds) {
            int pageIndex = selectedSound.getLevel() / itemPerPage;
            int itemIndex = selectedSound.getLevel() % itemPerPage;

            if (pageIndex < pageAdapters.size() && itemIndex < pages.get(pageIndex).getChildCount()) {
                pageAdapters.get(pageIndex).markSelected(pages.get(pageIndex).getChildAt(itemIndex));
            }
        }
    }

    /**
     * Uses the same level-to-tile mapping as markSelected but has no range checks, so the level
     * must fall inside the built pages and the tile must already be laid out.
     */
    public void markUnselected(SoundModel sound) {
        int itemPerPage = columns * rows;
        int pageIndex = sound.getLevel() / itemPerPage;
        int itemIndex = sound.getLevel() % itemPerPage;

        pageAdapters.get(pageIndex).markUnselected(pages.get(pageIndex).getChildAt(itemIndex));
    }

    /**
     * Clears the styling of every laid-out tile on all pages before marking the given sounds, so
     * highlights from before the reset do not remain.
     */
    public void resetSelection(List<SoundModel> selectedSounds) {
        for (int i = 0; i < pages.size(); i ++) {
            WrapContentGridView page = pages.get(i);
            for (int j = 0; j < page.getChildCount(); j ++) {
                pageAdapters.get(i).resetItemView(page.getChildAt(j));
            }
        }

        markSelected(selectedSounds);
    }

    public int getPageCount() {
        DebugLog.log("mPageCount = " + pageCount);
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page views are reused, not recreated. Returning the page itself lets isViewFromObject
        // match by identity.
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
