package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.milafen.kmb.adapters.DOTAuthorityAdapter;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import java.util.List;

public class DOTAuthorityListFrag extends BaseFragment {
    public ListView dotCodeListView;
    public List<DOTAuthorityAdapter.DOTItem> itemsPending;

    // Keeps the items until the list view exists, then shows them.
    public final void setDotItems(List<DOTAuthorityAdapter.DOTItem> list) {
        // The latest items are always held so a recreated list view shows them; a later call
        // replaces any held list.
        this.itemsPending = list;
        if (isAdded() && this.dotCodeListView != null) {
            this.dotCodeListView.setAdapter(new DOTAuthorityAdapter(getActivity().getApplicationContext(), list));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.f_dotauthoritylist, viewGroup, false);
        this.dotCodeListView = (ListView) viewInflate.findViewById(R.id.listDot);
        // Shows items that arrived before the view existed; the list view is assigned first so
        // setDotItems can use it.
        if (this.itemsPending != null) {
            setDotItems(this.itemsPending);
        }
        return viewInflate;
    }
}
