/*
 * Keeps typed references to eight views inside the inflated R.layout.activity_transaction tree,
 * whose root must be a RelativeLayout; one of them is a Material BottomNavigationView. Callers
 * obtain an instance through inflate, which builds the tree and passes it on, or through bind for
 * a tree they already hold. The private constructor is reached only from bind, after every child
 * has been found. The fields are final, so an instance keeps pointing at the same views for its
 * whole life.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calrovex.R;

public final class ActivityTransactionBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Resolved first in bind, so when several views are absent and this one is among them, it is
     * the one named in the exception.
     */
    @NonNull
    public final BottomNavigationView bottom;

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
     * Taken from ID recycler_view, not from an ID spelled like the field.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvTitle;

    private ActivityTransactionBinding(@NonNull RelativeLayout rootView,
            @NonNull BottomNavigationView bottom, @NonNull TextView btnSearch,
            @NonNull EditText edtEndDate, @NonNull EditText edtStartDate, @NonNull ImageView ivBack,
            @NonNull LinearLayout llBottom, @NonNull RecyclerView recyclerView,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.bottom = bottom;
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
    public static ActivityTransactionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the root detached, so the root's layout params are
        // not derived from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTransactionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_transaction, parent, false);
        if (attachToParent) {
            // Only the freshly inflated root is added, and only now, since inflate was told not to
            // attach; a null parent here throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTransactionBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its ID.
        int id;
        // On failure, control leaves this block by break with id naming the view not found, and
        // the statements after it turn that into an exception.
        missingId: {
            id = R.id.bottom;
            BottomNavigationView bottom = ViewBindings.findChildViewById(rootView, id);
            if (bottom == null) {
                break missingId;
            }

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

            return new ActivityTransactionBinding((RelativeLayout) rootView, bottom, btnSearch,
                    edtEndDate, edtStartDate, ivBack, llBottom, recyclerView, tvTitle);
        }
        // The resource name, in package:id/entry form, is what appears in the message; for
        // example, a missing bottom view reports one ending in id/bottom.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
