package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Left navigation column: one row (image and text, from the item layout given to the
 * constructor) per label of the host's comma-joined icon items (getActionItemsIconText, or
 * getActionItems when the host has no icon items). Tapping row i is the host's action item i.
 */
public class LeftNavImgFrag extends BaseFragment {

    /** A host that adds this fragment itself once its content is shown. */
    public interface LeftNavListener {
        void addLeftNavFragment();
    }

    /** A host whose content setup also sets up the left navigation. */
    public interface LeftNavHost {
        void setupLeftNav();
    }

    public final int itemLayoutId;
    public ListView navList;
    public final List<String> items = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public LeftNavImgFrag() {
        this(R.layout.leftnav_item_imageandtext);
    }

    public LeftNavImgFrag(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_leftnav, container, false);
        navList = root.findViewById(R.id.lvLeftNav);
        adapter = new ArrayAdapter<>(inflater.getContext(), itemLayoutId, R.id.txtLeftNavItem, items);
        navList.setAdapter(adapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity) getActivity()).onActionItemSelected(position);
            }
        });
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity host = (BaseActivity) getActivity();
        String labels = host.getActionItemsIconText();
        setItems(labels == null || labels.length() == 0 ? host.getActionItems() : labels);
    }

    /** Replaces the rows with the comma-joined labels; null or "" leaves the column empty. */
    public final void setItems(String labels) {
        items.clear();
        if (labels != null && labels.length() > 0) {
            for (String label : labels.split(",")) {
                items.add(label.trim());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
