package com.jaltero.widgets.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.jaltero.ConstantsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter for an A–Z indexed list (IndexableListView). Each row is a ListItem whose index
 * letter comes from the first character of its name: a Latin letter itself, a Chinese character
 * the first letter of its pinyin, anything else "#". Rows are kept sorted by letter ("#" last),
 * then by the pinyin of the name; the sections are the letters present.
 */
public abstract class AbsIndexAdapter<T> extends BaseAdapter implements SectionIndexer {

    /**
     * One row: firstChar gives the index letter, name the sort order, data the value shown.
     */
    public static class ListItem {
        public char firstChar;
        public String name;
        public Object data;

        String letter;
        String sortKey;
    }

    protected Context mContext;
    protected LayoutInflater mInflater;

    private final List<ListItem> mItems = new ArrayList<>();
    private final List<String> mSections = new ArrayList<>();
    private final List<Integer> mSectionStarts = new ArrayList<>();

    public AbsIndexAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Adds the rows to those already held and re-sorts; the caller then calls
     * notifyDataSetChanged.
     */
    public void addAll(List<ListItem> items) {
        if (items == null) {
            return;
        }
        for (ListItem item : items) {
            item.letter = letterOf(item.firstChar);
            item.sortKey = item.name == null ? "" : ConstantsKt.getPinyin(item.name);
            mItems.add(item);
        }
        Collections.sort(mItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem a, ListItem b) {
                int byLetter = letterRank(a.letter) - letterRank(b.letter);
                return byLetter != 0 ? byLetter : a.sortKey.compareTo(b.sortKey);
            }
        });
        mSections.clear();
        mSectionStarts.clear();
        for (int i = 0; i < mItems.size(); i++) {
            String letter = mItems.get(i).letter;
            if (mSections.isEmpty() || !mSections.get(mSections.size() - 1).equals(letter)) {
                mSections.add(letter);
                mSectionStarts.add(i);
            }
        }
    }

    /** "A".."Z" for letters and Chinese characters (by pinyin), "#" for anything else. */
    static String letterOf(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        if (c >= '\u4E00' && c <= '\u9FA5') {
            String pinyin = ConstantsKt.getPinyin(String.valueOf(c));
            if (pinyin.length() > 0 && Character.isLetter(pinyin.charAt(0))) {
                return String.valueOf(Character.toUpperCase(pinyin.charAt(0)));
            }
        }
        return "#";
    }

    private static int letterRank(String letter) {
        return "#".equals(letter) ? Character.MAX_VALUE : letter.charAt(0);
    }

    /**
     * The view of one row; convertView is a row view to reuse, or null.
     */
    public abstract View getItemView(int position, T value, View convertView);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return (T) mItems.get(position).data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, getItem(position), convertView);
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSectionStarts.isEmpty()) {
            return 0;
        }
        int i = Math.max(0, Math.min(sectionIndex, mSectionStarts.size() - 1));
        return mSectionStarts.get(i);
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = mSectionStarts.size() - 1; i >= 0; i--) {
            if (position >= mSectionStarts.get(i)) {
                return i;
            }
        }
        return 0;
    }
}
