/*
 * Holds typed references to seven descendant views of the inflated R.layout.activity_starline_wins
 * tree, whose root must be a RelativeLayout. Construction flows only through bind: the inflate
 * overloads create the tree and pass it on, and bind checks each child in a fixed order. It builds
 * an instance only when no child is absent. Callers then reach children through the fields and the
 * whole tree through getRoot.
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

public final class ActivityStarlineWinsBinding implements ViewBinding {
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
     * Filled from the ID recycler_view rather than an ID matching the field name, so layout edits
     * to that ID must be matched in bind.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvTitle;

    private ActivityStarlineWinsBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView btnSearch, @NonNull EditText edtEndDate,
            @NonNull EditText edtStartDate, @NonNull ImageView ivBack,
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
    public static ActivityStarlineWinsBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attach; the caller places
        // getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStarlineWinsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here even when attachToParent is true, because only the root is added
        // below; parent still supplies layout params, and it must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_starline_wins, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStarlineWinsBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its ID.
        int id;
        // Any break jumps to the code after the block with id still set to the lookup that failed;
        // for instance, with edtStartDate absent but edtEndDate present, edtEndDate is found first
        // and the report names edtStartDate.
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

            // Reached only once all seven lookups returned a view; the casts on assignment have
            // also confirmed each view's type.
            return new ActivityStarlineWinsBinding((RelativeLayout) rootView, btnSearch, edtEndDate,
                    edtStartDate, ivBack, llBottom, recyclerView, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
