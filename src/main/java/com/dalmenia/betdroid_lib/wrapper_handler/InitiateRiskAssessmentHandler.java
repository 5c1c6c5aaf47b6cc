/*
 * Runs device risk profiling when the web asks for it and reports the outcome back. The profiler
 * singleton is initialised on each request with the current environment's profiling URL and then
 * profiles asynchronously. Its callback builds the result parameters and hands the message to the
 * UI thread for the web container.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalsalio.TrustDefender.TMXProfiling;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * "INITIATE_RISK_ASSESSMENT" from the web starts a risk-profiling run with LBProfilingConnections as the SDK's
 * network layer; the run's session id and status go back to the web as "RISK_ASSESSMENT_RESULT".
 */
public class InitiateRiskAssessmentHandler extends WebContainerInterface {
    private static final String TAG = "InitiateRiskAssessment";
    public static final String INITIATE_RISK_ASSESSMENT = "INITIATE_RISK_ASSESSMENT";
    public static final String RISK_ASSESSMENT_RESULT = "RISK_ASSESSMENT_RESULT";
    private HomeActivityWrapper mActivity;
    private WebContainer webContainer;

    public InitiateRiskAssessmentHandler(HomeActivityWrapper activity, WebContainer webContainer) {
        mActivity = activity;
        this.webContainer = webContainer;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, INITIATE_RISK_ASSESSMENT)) {
            return;
        }
        JSONObject parameters = json.optJSONObject(CCBConstants.PARAMETERS);
        // With no parameters the org id is an empty string, and profiling still runs.
        String orgId = parameters == null ? "" : parameters.optString("orgId");
        TMXProfiling profiling = TMXProfiling.getInstance();
        profiling.init(EnvironmentConfigManager.getCurrentEnvironmentConfig(mActivity).getProfilingUrl(),
                new LBProfilingConnections());
        // runOnUiThread posts the reply to the main thread, where the web container is used,
        // whatever thread runs this callback.
        profiling.profile(orgId, result -> {
            Log.i(TAG, "profiling finished: " + result.status);
            Map<String, Object> params = new HashMap<>();
            // sessionId and status are copied from the result unchanged.
            params.put("sessionId", result.sessionId);
            params.put("status", result.status);
            mActivity.runOnUiThread(() ->
                    webContainer.messageToWeb(CCBConstants.getFormattedCCBJson(RISK_ASSESSMENT_RESULT, params)));
        });
    }

    @Override
    public boolean isValidCCB(String url) {
        // Returns false for every URL; only JSON messages are handled.
        return false;
    }
}
