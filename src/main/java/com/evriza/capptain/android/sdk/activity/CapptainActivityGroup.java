/*
 * Reports an ActivityGroup's visible periods to the shared CapptainAgent: onCreate fetches the
 * agent, onResume starts an activity record under a class-derived name, and onPause ends it.
 * Subclasses may override the name and extra hooks.
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

/**
 * A wrapper on Android {@link android.app.ActivityGroup} automatically tracked
 * by {@link CapptainAgent}.
 * 
 * */
public abstract class CapptainActivityGroup extends ActivityGroup {

    private CapptainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set here, so the agent is null until onCreate has run, and onResume and
        // onPause rely on it being set.
        agent = CapptainAgent.getInstance(this);
    }

    @Override
    protected void onResume() {
        // Both hooks are read again on every resume, so an override that returns a different name
        // or extra takes effect the next time.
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
