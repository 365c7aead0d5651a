/*
 * Splits the sound list into pages of grid views for a ViewPager, with one SoundItemAdapter per
 * page, and later re-marks the selected cells across pages. Page shape depends on screen width: up
 * to 520 dp gives 2 rows of 3, and wider screens get 3 rows of 3. mGridViews and mAdapters are
 * filled in step, so page i's grid uses adapter i.
 */
package melvilor.relaxandsleep.whitenoise.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.view.WrapContentGridView;

/**
 * Description: 自定义界面Viewpager适配器
 */

public class CustomPagerAdapter extends PagerAdapter {
    private List<WrapContentGridView> mGridViews = new ArrayList<>();
    private List<SoundItemAdapter> mAdapters = new ArrayList<>();
    private int mRows = 3;
    private int mColumns = 3;
    private int mPageCount = 3;

    public CustomPagerAdapter(Context context,
                              List<SoundModel> models,
                              SoundSelectListener listener) {

        if (ScreenUtils.getScreenWidthDp(context) <= 520) {
            buildPages(context, models, 2, 3, listener);
        } else {
            buildPages(context, models, 3, 3, listener);
        }
    }

    private void buildPages(Context context, List<SoundModel> models,
                            int rows, int column,
                            SoundSelectListener listener) {
        mRows = rows;
        mColumns = column;
        mGridViews = new ArrayList<>();
        int pageItemCount = rows * column;
        // Ceiling division: 20 sounds at 6 per page give 3 full pages plus 1, so 4 pages, with the
        // last holding items 18 and 19.
        mPageCount = models.size() / pageItemCount +
                (models.size() % pageItemCount == 0 ? 0 : 1);
        for (int i = 0; i < mPageCount; i++) {
            int startPos = i * pageItemCount;
            int endPos = (i + 1) * pageItemCount > models.size() ?
                    models.size() : (i + 1) * pageItemCount;
            WrapContentGridView gridView = new WrapContentGridView(context);
            gridView.setNumColumns(column);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // subList is a view over the caller's list, so each page adapter reads the shared
            // models rather than a copy.
            mAdapters.add(new SoundItemAdapter(context,
                    models.subList(startPos, endPos), listener));
            gridView.setAdapter(mAdapters.get(i));
            gridView.setSelector(new ColorDrawable(0));
            //取消 GridView 的越界滚动效果
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mGridViews.add(gridView);
        }
    }


    /**
     * Maps each sound's level to a page and a cell: at 6 per page, level 7 lands on page 1, cell
     * 1. Processing stops at the first sound whose page or cell does not exist yet, for example
     * before the grid has laid out its children.
     */
    public void refreshSelectedItems(List<SoundModel> models) {
        int itemCount = mRows * mColumns;
        for (SoundModel item : models) {
            int level = item.getLevel();
            int pageIndex = level / itemCount;
            int childIndex = level % itemCount;
            if (pageIndex >= mAdapters.size() ||
                    childIndex >= mGridViews.get(pageIndex).getChildCount()) {
                break;
            }
            mAdapters.get(pageIndex).selectItemView(
                    mGridViews.get(pageIndex)
                            .getChildAt(childIndex), item);
        }
    }

    /**
     * Returns every laid-out cell on every page to the unselected look.
     */
    public void resetItems() {
        for (int i = 0; i < mGridViews.size(); i++) {
            WrapContentGridView gridView = mGridViews.get(i);
            for (int j = 0; j < gridView.getChildCount(); j++) {
                mAdapters.get(i).resetItemView(gridView.getChildAt(j));
            }
        }
    }

    public int getPageCount() {
        DebugLog.log("mPageCount = " + mPageCount);
        return mPageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The page object returned is the grid view itself, which is why isViewFromObject compares
        // by identity.
        container.addView(mGridViews.get(position), 0);

        return mGridViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mGridViews.get(position));
    }

    @Override
    public int getCount() {
        return mGridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
