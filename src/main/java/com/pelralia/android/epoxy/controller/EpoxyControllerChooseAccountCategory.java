package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.TypedEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelChooseAccountCategory_;
import com.pelralia.android.model.AccountCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per account category name. A tap hands the category to the listener.
 */
public class EpoxyControllerChooseAccountCategory extends TypedEpoxyController<List<String>> {

    public interface ClickListener {
        void onClick(AccountCategory accountCategory);
    }

    private ClickListener clickListener;

    public EpoxyControllerChooseAccountCategory(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void buildModels(List<String> categories) {
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (String categoryName : categories) {
            // The constant name is the id; an unknown name is shown as NO_CATEGORY.
            AccountCategory category = AccountCategory.safeValueOf(categoryName);
            models.add(new EpoxyModelChooseAccountCategory_()
                    .id(categoryName)
                    .category(category)
                    .clickListener(v -> clickListener.onClick(category)));
        }
        add(models);
    }
}
