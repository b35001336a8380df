/*
 * Wraps LauncherActivity so CapptainAgent sees when it becomes visible and when it leaves.
 * onResume passes the name from getCapptainActivityName and the extra Bundle from
 * getCapptainActivityExtra, and onPause closes that period.
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.LauncherActivity;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

/**
 * A wrapper on Android {@link android.app.LauncherActivity} automatically
 * tracked by {@link CapptainAgent}.
 * 
 * */
public abstract class CapptainLauncherActivity extends LauncherActivity {

    private CapptainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = CapptainAgent.getInstance(this);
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
        // The default name comes from the runtime class, so each subclass gets its own name
        // without overriding this.
        return CapptainAgentUtils.buildCapptainActivityName(this.getClass());
    }

    protected Bundle getCapptainActivityExtra() {
        // Defaults to null, meaning no extra data; override it to attach a Bundle on each resume.
        return null;
    }

}
