/*
 * Tracks a ListActivity with CapptainAgent the same way as the other activity wrappers: onCreate
 * fetches the agent, onResume starts tracking under the overridable name and extra, and onPause
 * ends it. It also forces the list view to be set up during onCreate when no adapter exists.
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

/**
 * A wrapper around Android {@link android.app.ListActivity} automatically
 * tracked by {@link CapptainAgent}.
 * 
 * When no <code>ListAdapter</code> is set on creation, this wrapper sets a
 * <i>dummy</i> one and then clears it again.
 * */
public abstract class CapptainListActivity extends ListActivity {

    private CapptainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = CapptainAgent.getInstance(this);
        // Runs only when no adapter is present after super.onCreate; an adapter that a subclass
        // sets afterwards is left untouched.
        if (getListAdapter() == null) {
            // setListAdapter makes ListActivity create its default list content view when none
            // exists yet. This throwaway adapter reports zero items, so its null views and items
            // are never used for rows.
            setListAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    return null;
                }

            });
            // Clearing it right away leaves getListAdapter() null again, just as it was before
            // this block.
            setListAdapter(null);
        }
    }

    @Override
    protected void onResume() {
        agent.startActivity(this, getCapptainActivityName(),
                getCapptainActivityExtra());
        super.onResume();
    }

    @Override
    protected void onPause() {
        agent.endActivity();
        super.onPause();
    }

    /**
     * Returns the {@link CapptainAgent} instance related to this activity
     * context.
     * */
    public final CapptainAgent getCapptainAgent() {
        return agent;
    }

    protected String getCapptainActivityName() {
        return CapptainAgentUtils.buildCapptainActivityName(this.getClass());
    }

    protected Bundle getCapptainActivityExtra() {
        return null;
    }

}
