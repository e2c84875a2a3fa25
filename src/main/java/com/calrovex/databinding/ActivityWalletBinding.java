/*
 * Gives direct, typed access to ten views inside the inflated R.layout.activity_wallet tree, whose
 * root must be a RelativeLayout. inflate builds the tree and forwards it to bind. bind is the sole
 * caller of the private constructor: it searches for each ID in turn and constructs only after the
 * tenth lookup succeeds. A layout missing any of the ten IDs therefore never yields an instance;
 * it produces a NullPointerException naming the first absent ID.
 */
package com.calrovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calrovex.R;

public final class ActivityWalletBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final BottomNavigationView bottom;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivWallet;

    /**
     * Typed CardView, so the view with ID llAdd must be a CardView; the same holds for llBids,
     * llTransaction, llWins and llWithdraw, while llTitle is bound as a LinearLayout.
     */
    @NonNull
    public final CardView llAdd;

    @NonNull
    public final CardView llBids;

    @NonNull
    public final LinearLayout llTitle;

    @NonNull
    public final CardView llTransaction;

    @NonNull
    public final CardView llWins;

    @NonNull
    public final CardView llWithdraw;

    @NonNull
    public final TextView tvWallet;

    /**
     * Private and only called from bind, whose checks guarantee that no child-view argument here
     * is null.
     */
    private ActivityWalletBinding(@NonNull RelativeLayout rootView,
            @NonNull BottomNavigationView bottom, @NonNull ImageView ivBack,
            @NonNull ImageView ivWallet, @NonNull CardView llAdd, @NonNull CardView llBids,
            @NonNull LinearLayout llTitle, @NonNull CardView llTransaction, @NonNull CardView llWins,
            @NonNull CardView llWithdraw, @NonNull TextView tvWallet) {
        this.rootView = rootView;
        this.bottom = bottom;
        this.ivBack = ivBack;
        this.ivWallet = ivWallet;
        this.llAdd = llAdd;
        this.llBids = llBids;
        this.llTitle = llTitle;
        this.llTransaction = llTransaction;
        this.llWins = llWins;
        this.llWithdraw = llWithdraw;
        this.tvWallet = tvWallet;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent: the root stays unattached and the caller must add getRoot() to
        // the view hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only so the inflater can build matching layout params; attaching is
        // left to addView below, which adds the root once when attachToParent is true and requires
        // parent to be non-null then.
        View root = inflater.inflate(R.layout.activity_wallet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWalletBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its ID.
        int id;
        // A null result at any step breaks to the report below with id set to that step's ID;
        // since bottom is checked first and tvWallet last, a layout lacking both is reported as
        // missing bottom.
        missingId: {
            id = R.id.bottom;
            BottomNavigationView bottom = ViewBindings.findChildViewById(rootView, id);
            if (bottom == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivWallet;
            ImageView ivWallet = ViewBindings.findChildViewById(rootView, id);
            if (ivWallet == null) {
                break missingId;
            }

            id = R.id.llAdd;
            CardView llAdd = ViewBindings.findChildViewById(rootView, id);
            if (llAdd == null) {
                break missingId;
            }

            id = R.id.llBids;
            CardView llBids = ViewBindings.findChildViewById(rootView, id);
            if (llBids == null) {
                break missingId;
            }

            id = R.id.llTitle;
            LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
            if (llTitle == null) {
                break missingId;
            }

            id = R.id.llTransaction;
            CardView llTransaction = ViewBindings.findChildViewById(rootView, id);
            if (llTransaction == null) {
                break missingId;
            }

            id = R.id.llWins;
            CardView llWins = ViewBindings.findChildViewById(rootView, id);
            if (llWins == null) {
                break missingId;
            }

            id = R.id.llWithdraw;
            CardView llWithdraw = ViewBindings.findChildViewById(rootView, id);
            if (llWithdraw == null) {
                break missingId;
            }

            id = R.id.tvWallet;
            TextView tvWallet = ViewBindings.findChildViewById(rootView, id);
            if (tvWallet == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; if the root is not a RelativeLayout, the
            // cast here throws ClassCastException even though all ten views were found.
            return new ActivityWalletBinding((RelativeLayout) rootView, bottom, ivBack, ivWallet,
                    llAdd, llBids, llTitle, llTransaction, llWins, llWithdraw, tvWallet);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
