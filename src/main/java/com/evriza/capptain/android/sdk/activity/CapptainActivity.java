package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

/**
 * <p>
 * An Activity overlay which expose <code>{@link CapptainAgent}</code> instance
 * through the {@link #getCapptainAgent()} method.
 * <p>
 * This class provides the facility to simply call {@link CapptainAgent} instance
 * methods over overridden <code>{@link Activity#onResume()}</code> and
 * <code>{@link Activity#onPause()}</code> ones.
 * <p>
 * <b>Note.</b> Since Capptain tracks activities and screens using onResume and
 * onPause Activity hook methods, whenever a sub-class overrides these two
 * methods, it must call the parent ones, <code>{@link #onResume()}</code> and
 * <code>{@link #onPause()}</code> respectively.
 */
public abstract class CapptainActivity extends Activity {

    /**
     * Set in onCreate and never cleared, so onResume and onPause rely on onCreate having run
     * first.
     */
    private CapptainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = CapptainAgent.getInstance(this);
    }

    @Override
    protected void onResume() {
        // Tracking starts before super.onResume(), and both the name and the extra are read again
        // on every resume, so an override may return different values each time.
        agent.startActivity(this, getCapptainActivityName(),
                getCapptainActivityExtra());
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Tracking ends before super.onPause(), mirroring the order used in onResume.
        agent.endActivity();
        super.onPause();
    }

    /**
     * Returns this activity CapptainAgent instance.
     **/
    public final CapptainAgent getCapptainAgent() {
        return agent;
    }

    protected String getCapptainActivityName() {
        return CapptainAgentUtils.buildCapptainActivityName(this.getClass());
    }

    /**
     * The default of null sends no extra data; override this to attach a Bundle to the tracked
     * activity.
     */
    protected Bundle getCapptainActivityExtra() {
        return null;
    }

}
