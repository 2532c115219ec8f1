/*
 * Starts the analytics agent and the log reporter from onCreate, both aimed at the base URL
 * carried in the EXTRA_STANDIN extra. The token URL is set before Agent.init, and the push domain
 * and callback before xLog.init, so each module has its address when it starts. The callback only
 * prints what the reporter sends or fails on.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import app.device.Agent;
import com.common.xlog.XLog;
import com.common.xlog.XLogCallback;
import com.common.xlog.XLogConstants;
import com.common.xlog.XLogParam;
import pep.bigdata.upload.TokenManager;

/**
 * The example host app's screen: it starts each SDK module the way a host would, pointed at the
 * stand-in back end whose base URL comes in the "standin" extra, and prints what comes back.
 */
public class HostActivity extends Activity {

    public static final String EXTRA_STANDIN = "standin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which string concatenation turns into the text null inside
        // both URLs.
        String standin = getIntent().getStringExtra(EXTRA_STANDIN);

        // analytics: the collector's token URL is a setting; the token reply names the upload URL.
        TokenManager.getInstance().tokenUrl = standin + "/data_collect/collect/service/token.json";
        Agent.init(getApplication(), "example-app-key", "example", "1.0", false);
        Agent.onEvent("example_start", "host");
        // Prints the agent's initialized flag as it stands right after init.
        System.out.println("[host] analytics started: " + Agent.initialized);

        // log reporter
        XLog xLog = XLog.getInstance();
        xLog.setPushDomain(standin + "/common/logs");
        xLog.setCallback(new XLogCallback() {
            @Override
            public void error(String msg) {
                System.out.println("[host] xlog error: " + msg);
            }

            @Override
            public void data(String data) {
                System.out.println("[host] xlog sent: " + data);
            }
        });
        xLog.init(getApplication(), "example", true);
        xLog.startReport(1000, XLogConstants.XLOG_PUSH_COUNT);
        // The default parameters gain the pair screen=host, added after reporting has already
        // started.
        xLog.addParam(XLogParam.getDefaultParam().addMsgValue("screen", "host"));
    }
}
