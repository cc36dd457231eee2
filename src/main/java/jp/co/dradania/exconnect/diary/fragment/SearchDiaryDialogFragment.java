/*
 * Shows a dialog where the user picks a search kind (keyword, hashtag, day of week or nickname),
 * then types a word or picks a day, and passes the choice to the fragment given to newInstance.
 * onActivityCreated loads the suggestion lists, wires the radio groups and buttons, and binds the
 * keyword input first. One autocomplete field serves the three word kinds, and each switch of kind
 * replaces its suggestion list and hint and clears its text. The search button reads the checked
 * kind, calls the target's listener for a day or a non-empty word, and then closes the dialog in
 * every case.
 */
package jp.co.dradania.exconnect.diary.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.diary.data.SearchType;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.diary.view.CustomCompleteTextView;

/**
 * 日報検索ダイアログ
 */
public class SearchDiaryDialogFragment extends DialogFragment {

    // キーワード入力リスト
    private List<String> mKeyList;

    // ニックネーム入力リスト
    private List<String> mNicknameList;

    // ハッシュ入力リスト
    private List<String> mHashList;

    /**
     * The target fragment receives the result and must implement
     * SearchDiaryDialogFragmentListener, because onClickSearchButton casts it to that type.
     */
    public static SearchDiaryDialogFragment newInstance(Fragment fragment) {
        SearchDiaryDialogFragment frag = new SearchDiaryDialogFragment();
        frag.setTargetFragment(fragment, 1);
        return frag;
    }

    /**
     * Nothing in this class adds to mKeyList, so the keyword field has no suggestions. mHashList
     * is not created here; it is assigned in onActivityCreated.
     */
    public SearchDiaryDialogFragment() {
        mKeyList = new ArrayList<>();
        mNicknameList = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity());
        dialog.setContentView(R.layout.diary_fragment_search);
        // Full width, with height fitted to the content; the default dialog background is replaced
        // by a transparent one.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hashtag and nickname lists are loaded before any radio listener is attached, because
        // switching kinds binds the input box to these lists. Day labels are set once here; the
        // day radio selection is only set when the day kind is chosen.
        hideKeyBoard();
        getHashList();
        getNicknameList();
        setKeyWordInputBox();
        setVariousSearchRadioGroup();
        setDaysRadioGroupLabel();
        setSearchButton();

        // Tapping the dialog background closes the soft keyboard and moves focus to the container.
        getDialog().findViewById(R.id.fragment_search_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
            }
        });
    }

    //ハッシュタグ履歴リスト取得処理
    private void getHashList() {
        // This is the only place mHashList is assigned, so the hashtag input depends on this
        // running before the hashtag kind can be chosen.
        mHashList = DiaryUtils.getHashTagHistoryList(getContext());
    }

    //ニックネーム履歴リスト取得処理
    private void getNicknameList() {
        // Only the latest stored nickname is offered. If CommonUtils.isEmpty rejects it, nothing
        // is added and the nickname field shows no suggestions.
        String latestNickname = DiaryUtils.getLatestNickname(getContext());
        if (!CommonUtils.isEmpty(latestNickname)) {
            mNicknameList.add(latestNickname);
        }
    }

    //検索種別ラジオグループ作成処理
    private void setVariousSearchRadioGroup() {

        RadioGroup variousRadios = (RadioGroup) getDialog().findViewById(R.id.fragment_search_various_search_radio_container);
        // Keyword is the default kind. The listener is attached after this check, so the check
        // fires no callback, which is why onActivityCreated binds the keyword box itself.
        variousRadios.check(R.id.fragment_search_various_search_radio_0);

        final View inputWordContainer = getDialog().findViewById(R.id.fragment_search_word_container);
        final View dayContainer = getDialog().findViewById(R.id.fragment_search_day_radio_container);
        variousRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideKeyBoard();
                // 検索種別
                switch (checkedId) {
                    // Radio 2 swaps the word field for the day radios. The other three show the
                    // word field and rebind it to their own list and hint, which also clears any
                    // text already typed.
                    case R.id.fragment_search_various_search_radio_0: {
                        inputWordContainer.setVisibility(View.VISIBLE);
                        dayContainer.setVisibility(View.GONE);
                        setKeyWordInputBox();
                        break;
                    }
                    case R.id.fragment_search_various_search_radio_1: {
                        inputWordContainer.setVisibility(View.VISIBLE);
                        dayContainer.setVisibility(View.GONE);
                        setHashInputBox();
                        break;
                    }
                    case R.id.fragment_search_various_search_radio_2: {
                        inputWordContainer.setVisibility(View.GONE);
                        dayContainer.setVisibility(View.VISIBLE);
                        // Each switch to the day kind resets the choice to Sunday and attaches the
                        // listener again.
                        setDaysRadioGroup();
                        break;
                    }
                    case R.id.fragment_search_various_search_radio_3: {
                        inputWordContainer.setVisibility(View.VISIBLE);
                        dayContainer.setVisibility(View.GONE);
                        setNicknameInputBox();
                        break;
                    }
                }
            }
        });
    }

    //曜日選択ラベル設定処理
    private void setDaysRadioGroupLabel() {
        RadioButton[] radios = new RadioButton[]{
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_0),
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_1),
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_2),
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_3),
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_4),
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_5),
                (RadioButton) getDialog().findViewById(R.id.fragment_search_day_radio_6)
        };
        String[] weekArray = new DateFormatSymbols().getShortWeekdays();
        // getShortWeekdays runs from Calendar.SUNDAY (1) to SATURDAY (7) with index 0 empty. So
        // radio_0 shows Sunday and radio_6 Saturday, matching the order that getSelectedDayType
        // maps back.
        radios[0].setText(weekArray[1]);
        radios[1].setText(weekArray[2]);
        radios[2].setText(weekArray[3]);
        radios[3].setText(weekArray[4]);
        radios[4].setText(weekArray[5]);
        radios[5].setText(weekArray[6]);
        radios[6].setText(weekArray[7]);
    }

    //曜日選択ラジオグループ作成処理
    private void setDaysRadioGroup() {
        RadioGroup daysRadios = (RadioGroup) getDialog().findViewById(R.id.fragment_search_day_radio_container);
        daysRadios.check(R.id.fragment_search_day_radio_0);
        daysRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideKeyBoard();
            }
        });
    }

    //キーワード入力テキストボックス設定
    private void setKeyWordInputBox() {
        setInputBox(mKeyList, R.string.D_search_keyword);
    }

    //ハッシュ入力テキストボックス設定
    private void setHashInputBox() {
        setInputBox(mHashList, R.string.D_search_hash);
    }

    //ニックネーム入力テキストボックス設定
    private void setNicknameInputBox() {
        setInputBox(mNicknameList, R.string.D_search_nickname);
    }

    //入力テキストボックス設定処理
    private void setInputBox(List<String> list, int hintId) {
        CustomCompleteTextView wordInputView = (CustomCompleteTextView) getDialog().findViewById(R.id.fragment_search_word_input);
        // A new adapter is built on each switch, so suggestions always come from the list for the
        // chosen kind.
        SuggestAdapter suggestAdapter = new SuggestAdapter(getContext(), R.layout.diary_drop_list_item, list);
        wordInputView.setAdapter(suggestAdapter);
        wordInputView.setHint(hintId);
        // Clearing after binding keeps text typed for one kind from carrying over to another.
        wordInputView.setText("");
    }

    private void setSearchButton() {
        getDialog().findViewById(R.id.fragment_search_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchButton();
            }
        });
        getDialog().findViewById(R.id.fragment_search_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //検索ボタン押下イベント
    private void onClickSearchButton() {
        // These defaults apply only if the checked radio ID matches none of the cases below.
        SearchType type = SearchType.KEYWORD;
        SearchType.DayType dayType = SearchType.DayType.SUN;
        String extra = "";
        RadioGroup variousRadios = (RadioGroup) getDialog().findViewById(R.id.fragment_search_various_search_radio_container);
        switch (variousRadios.getCheckedRadioButtonId()) {
            case R.id.fragment_search_various_search_radio_0: {
                type = SearchType.KEYWORD;
                extra = getInputText();
                break;
            }
            case R.id.fragment_search_various_search_radio_1: {
                type = SearchType.HASHTAG;
                extra = getInputHashTag();
                break;
            }
            case R.id.fragment_search_various_search_radio_2: {
                type = SearchType.DAY;
                dayType = getSelectedDayType();
                break;
            }
            case R.id.fragment_search_various_search_radio_3: {
                type = SearchType.NICKNAME;
                extra = getInputText();
                break;
            }
        }

        // A day search needs no text, so it goes to onDaySearchStart before the empty-word check
        // below.
        if (type == SearchType.DAY) {
            ((SearchDiaryDialogFragmentListener) getTargetFragment()).onDaySearchStart(type, dayType);
            dismiss();
            return;
        }

        // A word that CommonUtils.isEmpty rejects closes the dialog without calling the target.
        if (CommonUtils.isEmpty(extra)) {
            dismiss();
            return;
        }

        ((SearchDiaryDialogFragmentListener) getTargetFragment()).onStringSearchStart(type, extra);
        dismiss();
    }

    //キーボード非表示処理
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The container's window token identifies the dialog window. With HIDE_NOT_ALWAYS, a
        // keyboard opened with SHOW_FORCED is left open.
        imm.hideSoftInputFromWindow(
                getDialog().findViewById(R.id.fragment_search_container).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the container takes it off the input field.
        getDialog().findViewById(R.id.fragment_search_container).requestFocus();
    }

    //入力値文字列取得処理
    private String getInputText() {
        CustomCompleteTextView inputKeyWordView = (CustomCompleteTextView) getDialog().findViewById(R.id.fragment_search_word_input);
        // Carriage returns and line feeds are removed, so text typed as "a", a line break, then
        // "b" is searched as "ab".
        return inputKeyWordView.getText().toString().replace("\r", "").replace("\n", "");
    }

    //ハッシュタグ入力値文字列取得処理
    private String getInputHashTag() {
        String input = getInputText();
        // Adds a half-width '#' unless the text already starts with a half-width or full-width
        // '#'. Example: "sale" becomes "#sale". Empty input stays empty, so no search is sent.
        return !CommonUtils.isEmpty(input) && !input.startsWith("#") && !input.startsWith("＃") ? "#" + input : input;
    }

    //選択曜日種類IDに紐づくenum型取得処理
    private SearchType.DayType getSelectedDayType() {
        RadioGroup daysRadios = (RadioGroup) getDialog().findViewById(R.id.fragment_search_day_radio_container);
        int selectedId = daysRadios.getCheckedRadioButtonId();
        switch (selectedId) {
            case R.id.fragment_search_day_radio_0:
                return SearchType.DayType.SUN;
            case R.id.fragment_search_day_radio_1:
                return SearchType.DayType.MON;
            case R.id.fragment_search_day_radio_2:
                return SearchType.DayType.TUE;
            case R.id.fragment_search_day_radio_3:
                return SearchType.DayType.WED;
            case R.id.fragment_search_day_radio_4:
                return SearchType.DayType.THU;
            case R.id.fragment_search_day_radio_5:
                return SearchType.DayType.FRI;
            case R.id.fragment_search_day_radio_6:
                return SearchType.DayType.SAT;
        }

        // Fallback when no day radio matches; Sunday is also the default in onClickSearchButton.
        return SearchType.DayType.SUN;
    }

    private Activity activity() {
        return getActivity();
    }

    /**
     * The target fragment implements this. Each search calls at most one of the two methods, and
     * neither is called when the word is empty.
     */
    public interface SearchDiaryDialogFragmentListener {
        /**
         * 文字検索開始
         *
         * @param type       検索種別
         * @param searchWord 検索キーワード
         */
        void onStringSearchStart(SearchType type, String searchWord);

        /**
         * 日検索開始
         *
         * @param type    検索種別
         * @param dayType 曜日種別
         */
        void onDaySearchStart(SearchType type, SearchType.DayType dayType);
    }

    // 日報文字列検索単語サジェスト用アダプタクラス
    public class SuggestAdapter extends ArrayAdapter<String> {

        /**
         * getCount, getItem and the filter read this list directly, so the shown rows follow the
         * list passed to the constructor.
         */
        private List<String> objects;

        private SuggestFilter filter;

        SuggestAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates the item layout otherwise.
            View item = convertView;
            if (CommonUtils.isNull(item)) {
                item = getLayoutInflater().inflate(R.layout.diary_drop_list_item, null);
            }
            // The label comes from the overridden getItem, so it is read from objects by position.
            String label = getItem(position);
            AppCompatTextView labelText = (AppCompatTextView) item.findViewById(R.id.drop_list_item_label);
            labelText.setText(label);

            return item;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public String getItem(int position) {
            return objects.get(position);
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later call.
            if (CommonUtils.isNull(filter)) {
                filter = new SuggestFilter();
            }
            return filter;
        }

        public class SuggestFilter extends Filter {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // The typed constraint is ignored and the full list is returned, so every stored
                // suggestion stays on offer whatever the user types.
                FilterResults results = new FilterResults();
                results.values = objects;
                results.count = objects.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only notifies the adapter; the rows shown come from objects through getCount and
                // getItem, not from results.
                SuggestAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
