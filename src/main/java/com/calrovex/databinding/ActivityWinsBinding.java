/*
 * Binds the inflated R.layout.activity_wins tree, rooted in a RelativeLayout, to seven typed
 * fields, so code using the screen can reach its views without its own lookups. Both inflate
 * overloads end in bind, which resolves every ID in a fixed order and builds the instance only
 * when none is missing.
 */
package com.calrovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrovex.R;

public final class ActivityWinsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView btnSearch;

    @NonNull
    public final EditText edtEndDate;

    @NonNull
    public final EditText edtStartDate;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final LinearLayout llBottom;

    /**
     * Looked up by ID recycler_view, whose spelling differs from this field's name.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private; bind supplies every child argument after proving it non-null, and the root after
     * casting it to RelativeLayout.
     */
    private ActivityWinsBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnSearch,
            @NonNull EditText edtEndDate, @NonNull EditText edtStartDate, @NonNull ImageView ivBack,
            @NonNull LinearLayout llBottom, @NonNull RecyclerView recyclerView,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnSearch = btnSearch;
        this.edtEndDate = edtEndDate;
        this.edtStartDate = edtStartDate;
        this.ivBack = ivBack;
        this.llBottom = llBottom;
        this.recyclerView = recyclerView;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWinsBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): no parent, no attach, and no
        // parent-derived layout params on the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWinsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand below rather than by the inflater, so the root is
        // added at most once; a true flag with a null parent fails at addView with
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_wins, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWinsBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its ID.
        int id;
        // The labeled block gives one exit for every failed lookup: break skips the return, and id
        // keeps the ID that was being checked; with only tvTitle absent, all six earlier lookups
        // succeed and the report names tvTitle.
        missingId: {
            id = R.id.btnSearch;
            TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnSearch == null) {
                break missingId;
            }

            id = R.id.edtEndDate;
            EditText edtEndDate = ViewBindings.findChildViewById(rootView, id);
            if (edtEndDate == null) {
                break missingId;
            }

            id = R.id.edtStartDate;
            EditText edtStartDate = ViewBindings.findChildViewById(rootView, id);
            if (edtStartDate == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.llBottom;
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ActivityWinsBinding((RelativeLayout) rootView, btnSearch, edtEndDate,
                    edtStartDate, ivBack, llBottom, recyclerView, tvTitle);
        }
        // Converts the failed ID into its resource name, for example one ending in id/btnSearch,
        // so the exception points at the layout entry rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
