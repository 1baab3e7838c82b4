package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.cyvirix.android.R;

/**
 * A list fragment: a RecyclerView with a loading indicator and an empty state (a view and its
 * text) that the subclass shows or hides.
 */
public abstract class BaseFragment2 extends BaseFragment {
    public RecyclerView recyclerView;
    public View loadingView;
    public View emptyView;
    public TextView emptyText;
    public Button emptyButton;
    public FloatingActionButton actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        emptyView = view.findViewById(R.id.empty);
        emptyText = view.findViewById(R.id.empty_text);
        emptyButton = view.findViewById(R.id.empty_button);
        actionButton = view.findViewById(R.id.action_button);
        return view;
    }
}
