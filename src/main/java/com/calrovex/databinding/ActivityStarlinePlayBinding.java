/*
 * Wraps an inflated R.layout.activity_starline_play tree, whose root is a RelativeLayout, and
 * keeps direct, typed references to eleven of its descendants so callers avoid repeated lookups.
 * Either inflate overload builds the tree and hands it to bind, or a caller passes a tree it
 * already holds straight to bind. bind is the only place an instance is constructed, and it
 * resolves every ID first. Any instance it returns therefore holds all eleven views, and an
 * incomplete layout ends in an exception instead of a half-filled object.
 */
package com.calrovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrovex.NonScrolGridView;
import com.calrovex.R;

public final class ActivityStarlinePlayBinding implements ViewBinding {
    /**
     * Top view handed to bind; the cast there means the layout's root must be a RelativeLayout,
     * otherwise bind fails with ClassCastException instead of the missing-view error.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AutoCompleteTextView autoCompleteTextView;

    @NonNull
    public final TextView btSubmit;

    @NonNull
    public final TextView btSubmitFinal;

    @NonNull
    public final EditText etPoints;

    @NonNull
    public final ImageView ivBack;

    /**
     * Bound to ID list; the view there must be a NonScrolGridView or a subclass, since the lookup
     * result is cast on assignment in bind.
     */
    @NonNull
    public final NonScrolGridView list;

    @NonNull
    public final LinearLayout llBottom;

    @NonNull
    public final TextView totalPt;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView typeVal;

    private ActivityStarlinePlayBinding(@NonNull RelativeLayout rootView,
            @NonNull AutoCompleteTextView autoCompleteTextView, @NonNull TextView btSubmit,
            @NonNull TextView btSubmitFinal, @NonNull EditText etPoints, @NonNull ImageView ivBack,
            @NonNull NonScrolGridView list, @NonNull LinearLayout llBottom, @NonNull TextView totalPt,
            @NonNull TextView tvDate, @NonNull TextView tvTitle, @NonNull TextView typeVal) {
        this.rootView = rootView;
        this.autoCompleteTextView = autoCompleteTextView;
        this.btSubmit = btSubmit;
        this.btSubmitFinal = btSubmitFinal;
        this.etPoints = etPoints;
        this.ivBack = ivBack;
        this.list = list;
        this.llBottom = llBottom;
        this.totalPt = totalPt;
        this.tvDate = tvDate;
        this.tvTitle = tvTitle;
        this.typeVal = typeVal;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStarlinePlayBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root gets no layout params from a container and stays detached until the
        // caller adds getRoot() to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStarlinePlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but attach false lets the inflater derive layout params from
        // parent, while the attach itself happens just below; attachToParent true with a null
        // parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_starline_play, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so a missing view throws while root is already a child of
        // parent.
        return bind(root);
    }

    @NonNull
    public static ActivityStarlinePlayBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its ID.
        int id;
        // Each failed lookup breaks out past the return, leaving id at the failed ID for the code
        // below; order matters, since with both btSubmit and tvDate absent the search stops at
        // btSubmit and only that one is reported.
        missingId: {
            id = R.id.autoCompleteTextView;
            AutoCompleteTextView autoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteTextView == null) {
                break missingId;
            }

            id = R.id.btSubmit;
            TextView btSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btSubmit == null) {
                break missingId;
            }

            id = R.id.btSubmitFinal;
            TextView btSubmitFinal = ViewBindings.findChildViewById(rootView, id);
            if (btSubmitFinal == null) {
                break missingId;
            }

            id = R.id.etPoints;
            EditText etPoints = ViewBindings.findChildViewById(rootView, id);
            if (etPoints == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.list;
            NonScrolGridView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.llBottom;
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = R.id.totalPt;
            TextView totalPt = ViewBindings.findChildViewById(rootView, id);
            if (totalPt == null) {
                break missingId;
            }

            id = R.id.tvDate;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.typeVal;
            TextView typeVal = ViewBindings.findChildViewById(rootView, id);
            if (typeVal == null) {
                break missingId;
            }

            return new ActivityStarlinePlayBinding((RelativeLayout) rootView, autoCompleteTextView,
                    btSubmit, btSubmitFinal, etPoints, ivBack, list, llBottom, totalPt, tvDate,
                    tvTitle, typeVal);
        }
        // getResourceName maps the number back to its package:id/entry name, so a missing etPoints
        // yields a message ending in id/etPoints.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
