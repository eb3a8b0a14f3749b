package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelChooseAccountCategory_;
import com.pelralia.android.model.AccountCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per account category name. A tap hands the category to the listener. The sheet sets the
 * names, then attaches the controller with setControllerAndBuildModels, which requests the build.
 */
public class EpoxyControllerChooseAccountCategory extends EpoxyController {

    public interface ClickListener {
        void onClick(AccountCategory accountCategory);
    }

    private ClickListener clickListener;
    private List<String> categories = new ArrayList<>();

    public EpoxyControllerChooseAccountCategory(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<String> categories) {
        this.categories = categories;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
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
