/*
 * Shows every Language constant as a radio button, marking the one saved under the change_language
 * preference. Tapping a button hands that Language to the ConfirmListener and closes the dialog.
 * The dialog itself never writes the preference.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dytake.downloader.R;

import adapter.QuickAdapter;
import core.AppContext;
import social.Language;
import app.image.RecyclerHelper;

import java.util.Arrays;
import java.util.List;

public class LanguageDialogFragment extends BaseDimDialogFragment {

    /**
     * Returns the instance even when showDialog skipped showing it because the context was null or
     * finishing.
     */
    public static LanguageDialogFragment createAndShow(Context context, BaseDialogFragment.ConfirmListener listener) {
        LanguageDialogFragment dialog = new LanguageDialogFragment();
        dialog.setListener(listener);
        BaseDimDialogFragment.showDialog(context, dialog, "language_dialog");
        return dialog;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findView(R.id.recycler_view);
        RecyclerHelper.initRecyclerView(getActivity(), recyclerView, RecyclerHelper.RecyclerLayoutType.RECYCLE_LV, 0);
        // Arrays.asList over values() holds the constants themselves, so setName and setSelected
        // below change the shared enum instances. The selected flags are recomputed each time the
        // view is built.
        List<Language> languageList = Arrays.asList(Language.values());
        String savedCode = AppContext.getInstance().getPreferences().get("change_language", "");
        Language savedLanguage = Language.fromCode(savedCode);
        for (Language language : languageList) {
            if (language == Language.SY) {
                language.setName(getResources().getString(R.string.text_follow_system));
            }
            // The == comparison marks at most one constant, and none is checked when savedLanguage
            // matches no listed constant.
            language.setSelected(language == savedLanguage);
        }
        LanguageAdapter adapter = new LanguageAdapter(R.layout.language_item, languageList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Width is 80% of the screen width, but height is derived from the full screen width: a
        // 1080 px screen gives 864 wide and 1080 / 0.618 ≈ 1747 tall.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        params.height = (int) (getResources().getDisplayMetrics().widthPixels / 0.618);
        rootView.setLayoutParams(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.language_dialog;
    }

    public class LanguageAdapter extends QuickAdapter<Language, BaseViewHolder> {

        public LanguageAdapter(int layoutResId, List<Language> datas) {
            super(layoutResId);
            getData().clear();
            getData().addAll(datas);
        }

        @Override
        public void convert(BaseViewHolder holder, Language item) {
            RadioButton radioButton = holder.getView(R.id.rb_language);
            radioButton.setText(item.getName());
            radioButton.setChecked(item.isSelected());
            // setChecked runs before the new listener is attached, so on a recycled holder the
            // previous listener can fire for the old item. The isPressed check below ignores such
            // programmatic changes.
            radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> onLanguageChecked(radioButton, item, compoundButton, isChecked));
        }

        private void onLanguageChecked(RadioButton radioButton, Language language, CompoundButton compoundButton, boolean isChecked) {
            if (radioButton.isPressed()) {
                listener.onConfirm(language);
                LanguageDialogFragment.this.dismiss();
            }
        }
    }

}
