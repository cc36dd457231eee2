/*
 * Shows a list of text lines, then finds and highlights a search string in them. setSearchData
 * stores the string and rebuilds a list of matches. Each match is a ContentValues holding the row
 * under "position" and the character offset under "startIndex". getView paints every match in its
 * row white on blue. searchPosition is a cursor into the match list: setNextPosition and
 * setLastPosition move it, resetPosition clears it, and getCurrentPositon turns it into a row
 * number.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.Encoding;
import jp.co.dradania.exconnect.setting.bean.AnchorInfo;

public class EjDetailListAdapter extends BaseAdapter {
	private String searchData = "";
    /**
     * Index into searchPositions, not a row number.
     */
    private int searchPosition;
    private ArrayList<ContentValues> searchPositions;
    private List<AnchorInfo> ejDatas;
    private Context mContext;

    private class ViewHolder {
        //明細行コンテンツ
        TextView lineContent;
    }

    public EjDetailListAdapter(Context context, List<AnchorInfo> ejDatas) {
        this.mContext = context;
        this.searchPosition = 0;
        this.searchPositions = new ArrayList<ContentValues>();
        this.ejDatas = ejDatas;
    }

    @Override
    public int getCount() {
        return ejDatas.size();
    }

    @Override
    public String getItem(int position) {
        return String.valueOf(ejDatas.get(position).getAnchorInfo());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.ej_listview_item, parent, false);
        }

        //コンテンツ
        final String content = getItem(position);
        // A fresh holder is made on every call and never stored as a tag, so the TextView is
        // looked up each time.
        final ViewHolder holder = new ViewHolder();

        //明細行コンテンツ
        holder.lineContent = (TextView) view.findViewById(R.id.listItemContent);
        holder.lineContent.setText(content);

        // Highlighting is skipped when there is no search text or no match. It is also skipped
        // when the cursor is past the end of the match list, which can happen after a new search
        // finds fewer matches.
        if (!TextUtils.isEmpty(searchData) && searchPositions.size() != 0 && searchPosition < searchPositions.size()) {
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            int start = 0;
            int end = 0;

            // Every match in this row is highlighted, not only the one the cursor points at.
            // Because end is start plus the search length, offsets must refer to the text that
            // getItem returns.
            for (ContentValues  values : searchPositions) {
                if (values.getAsInteger("position") == position) {
                    start = values.getAsInteger("startIndex");
                    end = start + searchData.length();
                    style.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new BackgroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.lineContent.setText(style);
        }

        return view;
    }

    public void setSearchData(String searchData) {
    	this.searchData = searchData;
    	makeSearchDataPositions();
    }

    //検索文字列の位置をセットする
    public void makeSearchDataPositions() {
        // The match list is replaced, not cleared, and searchPosition is not touched here.
        searchPositions = new ArrayList<ContentValues>();

        if (!TextUtils.isEmpty(searchData)) {
            for (int i=0;i < ejDatas.size();i++) {
                String content = getItem(i);
                int offset = 0;
                int start = 0;

                // With an Arabic default locale, and when Encoding reports a match, offsets come
                // from Encoding.getStartIndex. Each start is relative to the shrinking remainder,
                // so offset carries the characters already cut off.
                if (Locale.getDefault().getLanguage().equals("ar") && Encoding.isArabicStringContain(searchData, content)) {
                    //多言語のアラビア語の場合
                    start = Encoding.getStartIndex(searchData, content);
                    while (start != -1) {
                        ContentValues  values = new ContentValues();
                        values.put("position", i);
                        values.put("startIndex", offset + start);
                        searchPositions.add(values);
                        offset += start + searchData.length();
                        content = content.substring(start + searchData.length());
                        start = Encoding.getStartIndex(searchData, content);
                    }
                } else if (content.contains(searchData)) {
                    // start is the offset in the full line and offset is the position in the
                    // remainder. For "abab" and "ab": start 0 is added and the remainder becomes
                    // "ab" with offset 0. start becomes 0 + 0 + 2 = 2 and is added. The empty
                    // remainder gives -1, which ends the loop, so matches never overlap.
                    start = offset = content.indexOf(searchData);
                    while (offset != -1) {
                        ContentValues  values = new ContentValues();
                        values.put("position", i);
                        values.put("startIndex", start);
                        searchPositions.add(values);
                        content = content.substring(offset + searchData.length());
                        offset = content.indexOf(searchData);
                        if (offset != -1) {
                            start += offset + searchData.length();
                        }
                    }
                }
            }
        }
    }

    public void setLastPosition() {
        if (searchPosition == 0) {
            searchPosition = 0;
        } else {
            searchPosition--;
        }
    }

    public void setNextPosition() {
        // Moves forward one match and stops at the last; with no matches this sets the cursor to
        // -1.
        if (searchPosition < searchPositions.size() -1 ) {
            searchPosition++;
        } else {
            searchPosition = searchPositions.size() - 1;
        }
    }

    /**
     * Returns the row of the current match, or 0 when there are none.
     */
    public int getCurrentPositon() {
        if (searchPositions.size() > 0) {
            return searchPositions.get(searchPosition).getAsInteger("position");
        } else {
            return 0;
        }
    }

    public void resetPosition() {
        searchPosition = 0;
    }

    public boolean hasFoundSearchDate() {
        if (searchPositions.size() == 0) {
            return false;
        } else {
            return true;
        }
    }
}
